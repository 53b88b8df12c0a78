/*
 * When reached in its action sequence, removes its target actor, by identity, from the board's
 * pendingActors2 and pendingActors.
 */
package com.lanrario.g.fp.board;

import p.sunmes.les.action.ActionCallback;

final class FinishUpdateAction extends ActionCallback {
    private FruitBoard owner;

    FinishUpdateAction(FruitBoard view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        this.owner.pendingActors2.removeValue(this.target, true);
        this.owner.pendingActors.removeValue(this.target, true);
    }
}
