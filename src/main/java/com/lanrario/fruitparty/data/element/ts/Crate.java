package com.lanrario.fruitparty.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.fruitparty.data.element.Element;

/**
 * Movable land-level element with a {@link #durability} value.
 */
public final class Crate extends Element {
    /** Durability value, {@code 1} by default. */
    private int durability = 1;

    public final void setDurability(int durability) {
        this.durability = durability;
    }

    public final int getDurability() {
        return durability;
    }


    /**
     * Adding it replaces the box's current Land element; durability is not changed here.
     */
    @Override
    public final ElementLevel getLevel() {
        return ElementLevel.Land;
    }

    @Override
    public final boolean isMovable() {
        return true;
    }
}
