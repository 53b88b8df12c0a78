/*
 * Its run makes one static FruitBoard call with the board captured at construction, while the name
 * is handed up to CallbackStep.
 */
package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.action.CallbackStep;

/**
 * Named step that runs detonateBombFruits on the board.
 */
final class WinEliminateStep extends CallbackStep {
    private FruitBoard owner;

    WinEliminateStep(FruitBoard view, String name) {
        super(name);
        this.owner = view;
    }

    @Override
    public final void run() {
        FruitBoard.detonateBombFruits(this.owner);
    }
}
