/*
 * Wraps FruitBoard.hasValidMove in a named Step so a step sequence can run the move check; act
 * returns that check's result.
 */
package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.action.Step;

final class CheckFruitMoveStep extends Step {
    private FruitBoard owner;

    CheckFruitMoveStep(FruitBoard view, String name) {
        super(name);
        this.owner = view;
    }

    @Override
    public final boolean act(float delta) {
        // Returns hasValidMove's result unchanged on each call.
        return this.owner.hasValidMove();
    }
}
