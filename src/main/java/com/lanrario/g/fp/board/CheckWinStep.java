package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.action.CallbackStep;

/**
 * Named step that runs winStep on the board.
 */
final class CheckWinStep extends CallbackStep {
    private FruitBoard owner;

    CheckWinStep(FruitBoard view, String name) {
        super(name);
        this.owner = view;
    }

    @Override
    public final void run() {
        FruitBoard.winStep(this.owner);
    }
}
