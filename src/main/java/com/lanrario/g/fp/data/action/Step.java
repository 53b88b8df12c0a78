/*
 * A named step linked to the following one through next; act returns whether it finished, here at
 * once.
 */
package com.lanrario.g.fp.data.action;

public class Step {
    public Step next;
    private String name;
    public Step(String mName) {
        this.name = mName;
    }

    public boolean act(float delta) { return true; }

    @Override
    public String toString() {
        return this.name;
    }
}
