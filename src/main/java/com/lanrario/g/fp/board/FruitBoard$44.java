package com.lanrario.g.fp.board;

import p.sunmes.les.action.ActionCallback;

final class FruitBoard$44 extends ActionCallback {
    private FruitBoard owner;

    FruitBoard$44(FruitBoard view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        // Identity removal from both lists. If the target is in neither list, nothing happens.
        this.owner.pendingActors2.removeValue(this.target, true);
        this.owner.pendingActors.removeValue(this.target, true);
    }
}
