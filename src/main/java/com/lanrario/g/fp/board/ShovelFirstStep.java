package com.lanrario.g.fp.board;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.lanrario.g.fp.data.ElementLevel;

import p.sunmes.les.action.ActionCallback;

final class ShovelFirstStep extends ActionCallback {
    private FruitBoard.BoardInputListener listener;

    ShovelFirstStep(final FruitBoard.BoardInputListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // actorOf is given the hover cell's Land element; its result is cast to Group and may
        // be null.
        final Group group = (Group) FruitBoard.actorOf(this.listener.outer, this.listener.hoverCell.getElement(ElementLevel.Land));
        // Nothing is added to effectLayer when there is no group.
        if (group != null) {
            this.listener.outer.effectLayer.addActor(group);
        }
    }
}
