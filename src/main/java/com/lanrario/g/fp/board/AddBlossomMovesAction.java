package com.lanrario.g.fp.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lanrario.g.fp.ui.GameState;
import p.sunmes.les.action.ActionCallback;

final class AddBlossomMovesAction extends ActionCallback {
    private BonusHandler parent;
    private int amount;

    AddBlossomMovesAction(BonusHandler parent, int amount) {
        this.parent = parent;
        this.amount = amount;
    }

    @Override
    public final void run() {
        // Adds the blossom's growth to the static stageCount, then pulses the moves label to 1.1 over 0.1
        // s and back over 0.3 s.
        GameState.stageCount = GameState.stageCount + this.amount;
        this.parent.owner.movesLabel.addAction(Actions.sequence(Actions.scaleTo(1.1F, 1.1F, 0.1F), Actions.scaleTo(1.0F, 1.0F, 0.3F)));
    }
}
