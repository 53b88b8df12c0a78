package com.lanrario.fruitparty.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.Element;
import p.sunmes.les.callback.ObjectCallback;

/**
 * Land-level element that counts down on each {@link #update()}.
 *
 * <p>When {@link #count} reaches zero it is reloaded from {@link #resetValue} and {@link #listener}
 * is notified with the hosting box.</p>
 */
public final class Countdown extends Element {
    /** Invoked whenever an interval completes and the timer resets. */
    private ObjectCallback<Box> listener;
    /** Value reloaded after each completed interval. */
    private int resetValue = 3;

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    /** Ticks remaining before the next trigger. */
    private int count = resetValue;

    // ==== APIs ====

    @Override
    public final ElementLevel getLevel() {
        return ElementLevel.Land;
    }

    // ==== Getters & Setters ====

    public final void setResetValue(int resetValue) {
        this.resetValue = resetValue;
    }

    public final void setListener(ObjectCallback<Box> onTrigger) {
        this.listener = onTrigger;
    }

    // === Element APIS

    @Override
    public final void update() {
        // Fires when count steps to exactly 0, e.g. from 3 on the third update; a count of 0 or
        // less never fires again. The listener gets null when the element is detached.
        count -= 1;
        if (count == 0) {
            count = resetValue;
            if (listener != null) listener.call(getBox());
        }
    }
}
