package com.lanrario.g.fp.board;

import p.sunmes.les.action.ActionCallback;

/**
 * Completion callback for a clearing animation.
 */
final class FruitBoard$20 extends ActionCallback {

    private FruitBoard owner;

    FruitBoard$20(FruitBoard view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        owner.clearedCount++;
        target.setOrigin(1);
        // FruitBoard$48 waits for pendingActors2 to empty, so this removal lets it continue.
        owner.pendingActors2.removeValue(target, true);
    }
}
