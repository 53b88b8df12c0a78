package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.action.Step;

final class FruitBoard$39 extends Step {
    private FruitBoard owner;

    FruitBoard$39(FruitBoard view, String name) {
        super(name);
        this.owner = view;
    }

    @Override
    public final boolean act(float delta) {
        // Returns hasValidMove's result unchanged on each call.
        return this.owner.hasValidMove();
    }
}
