package com.lanrario.fruitparty.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.fruitparty.data.element.Element;

/**
 * Element on the {@code BaseUp} level that carries a multiplier value.
 */
public final class Booster extends Element {
    /** Multiplier value, {@code 1} by default. */
    private int multiplier = 1;

    public final void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    public final int getMultiplier() {
        return multiplier;
    }

    /**
     * BaseUp lets it share a box with Base and Land elements without replacing them.
     */
    @Override
    public final ElementLevel getLevel() {
        return ElementLevel.BaseUp;
    }
}
