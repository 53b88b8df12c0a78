/*
 * Runs when a dropped fruit lands: removes the scroll pane that carried it, moves the fruit actor
 * into the owner's bombLayer2, and places it at the cell's getPriority and getCost values as x and
 * y.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.lanrario.fruitparty.data.element.Box;
import p.sunmes.les.action.ActionCallback;

final class FruitDropLandedAction extends ActionCallback {
    private FruitCountHandler parent;
    private ScrollPane pane;
    private Actor actor;
    private Box cell;

    FruitDropLandedAction(FruitCountHandler parent, ScrollPane pane, Actor actor, Box cell) {
        this.parent = parent;
        this.pane = pane;
        this.actor = actor;
        this.cell = cell;
    }

    @Override
    public final void run() {
        this.pane.remove();
        this.parent.owner.bombLayer2.addActor(this.actor);
        // The position is set after the reparent, so these coordinates are read in bombLayer2's
        // space.
        this.actor.setPosition(this.cell.getPriority(), this.cell.getCost());
    }
}
