/*
 * Second step of the shovel item. It plays a sound and shows an effect image over the hovered
 * cell. The image shrinks from 1.5 to 1 while it fades out over 0.2 seconds, then removes itself,
 * and an update of that cell is scheduled.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.util.UiHelper;

import p.sunmes.les.action.ActionCallback;

final class ShovelSecondStep extends ActionCallback {
    private FruitBoard.BoardInputListener listener;

    ShovelSecondStep(final FruitBoard.BoardInputListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        AudioManager.getInstance().playSound("sound/sound.tip.gone.mp3");
        final Image image = UiHelper.createImage("element/texiao-shuiguo.png");
        this.listener.outer.effectLayer.addActor(image);
        // Alignment 1 (centre) places the image's centre at the cell's centre, which is
        // getPriority and getCost plus half the cell size.
        image.setPosition(this.listener.hoverCell.getPriority() + this.listener.outer.cellWidth / 2, this.listener.hoverCell.getCost() + this.listener.outer.cellHeight / 2, 1);
        // A centred origin keeps the shrink centred on the cell.
        image.setOrigin(1);
        image.setScale(1.5f);
        image.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.2f), Actions.fadeOut(0.2f, Interpolation.sineIn)), Actions.removeActor()));
        // The update is scheduled at once; it does not wait for the fade to finish.
        FruitBoard.scheduleBoxUpdate(this.listener.outer, this.listener.hoverCell);
    }
}
