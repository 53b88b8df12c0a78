package p.sunmes.les.listener;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.util.UiHelper;

/**
 * Fades the touched actor to half alpha while pressed. The callback runs only when the release
 * falls inside the actor it listens on.
 */
public final class FadeClickListener extends InputListener {

	private Callback callback;
	
	private Action fadeAction;
	
	/**
	 * Static, so one sound name is shared by every instance.
	 */
	public static String eventName;

	public FadeClickListener(Callback callback) {
		this.callback = callback;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		// Only presses where UiHelper.isBothZero holds are handled. Returning true is what
		// delivers touchUp.
		if (UiHelper.isBothZero(pointer, button)) {
			Actor actor = event.getTarget();
			fadeAction = Actions.alpha(0.5f, 0.3f);
			actor.addAction(fadeAction);
			return true;
		}
		return false;
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		if (UiHelper.isBothZero(pointer, button)) {
			Actor actor = event.getTarget();
			// A fade still running would lower alpha again after it is reset to 1.
			if(actor.getActions().contains(fadeAction, true)) {
				actor.removeAction(fadeAction);
			}
			actor.getColor().a = 1;
			// Releasing outside the listener actor's bounds cancels the click; x and y are in its
			// coordinates.
			if (x >= 0 && x <= event.getListenerActor().getWidth() && y >= 0 && y <= event.getListenerActor().getHeight()) {
				if (callback != null) {
				    callback.call();
				}
				if (eventName != null && !eventName.isEmpty()) {
				    AudioManager.getInstance().playSound(eventName);
				}
			}
		}
	}

}
