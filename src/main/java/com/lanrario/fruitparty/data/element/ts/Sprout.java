package com.lanrario.fruitparty.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.fruitparty.data.element.Element;
import p.sunmes.les.callback.ObjectCallback;

/**
 * Land-level element that notifies {@link #listener} on update while its box holds a {@link Vine}
 * on the base level.
 */
public final class Sprout extends Element {
    /** Invoked on update when the base layer holds a {@link Vine}. */
    private ObjectCallback<Sprout> listener;

    public final void setListener(ObjectCallback<Sprout> listener) {
        this.listener = listener;
    }

    // === APIs

    @Override
    public final ElementLevel getLevel() {
        return ElementLevel.Land;
    }

    /**
     * Needs an attached box; the listener fires on every update while the base level holds a Vine.
     */
    @Override
    public final void update() {
        if (box.getElement(ElementLevel.Base) instanceof Vine && listener != null) {
            listener.call(this);
        }
    }
}
