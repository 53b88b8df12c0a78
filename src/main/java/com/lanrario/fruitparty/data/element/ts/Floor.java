package com.lanrario.fruitparty.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.fruitparty.data.element.Element;

/**
 * Base-level element with no behaviour of its own.
 */
public final class Floor extends Element {

    /**
     * A box whose base holds a Floor is never spread into by a Vine.
     */
    @Override
    public final ElementLevel getLevel() {
        return ElementLevel.Base;
    }
}
