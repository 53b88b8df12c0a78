/*
 * A step that subtracts each delta from its delay and finishes once the remainder is zero or
 * below.
 */
package com.lanrario.g.fp.data.action;

public final class DelayStep extends Step {
    private float remaining;

    public DelayStep(float delay) {
        super("DelayStep");
        this.remaining = delay;
    }

    @Override
    public final boolean act(float delta) {
        remaining -= delta;
        return remaining <= 0f;
    }
}
