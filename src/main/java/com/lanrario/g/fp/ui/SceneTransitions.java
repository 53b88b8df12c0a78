/*
 * Provides scene2d helpers for switching screens, running one-shot callbacks and handling the back
 * key. fadeToScreen fades a black overlay in over 0.2 seconds. It then replaces every stage child
 * with the new screen and fades a second overlay out over another 0.2 seconds. backKeyListeners is
 * shared static state that each transition empties, so listeners registered by the previous screen
 * stop firing.
 */
package com.lanrario.g.fp.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.util.GameUtils;

public final class SceneTransitions {
    public static Array<ObjectCallback<InputEvent>> backKeyListeners;
    
    /**
     * Defaults of 720 by 1280; they are public and can be reassigned.
     */
    public static int screenWidth = 720;
    public static int screenHeight = 1280;

    static {
        SceneTransitions.backKeyListeners = new Array<ObjectCallback<InputEvent>>();
    }

    public static void fadeToScreen(final Group screen) {
        // Cleared before the fade starts, so a back key press during the transition reaches no old
        // screen's handler.
        backKeyListeners.clear();
        final Image image = GameUtils.createBackground();
        image.setColor(Color.BLACK);
        image.getColor().a = 0.0f;
        GameUtils.stage.addActor(image);
        image.addAction(Actions.sequence(Actions.fadeIn(0.2f), new ActionCallback() {
            @Override
            public final void run() {
                // clearChildren also removes the first overlay, which is why that overlay's
                // sequence has no removeActor step.
                GameUtils.stage.getRoot().clearChildren();
                GameUtils.stage.addActor(screen);
                final Image image = GameUtils.createBackground();
                image.setColor(Color.BLACK);
                // The second overlay is added after the screen so it is drawn on top, and it
                // starts fully opaque to continue the black from the fade-in.
                GameUtils.stage.addActor(image);
                image.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.removeActor()));
            }
        }));
    }

    /**
     * The callback runs only once the returned actor is on a stage and acting; the actor then
     * removes itself.
     */
    public static Actor createActionActor(final ActionCallback actionCallback) {
        final Actor actor = new Actor();
        actor.addAction(Actions.sequence(actionCallback, Actions.removeActor()));
        return actor;
    }

    /**
     * Same as createActionActor, but it waits n seconds after being added to the stage before
     * running the callback.
     */
    public static Actor createDelayedActor(final float n, final ActionCallback actionCallback) {
        final Actor actor = new Actor();
        actor.addAction(Actions.sequence(Actions.delay(n), actionCallback, Actions.removeActor()));
        return actor;
    }

    public static ObjectCallback<InputEvent> createBackKeyListener(final Callback callback) {
        return new ObjectCallback<InputEvent>() {
            @Override
            public final void call(final InputEvent inputEvent) {
                // 4 and 111 are libGDX's Keys.BACK and Keys.ESCAPE, so the Android back button and
                // desktop Escape both trigger the callback.
                if (inputEvent.getKeyCode() == 4 || inputEvent.getKeyCode() == 111) {
                    callback.call();
                }
            }
        };
    }
}
