package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.action.Step;

final class FruitBoard$34$1 extends Step {
    private FruitBoard$34 parent;

    FruitBoard$34$1(FruitBoard$34 parent, String name) {
        super(name);
        this.parent = parent;
    }

    @Override
    public final boolean act(float delta) {
        // Builds the guide mask and reports true on its first call.
        this.parent.owner.buildGuideMask();
        return true;
    }
}
