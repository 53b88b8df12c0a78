/*
 * Runs a bomb blast on the listener's hover cell: after the sound and the box updates it lays
 * three effect actors on the board's effectLayer, all centred on that cell. Two copies of one
 * frame animation play once and remove themselves, one at double scale; a glow image grows and
 * fades, then removes itself.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.lanrario.g.fp.data.Direction;

import p.sunmes.les.actor.animation.FrameAnimation;
import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.util.GameUtils;
import p.sunmes.les.util.UiHelper;

import p.sunmes.les.action.ActionCallback;

final class BombStep extends ActionCallback {
    private FruitBoard.BoardInputListener listener;

    BombStep(final FruitBoard.BoardInputListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        AudioManager.getInstance().playSound("sound/candybomb2.mp3");
        // The hover cell and each Direction neighbor all go through scheduleBoxUpdate before any effect
        // actor is created.
        FruitBoard.scheduleBoxUpdate(this.listener.outer, this.listener.hoverCell);
        // Uses every Direction constant, whereas BombHandler uses only
        // DataConstants.cardinalDirections.
        for (final Direction direction : Direction.values()) {
            FruitBoard.scheduleBoxUpdate(this.listener.outer, this.listener.hoverCell.getNeighbor(direction));
        }
        final FrameAnimation bombAnimation = GameUtils.createAnimation("element/zhadantexiao.png", 8, 1, 0.05f);
        // Not looping and removed at its end, so the animation leaves effectLayer after one play.
        bombAnimation.setLoop(false);
        bombAnimation.setRemoveOnEnd(true);
        this.listener.outer.effectLayer.addActor(bombAnimation);
        // Raises the animation above its siblings on its first act and returns true, so it runs
        // only once; actors added to effectLayer later can still cover it.
        bombAnimation.addAction(new Action() {
            @Override
            public final boolean act(final float n) {
                this.target.setZIndex(1000);
                return true;
            }
        });
        bombAnimation.setPosition(this.listener.hoverCell.getPriority() + this.listener.outer.cellWidth / 2, this.listener.hoverCell.getCost() + this.listener.outer.cellHeight / 2, 1);
        bombAnimation.setOrigin(1);
        // Doubled around its centre; the second copy keeps scale 1, so the two overlap at
        // different sizes.
        bombAnimation.setScale(2.0f);
        final FrameAnimation secondBombAnimation = GameUtils.createAnimation("element/zhadantexiao.png", 8, 1, 0.05f);
        secondBombAnimation.setLoop(false);
        secondBombAnimation.setRemoveOnEnd(true);
        this.listener.outer.effectLayer.addActor(secondBombAnimation);
        secondBombAnimation.addAction(new Action() {
            @Override
            public final boolean act(final float n) {
                this.target.setZIndex(1000);
                return true;
            }
        });
        secondBombAnimation.setPosition(this.listener.hoverCell.getPriority() + this.listener.outer.cellWidth / 2, this.listener.hoverCell.getCost() + this.listener.outer.cellHeight / 2, 1);
        secondBombAnimation.setOrigin(1);
        final Image image = UiHelper.createImage("element/jineng-guangxiao.png");
        this.listener.outer.effectLayer.addActor(image);
        // The glow first lifts itself to the top, then scales to 7 over 0.4 s while fading over
        // 0.5 s; the parallel ends after 0.5 s, when removeActor takes it off.
        image.addAction(Actions.sequence(new Action() {
            @Override
            public final boolean act(final float n) {
                this.target.setZIndex(1000);
                return true;
            }
        }, Actions.parallel(Actions.scaleTo(7.0f, 7.0f, 0.4f), Actions.fadeOut(0.5f)), Actions.removeActor()));
        image.setPosition(this.listener.hoverCell.getPriority() + this.listener.outer.cellWidth / 2, this.listener.hoverCell.getCost() + this.listener.outer.cellHeight / 2, 1);
        image.setOrigin(1);
    }
}
