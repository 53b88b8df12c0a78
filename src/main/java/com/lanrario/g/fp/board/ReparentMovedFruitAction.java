/*
 * Last step of a FruitPathHandler move: puts the fruit actor into bombLayer2 unless it is already
 * there.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.scenes.scene2d.Actor;
import p.sunmes.les.action.ActionCallback;

final class ReparentMovedFruitAction extends ActionCallback {
    private FruitPathHandler parent;
    private Actor actor;

    ReparentMovedFruitAction(FruitPathHandler parent, Actor actor) {
        this.parent = parent;
        this.actor = actor;
    }

    @Override
    public final void run() {
        // Adding it again would move the actor to the end of the layer and change its draw order.
        if (this.actor.getParent() != this.parent.owner.bombLayer2) {
            this.parent.owner.bombLayer2.addActor(this.actor);
        }
    }
}
