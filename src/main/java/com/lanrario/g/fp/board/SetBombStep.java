package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.action.CallbackStep;
import com.lanrario.g.fp.ui.GameState;

final class SetBombStep extends CallbackStep {
    private FruitBoard owner;

    SetBombStep(FruitBoard view, String name) {
        super(name);
        this.owner = view;
    }

    @Override
    public final void run() {
        // Each run raises the score by 200, for example from 1000 to 1200.
        FruitBoard.convertMoveToBomb(this.owner, this.owner.fruits);
        GameState.score = GameState.score + 200;
    }
}
