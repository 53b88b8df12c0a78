/*
 * Per-frame action that hides its target while the target lies fully outside the board's
 * rectangle, and shows it otherwise. Partial overlap counts as inside.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;

final class HideOutsideBoardAction extends Action {
    private FruitBoard board;
    private Vector2 position;

    HideOutsideBoardAction(final FruitBoard board) {
        this.board = board;
        // One vector is reused every frame.
        this.position = new Vector2();
    }

    // Hides the target while it lies outside the board's bounds
    @Override
    public final boolean act(final float n) {
        this.position.set(this.target.getX(), this.target.getY());
        // The target's corner is turned into stage coordinates before it is compared with the
        // board's getX and getY.
        this.target.getParent().localToStageCoordinates(this.position);
        // With the board at x 0 and width 400, a target at x 410 is hidden, and one at x -50 with
        // width 60 (right edge 10) stays visible.
        if (this.position.x > this.board.getX() + this.board.getWidth() || this.position.x + this.target.getWidth() < this.board.getX() || this.position.y > this.board.getY() + this.board.getHeight() || this.position.y + this.target.getHeight() < this.board.getY()) {
            this.target.setVisible(false);
        }
        else {
            this.target.setVisible(true);
        }
        // Returning false keeps the action attached, so the check repeats every frame.
        return false;
    }
}
