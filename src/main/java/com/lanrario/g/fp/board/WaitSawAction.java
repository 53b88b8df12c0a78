/*
 * Step that completes once the given image has no actions left, so it waits for the saw animation;
 * the listener is unused.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.lanrario.g.fp.data.action.Step;

final class WaitSawAction extends Step {
    private Image image;

    WaitSawAction(final FruitBoard.BoardInputListener listener, final String s, final Image image) {
        super(s);
        this.image = image;
    }

    @Override
    public final boolean act(final float n) {
        return !this.image.hasActions();
    }
}
