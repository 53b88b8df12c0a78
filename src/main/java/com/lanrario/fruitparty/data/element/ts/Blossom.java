package com.lanrario.fruitparty.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.fruitparty.data.element.Element;
import p.sunmes.les.callback.ObjectCallback;

/**
 * Land-level element with a growth value that notifies {@link #listener} on update while its box holds a
 * {@link Vine} on the base level.
 */
public final class Blossom extends Element {

    /** Growth value of this blossom. */
    private int growth;

    /** Invoked on update when the base layer holds a {@link Vine}. */
    private ObjectCallback<Blossom> listener;

    public final void setGrowth(int growth) {
        this.growth = growth;
    }

    public final int getGrowth() {
        return growth;
    }

    // ==== APIs ====

    public final void setListener(ObjectCallback<Blossom> listener) {
        this.listener = listener;
    }

    @Override
    public final ElementLevel getLevel() {
        return ElementLevel.Land;
    }

    /**
     * Needs an attached box; growth is not read here, and the listener fires on every update while
     * the base level holds a Vine.
     */
    @Override
    public final void update() {
        if (box.getElement(ElementLevel.Base) instanceof Vine && listener != null) {
            listener.call(this);
        }
    }
}
