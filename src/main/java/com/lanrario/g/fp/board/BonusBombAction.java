/*
 * When its action sequence reaches it, calls activateFruit on the board for the fruit given at
 * construction.
 */
package com.lanrario.g.fp.board;

import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import p.sunmes.les.action.ActionCallback;

final class BonusBombAction extends ActionCallback {
    private FruitBoard owner;
    private ElementFruit fruit;

    BonusBombAction(FruitBoard view, ElementFruit fruit) {
        this.owner = view;
        this.fruit = fruit;
    }

    @Override
    public final void run() {
        this.owner.activateFruit(this.fruit);
    }
}
