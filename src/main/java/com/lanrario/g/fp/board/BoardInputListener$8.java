package com.lanrario.g.fp.board;

import com.lanrario.g.fp.data.FruitBombType;

import p.sunmes.les.action.ActionCallback;

final class BoardInputListener$8 extends ActionCallback {
    private FruitBoard.BoardInputListener listener;

    BoardInputListener$8(final FruitBoard.BoardInputListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // access$4800 on the hover cell runs first, then access$3200 with a Horizon bomb type at
        // that same cell.
        FruitBoard.access$4800(this.listener.outer, this.listener.hoverCell);
        FruitBoard.access$3200(this.listener.outer, this.listener.hoverCell, FruitBombType.Horizon);
    }
}
