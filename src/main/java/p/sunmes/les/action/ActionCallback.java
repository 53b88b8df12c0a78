package p.sunmes.les.action;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * Action that runs run() once each time it acts, so inside a repeat it runs on every pass. It can
 * also be called directly as a handler.
 */
public abstract class ActionCallback extends Action {

	protected Object data;

	public ActionCallback() {
	}

	public ActionCallback(Object data) {
		this.data = data;
	}

	public abstract void run();

	@Override
	public boolean act(float delta) {
		run();
		return true;
	}
}
