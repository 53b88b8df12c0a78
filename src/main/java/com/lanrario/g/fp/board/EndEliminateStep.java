package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.action.CallbackStep;

/**
 * Named step that runs resetIdle on the board.
 */
final class EndEliminateStep extends CallbackStep {
    private FruitBoard owner;

    EndEliminateStep(FruitBoard view, String name) {
        super(name);
        this.owner = view;
    }

    @Override
    public final void run() {
        FruitBoard.resetIdle(this.owner);
    }
}
