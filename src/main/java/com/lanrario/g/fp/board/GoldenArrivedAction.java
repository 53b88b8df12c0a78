package com.lanrario.g.fp.board;

import com.badlogic.gdx.scenes.scene2d.Actor;
import p.sunmes.les.action.ActionCallback;

final class GoldenArrivedAction extends ActionCallback {
    private FruitBoard owner;

    /**
     * data must be the actor to remove from pendingActors2.
     */
    GoldenArrivedAction(FruitBoard view, Object data) {
        super(data);
        this.owner = view;
    }

    @Override
    public final void run() {
        System.out.println("GoldenAnimation OK>!");
        // Counts the clear and frees the actor, as FlowerCollectAction does, but uses data instead of
        // target.
        this.owner.clearedCount++;
        this.owner.pendingActors2.removeValue((Actor) this.data, true);
    }
}
