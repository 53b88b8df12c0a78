package com.lanrario.fruitparty.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.fruitparty.data.element.Element;

/**
 * Land-level element that reports itself as {@link #isMovable() movable}.
 */
public final class Wall extends Element {
    /**
     * Adding it replaces the box's current Land element, such as fruit placed by moveTo.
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
