/*
 * When run, resets the chain index to 0, clears the board's busy flag, and puts a CheckGuideStep
 * in front of the pending step chain.
 */
package com.lanrario.g.fp.board;

import p.sunmes.les.action.ActionCallback;

final class LevelMovedAction extends ActionCallback {

    final FruitBoard owner;

    LevelMovedAction(FruitBoard fruitboard) {
        super();
        this.owner = fruitboard;
    }

    @Override
    public final void run() {
        // Same two calls UpdateAfterFanStep makes, followed by queuing a guide check.
        FruitBoard.resetChainIndex(this.owner, 0);
        FruitBoard.setBusyOf(this.owner, false);
        // The old pending step is linked as the new step's next, so the guide check runs before
        // it.
        this.owner.nextAction = this.owner.pendingAction;
        this.owner.pendingAction = new CheckGuideStep(this, "CheckGuideStep");
        this.owner.pendingAction.next = this.owner.nextAction;
    }
}
