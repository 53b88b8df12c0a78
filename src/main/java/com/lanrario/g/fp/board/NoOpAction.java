/*
 * Callback whose run does nothing; the board argument is not stored.
 */
package com.lanrario.g.fp.board;

import p.sunmes.les.action.ActionCallback;

final class NoOpAction extends ActionCallback {
    NoOpAction(final FruitBoard board) {
    }

    @Override
    public final void run() {
    }
}
