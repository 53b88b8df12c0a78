package com.lanrario.g.fp.board;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;

import p.sunmes.les.action.ActionCallback;

/**
 * Finishes the bomb for this fruit, then drops its group from butterflyGroups by identity (true), not
 * by equals().
 */
final class FlyArrivedAction extends ActionCallback {
    private FruitBoard board;
    private ElementFruit fruit;
    private Group group;

    FlyArrivedAction(final FruitBoard board, final ElementFruit fruit, final Group group) {
        this.board = board;
        this.fruit = fruit;
        this.group = group;
    }

    @Override
    public final void run() {
        this.board.activateFruit(this.fruit);
        this.board.butterflyGroups.removeValue(this.group, true);
    }
}
