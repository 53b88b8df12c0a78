/*
 * When run, adds a DeselectOnTouchListener to the given actor and passes this action to it; owner
 * stays package-visible.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.scenes.scene2d.Actor;
import p.sunmes.les.action.ActionCallback;

final class GuidePlaceholderAction extends ActionCallback {
    final FruitBoard owner;
    private Actor actor;

    GuidePlaceholderAction(FruitBoard view, Actor actor) {
        this.owner = view;
        this.actor = actor;
    }

    @Override
    public final void run() {
        actor.addListener(new DeselectOnTouchListener(this));
    }
}
