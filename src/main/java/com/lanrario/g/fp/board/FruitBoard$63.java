package com.lanrario.g.fp.board;

import com.lanrario.g.fp.dialog.LoseDialog;

import p.sunmes.les.action.ActionCallback;

final class FruitBoard$63 extends ActionCallback {
    FruitBoard$63(final FruitBoard board) {
    }

    @Override
    public final void run() {
        // A new LoseDialog is built on every run, and it is added before open() is called.
        final LoseDialog loseDialog = new LoseDialog();
        android.support.graphics.drawable.c.a.d.addActor(loseDialog);
        loseDialog.open();
    }
}
