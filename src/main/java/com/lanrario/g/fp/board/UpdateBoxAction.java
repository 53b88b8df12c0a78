package com.lanrario.g.fp.board;

import com.lanrario.fruitparty.data.element.Box;
import p.sunmes.les.action.ActionCallback;

/**
 * Action step that passes the box captured at construction to updateBoxOf.
 */
final class UpdateBoxAction extends ActionCallback {
    private FruitBoard owner;
    private Box box;

    UpdateBoxAction(FruitBoard view, Box box) {
        this.owner = view;
        this.box = box;
    }

    @Override
    public final void run() {
        FruitBoard.updateBoxOf(this.owner, this.box);
    }
}
