package com.lanrario.g.fp.board;

import p.sunmes.les.action.ActionCallback;

final class FruitBoard$34 extends ActionCallback {

    final FruitBoard owner;

    FruitBoard$34(FruitBoard fruitboard) {
        super();
        this.owner = fruitboard;
    }

    @Override
    public final void run() {
        // Same two calls FruitBoard$53 makes, followed by queuing a guide check.
        FruitBoard.resetChainIndex(this.owner, 0);
        FruitBoard.setBusyOf(this.owner, false);
        this.owner.nextAction = this.owner.pendingAction;
        // The new CheckGuideStep runs before the step that was pending, which becomes its next.
        this.owner.pendingAction = new FruitBoard$34$1(this, "CheckGuideStep");
        this.owner.pendingAction.next = this.owner.nextAction;
    }
}
