/*
 * A step whose act calls the run hook and then reports itself finished.
 */
package com.lanrario.g.fp.data.action;

public class CallbackStep extends Step {

    public CallbackStep(String mName) {
        super(mName);
    }

    public void run() {
    }

    @Override
    public final boolean act(float delta) {
        this.run();
        return true;
    }
}
