/*
 * A named callback step that, when run, hands its captured board to two FruitBoard calls in a
 * fixed order.
 */
package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.action.CallbackStep;

final class FinishBombSetsStep extends CallbackStep {
    /**
     * Board given at construction; every run acts on it.
     */
    private FruitBoard owner;

    FinishBombSetsStep(FruitBoard view, String name) {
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
