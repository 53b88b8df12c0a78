package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.FruitBombType;

import p.sunmes.les.action.ActionCallback;

final class SawStepTwo extends ActionCallback {
    private FruitBoard.BoardInputListener listener;

    SawStepTwo(final FruitBoard.BoardInputListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // scheduleBoxUpdate on the hover cell runs first, then explodeBombAt with a Vertical bomb type at
        // that same cell.
        FruitBoard.scheduleBoxUpdate(this.listener.outer, this.listener.hoverCell);
        FruitBoard.explodeBombAt(this.listener.outer, this.listener.hoverCell, FruitBombType.Vertical);
    }
}
