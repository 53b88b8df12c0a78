package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.action.Step;

//EliminateRound
final class EliminateRoundStep extends Step {
    private FruitBoard owner;

    EliminateRoundStep(FruitBoard view, String name) {
        super(name);
        this.owner = view;
    }

    @Override
    public final boolean act(float delta) {
        // statusText is set before updateRound, and the step reports true in the same call.
        this.owner.statusText = "EliminateRound";
        FruitBoard.updateRound(this.owner);
        return true;
    }
}
