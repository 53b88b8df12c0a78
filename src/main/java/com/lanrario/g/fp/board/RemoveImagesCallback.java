/*
 * Callback that removes up to four captured images from their parents when called, and ignores the
 * call argument.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import p.sunmes.les.callback.ObjectCallback;

final class RemoveImagesCallback implements ObjectCallback {
    private Image image1;
    private Image image2;
    private Image image3;
    private Image image4;

    /**
     * The board parameter is not stored.
     */
    RemoveImagesCallback(FruitBoard view, Image image1, Image image2, Image image3, Image image4) {
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
        this.image4 = image4;
    }

    @Override
    public final void call(Object object) {
        // Each image is checked for null, so a caller may pass fewer than four images and leave
        // the rest null.
        if (image1 != null) {
            image1.remove();
        }
        if (image2 != null) {
            image2.remove();
        }
        if (image3 != null) {
            image3.remove();
        }
        if (image4 != null) {
            image4.remove();
        }
    }
}
