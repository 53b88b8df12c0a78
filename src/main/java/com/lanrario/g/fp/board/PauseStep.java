/*
 * Step whose act always returns false, so it never reports completion; the board argument is
 * ignored.
 */
package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.action.Step;

final class PauseStep extends Step {
    PauseStep(final FruitBoard board2, final String s) {
        super(s);
    }

    @Override
    public final boolean act(final float n) {
        return false;
    }
}
