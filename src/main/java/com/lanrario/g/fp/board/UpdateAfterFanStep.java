/*
 * A step that calls resetChainIndex with 0 and then setBusyOf with false on its board;
 * LevelMovedAction makes the same pair of calls.
 */
package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.action.Step;

final class UpdateAfterFanStep extends Step {
    private FruitBoard owner;

    UpdateAfterFanStep(FruitBoard view, String name) {
        super(name);
        this.owner = view;
    }

    @Override
    public final boolean act(float delta) {
        // Reports true right after the two calls.
        FruitBoard.resetChainIndex(this.owner, 0);
        FruitBoard.setBusyOf(this.owner, false);
        return true;
    }
}
