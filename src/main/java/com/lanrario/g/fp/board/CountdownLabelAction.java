/*
 * A per-frame Action, never finishing, that copies the count of the target's Countdown user object
 * into a GlyphLabel when it changes.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.lanrario.fruitparty.data.element.ts.Countdown;
import p.sunmes.les.actor.GlyphLabel;

final class CountdownLabelAction extends Action {
    private GlyphLabel label;
    /**
     * Starts at 0, so an initial count of 0 leaves the label untouched.
     */
    private int lastValue;

    CountdownLabelAction(FruitBoard view, GlyphLabel label) {
        this.label = label;
    }

    public final boolean act(float v) {
        if (lastValue != ((Countdown) target.getUserObject()).getCount()) {
            lastValue = ((Countdown) target.getUserObject()).getCount();
            label.setText(String.valueOf(lastValue));
        }
        return false;
    }
}
