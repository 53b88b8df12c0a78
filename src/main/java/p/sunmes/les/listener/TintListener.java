package p.sunmes.les.listener;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import java.util.ArrayList;

import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.util.UiHelper;

/**
 * Tints the target's leaf actors gray while pressed and white on release. The handler runs unless
 * the touch was dragged or released off the actor it listens on.
 */
public final class TintListener extends InputListener {

	private float startX;
	
	private ActionCallback handler;
	
	public TintListener(ActionCallback handler) {
		new ArrayList<>();
		this.handler = handler;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		if (UiHelper.isBothZero(pointer, button)) {
			startX = event.getStageX();
			tintRecursive(event.getTarget(), Color.GRAY);
			return true;
		}
		return false;
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		if (UiHelper.isBothZero(pointer, button)) {
			// More than 20 stage units of horizontal movement counts as a drag, such as a scroll,
			// and skips the handler.
			if (Math.abs(event.getStageX() - startX) > 20) {
				tintRecursive(event.getTarget(), Color.WHITE);
				return;
			}
			// Releasing outside the listener actor's bounds skips the handler; x and y are in its
			// coordinates.
			if (x >= 0 && x <= event.getListenerActor().getWidth() && y >= 0 && y <= event.getListenerActor().getHeight()) {
				tintRecursive(event.getTarget(), Color.WHITE);
				handler.run();
			}
			else {
				tintRecursive(event.getTarget(), Color.WHITE);
			}
		}
	}
	
	/**
	 * Only leaves are tinted. Group colours stay as they are, since a group's colour multiplies
	 * into its children.
	 */
	private static void tintRecursive(Actor actor, Color color) {
		if (actor instanceof Group) {
			Group group = (Group)actor;
			for (Actor child : group.getChildren()) {
				tintRecursive(child, color);
			}
		}
		else {
			actor.setColor(color);
		}
	}
}
