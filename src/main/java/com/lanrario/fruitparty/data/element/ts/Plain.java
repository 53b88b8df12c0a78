package com.lanrario.fruitparty.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.fruitparty.data.element.Element;

/**
 * Land-level element with no behaviour of its own.
 */
public final class Plain extends Element {

    /**
     * Takes the Land slot, so adding it replaces the box's current Land element.
     */
    @Override
    public final ElementLevel getLevel() {
        return ElementLevel.Land;
    }
}
