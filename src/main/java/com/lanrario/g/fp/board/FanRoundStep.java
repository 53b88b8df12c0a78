package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.action.Step;

final class FanRoundStep extends Step {
    private FruitBoard owner;

    FanRoundStep(FruitBoard view, String name) {
        super(name);
        this.owner = view;
    }

    @Override
    public final boolean act(float delta) {
        // Proceeds once pendingActors holds no more entries than butterflyGroups, for example 5 and 5.
        if ((this.owner.pendingActors.size - this.owner.butterflyGroups.size) <= 0) {
            this.owner.board.tickRoundElements();
            return true;
        }
        return false;
    }
}
