/*
 * Callback that only plays the throw sound when run; the listener argument is not stored.
 */
package com.lanrario.g.fp.board;

import p.sunmes.les.manager.AudioManager;

import p.sunmes.les.action.ActionCallback;

final class HammerStepOne extends ActionCallback {
    HammerStepOne(final FruitBoard.BoardInputListener listener) {
    }

    @Override
    public final void run() {
        AudioManager.getInstance().playSound("sound/sound_throw.mp3");
    }
}
