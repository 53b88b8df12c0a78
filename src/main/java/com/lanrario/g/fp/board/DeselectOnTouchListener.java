/*
 * On each touch-down calls deselectAll on the board of its GuidePlaceholderAction and returns
 * false, so the touch is not claimed and this listener gets no touchUp for it.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class DeselectOnTouchListener extends InputListener {
    private GuidePlaceholderAction parentAction;

    DeselectOnTouchListener(GuidePlaceholderAction parentAction) {
        this.parentAction = parentAction;
    }

    @Override
    public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        this.parentAction.owner.deselectAll();
        return false;
    }
}
