/*
 * A named Step that makes the board of its LevelMovedAction build its guide mask and finishes in
 * that same act call.
 */
package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.action.Step;

final class CheckGuideStep extends Step {
    private LevelMovedAction parent;

    CheckGuideStep(LevelMovedAction parent, String name) {
        super(name);
        this.parent = parent;
    }

    @Override
    public final boolean act(float delta) {
        this.parent.owner.buildGuideMask();
        return true;
    }
}
