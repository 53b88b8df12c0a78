package com.lanrario.fruitparty.data.element;

import com.lanrario.g.fp.data.ElementLevel;
import p.sunmes.les.callback.ObjectCallback;

/**
 * Base class for all board-resident entities stored in a {@link Box} at a given {@link ElementLevel}.
 *
 * <p>Concrete subclasses live in the {@code ts} package. {@link #remove} detaches the element from its box
 * and hands it to the callback set through {@link #setPool}.</p>
 */
public class Element {
    /** Cell currently hosting this element, or {@code null} when detached. */
    protected Box box;
    /** Optional callback that receives this element after {@link #remove()}. */
    private ObjectCallback<Element> pool;

    /**
     * Assigns the callback used when {@link #remove()} runs; may be {@code null}.
     */
    public final void setPool(ObjectCallback<Element> pool) {
        this.pool = pool;
    }
    /**
     * Returns the depth at which this element sits in its {@link Box}; default is {@link ElementLevel#Base}.
     */
    public ElementLevel getLevel() {
        return ElementLevel.Base;
    }

    /**
     * Detaches this element from its box (if currently registered there) and passes it to the callback when one is set.
     */
    public final void remove() {
        // A detached element is not handed to the callback, so a second remove() does nothing once
        // box was cleared.
        if (this.box != null) {
            Box parent = this.box;
            // box is cleared only if this element is still the one registered at its level; the
            // callback runs either way. getLevel() must stay the same while attached.
            if (parent.getElement(this.getLevel()) == this) {
                parent.elements.remove(this.getLevel());
                this.box = null;
            }
            if (pool != null) {
                pool.call(this);
            }
        }
    }
    /**
     * Called on each update; does nothing by default.
     */
    public void update() {
    }

    /**
     * Whether this element is settled; {@code true} by default.
     */
    public boolean isSettled() {
        return true;
    }
    // ==== APIs ====

    public final Box getBox() {
        return this.box;
    }

    // ==== Getters & Setters ====

    public final void setBox(Box box) {
        this.box = box;
    }

    /**
     * null counts as not open, so lookups past the board edge need no separate check.
     */
    public static boolean isOpen(Box box) {
        return box != null && !box.locked;
    }

    public boolean isMovable() {
        return false;
    }
}
