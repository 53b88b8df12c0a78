package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.action.CallbackStep;

final class FruitBoard$54 extends CallbackStep {
    private FruitBoard owner;

    FruitBoard$54(FruitBoard view, String name) {
        super(name);
        this.owner = view;
    }

    @Override
    public final void run() {
        // flyGroupsToFruits runs before finishTurn.
        FruitBoard.flyGroupsToFruits(this.owner);
        this.owner.finishTurn();
    }
}
