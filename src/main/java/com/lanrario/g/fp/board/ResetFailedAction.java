/*
 * When run, creates a LoseDialog, adds it to GameUtils.stage and then opens it; the board argument
 * is unused.
 */
package com.lanrario.g.fp.board;

import com.lanrario.g.fp.dialog.LoseDialog;

import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.util.GameUtils;

final class ResetFailedAction extends ActionCallback {
    ResetFailedAction(final FruitBoard board) {
    }

    @Override
    public final void run() {
        final LoseDialog loseDialog = new LoseDialog();
        GameUtils.stage.addActor(loseDialog);
        loseDialog.open();
    }
}
