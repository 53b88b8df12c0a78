/*
 * When run, gives its target an endless spin of one full turn every 0.2 seconds; repeat(-1) never
 * stops.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import p.sunmes.les.action.ActionCallback;

final class SpinForeverAction extends ActionCallback {

    SpinForeverAction(final FruitBoard fruitboard) {

    }

    @Override
    public void run() {
        target.addAction(Actions.repeat(-1, Actions.rotateBy(360.0F, 0.2F)));
    }
}
