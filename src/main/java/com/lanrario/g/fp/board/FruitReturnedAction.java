/*
 * When run, moves the actor this callback is attached to (target) into the board's bombLayer2.
 */
package com.lanrario.g.fp.board;

import p.sunmes.les.action.ActionCallback;

final class FruitReturnedAction extends ActionCallback {
    private FruitBoard board;

    FruitReturnedAction(final FruitBoard board) {
        this.board = board;
    }

    @Override
    public final void run() {
        this.board.bombLayer2.addActor(this.target);
    }
}
