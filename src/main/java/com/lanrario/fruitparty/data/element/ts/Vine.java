package com.lanrario.fruitparty.data.element.ts;

import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.Element;
import p.sunmes.les.callback.ObjectCallback;

/**
 * Base-level element that spreads into open neighbouring boxes with an empty base level on each update.
 *
 * <p>{@link #isSettled()} is {@code true} after an update in which no new vine could be placed.</p>
 */
public final class Vine extends Element {
    /** Growth attempt order each update: up, down, left, right. */
    private static Direction[] spreadDirections = new Direction[]{
            Direction.Up,
            Direction.Down,
            Direction.Left,
            Direction.Right,
    };
    /** Notified with each newly placed vine. */
    private ObjectCallback<Vine> listener;

    /** True when the last update placed no new vine. */
    private boolean spent = false;

    public final void setListener(ObjectCallback<Vine> listener) {
        this.listener = listener;
    }

    // === APIs

    @Override
    public final void update() {
        spent = true;
        for (Direction direction : spreadDirections) {
            Box neighbor = box.getNeighbor(direction);
            if (isOpen(neighbor) && neighbor.getElement(ElementLevel.Base) == null) {
                // The new vine has no listener and spreads only on its own update.
                Vine child = new Vine();
                neighbor.addElement(child);
                spent = false;
                if (listener != null) listener.call(child);
            }
        }
    }

    @Override
    public final boolean isSettled() {
        return spent;
    }

    @Override
    public final ElementLevel getLevel() {
        return ElementLevel.Base;
    }
}
