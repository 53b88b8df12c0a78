package com.lanrario.g.fp.board;

import p.sunmes.les.action.ActionCallback;

/**
 * Completion callback for a clearing animation.
 */
final class FlowerCollectAction extends ActionCallback {

    private FruitBoard owner;

    FlowerCollectAction(FruitBoard view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        owner.clearedCount++;
        target.setOrigin(1);
        // UpdateFruitAndWaterStep waits for pendingActors2 to empty, so this removal lets it continue.
        owner.pendingActors2.removeValue(target, true);
    }
}
