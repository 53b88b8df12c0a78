package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.action.CallbackStep;

final class NextLevelStep extends CallbackStep {
    private FruitBoard board;

    NextLevelStep(final FruitBoard board, final String s) {
        super(s);
        this.board = board;
    }

    /**
     * Step whose run only forwards to FruitBoard.moveToNextLevel on the captured board.
     */
    @Override
    public final void run() {
        FruitBoard.moveToNextLevel(this.board);
    }
}
