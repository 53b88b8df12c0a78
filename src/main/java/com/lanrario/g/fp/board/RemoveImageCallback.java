/*
 * Callback that removes the captured image from its parent when called; the board and the call
 * argument are unused.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import p.sunmes.les.callback.ObjectCallback;

final class RemoveImageCallback implements ObjectCallback {
    private Image image;

    RemoveImageCallback(FruitBoard view, Image image) {
        this.image = image;
    }

    @Override
    public final void call(Object object) {
        image.remove();
    }
}
