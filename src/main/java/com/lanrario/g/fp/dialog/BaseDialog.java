/*
 * Provides a modal dialog shell on the scene2d stage: a dark full-stage mask sits behind a content
 * group that holds a background panel, a title slot and a close button. Subclasses call setup() in
 * their constructor, then setTitleImage or setTitleActor, then add their own actors to content.
 * open() fades the mask in, slides content down from above the stage with a squash-and-stretch,
 * and pushes dismissTask onto the shared back-key list; dismiss() reverses all three. The mask's
 * visibility is the showing state, and together with the closing flag it stops repeated open,
 * close and dismiss calls from overlapping.
 */
package com.lanrario.g.fp.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.lanrario.g.fp.ui.SceneTransitions;
import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.listener.FadeClickListener;
import p.sunmes.les.util.GameUtils;
import p.sunmes.les.util.UiHelper;
import p.sunmes.les.manager.AudioManager;

public class BaseDialog extends Group {
    protected Image background;
    protected Image closeButton;
    protected Group content = new Group();
    /**
     * Set for the whole dismiss animation; cleared by setup() and by open().
     */
    private boolean closing;
    private Group textHolder = new Group();
    float titleY;
    private Image mask;
    /**
     * Back-key entry that calls close() through virtual dispatch, so a subclass override of
     * close() also runs on the back key. open() adds this same instance and dismiss() removes it
     * by identity.
     */
    private ObjectCallback<InputEvent> dismissTask = SceneTransitions.createBackKeyListener(new Callback() {
        @Override
        public final void call() {
            BaseDialog.this.close();
        }
    });
    Callback openCallback;
    /**
     * Called by dismiss() after the slide-out and before content is hidden; may stay null.
     */
    Callback closeCallback;

    public final void setCloseCallback(Callback closeCallback) {
        this.closeCallback = closeCallback;
    }

    /**
     * Ignored while a dismiss is animating. dismiss() removes this dialog's back-key entry.
     */
    public void close() {
        if (mask.isVisible() && !this.closing) {
            dismiss();
        }
    }

    /**
     * Must run before open() or either title setter, because it creates mask, background and
     * closeButton and computes titleY. type picks the panel image from 1 to 4, and nothing else
     * assigns background, which the following lines read.
     */
    protected final void setup(int type) {
        mask = GameUtils.createBackground();
        mask.setColor(Color.BLACK);
        // This alpha is overwritten with 0 at the end of setup; open() fades the mask back to the
        // same 0.7.
        mask.getColor().a = 0.7F;
        addActor(mask);
        addActor(content);
        GameUtils.sizeToStage(content);
        switch (type) {
            case 1:
                background = UiHelper.createImage("dialog/jiemian-di-da.png");
                break;
            case 2:
                background = UiHelper.createImage("dialog/jiemian-di-zhong.png");
                break;
            case 3:
                background = UiHelper.createImage("dialog/jiemian-di-zhong-jiesuan.png");
                break;
            case 4:
                background = UiHelper.createImage("dialog/zanting-di.png");
        }
        content.addActor(background);
        // Align value 1 is center, so the panel is centered on the stage-sized content.
        background.setPosition(content.getWidth() / 2.0F, content.getHeight() / 2.0F, 1);
        content.addActor(this.textHolder);
        closeButton = UiHelper.createImage("dialog/guanbi-anniu.png");
        content.addActor(closeButton);
        // Puts the button's center 60 in from the panel's right edge and 190 below its top.
        closeButton.setPosition(background.getX() + background.getWidth() - 60.0F, background.getY() + background.getHeight() - 70.0F - 120.0F, 1);
        // Clicks go through close(), so a subclass override applies here too.
        closeButton.addListener(new FadeClickListener(new Callback() {
            @Override
            public final void call() {
                BaseDialog.this.close();
            }
        }));
        // titleY is the title's center: panel top minus 110 for type 3, minus 140 for type 1, and
        // minus 150 otherwise, so a panel top at 1000 puts a type 1 title at 860. Type 3 also
        // shifts the button 50 right and 30 up and shrinks it to 0.8 about its center.
        if (type == 3) {
            closeButton.moveBy(50.0F, 30.0F);
            this.titleY = (background.getY() + background.getHeight() - 45.0F - 65.0F);
            closeButton.setOrigin(1);
            closeButton.setScale(0.8F);
        } else if (type == 1) {
            this.titleY = (background.getY() + background.getHeight() - 45.0F - 95.0F);
        } else {
            this.titleY = (background.getY() + background.getHeight() - 45.0F - 105.0F);
        }
        // Starts hidden: the mask is transparent and invisible, and content is parked with its
        // center at twice the stage height, above the view, where open() slides it from.
        mask.getColor().a = 0.0F;
        mask.setVisible(false);
        content.setPosition(content.getWidth() / 2.0F, content.getHeight() * 2.0F, 1);
        content.setVisible(false);
        this.closing = false;
    }

    /**
     * Replaces any previous title. It reads titleY, so call it after setup().
     */
    protected final void setTitleImage(String path) {
        this.textHolder.clearChildren();
        Image image = UiHelper.createImage(path);
        this.textHolder.addActor(image);
        image.setPosition(0.0F, 0.0F, 1);
        this.textHolder.setPosition(content.getWidth() / 2.0F, this.titleY, 1);
    }

    protected final void setTitleActor(Actor actor) {
        this.textHolder.clearChildren();
        this.textHolder.addActor(actor);
        actor.setPosition(0.0F, 0.0F, 1);
        this.textHolder.setPosition(content.getWidth() / 2.0F, this.titleY, 1);
    }

    /**
     * Runs only while the mask is hidden, that is, when the dialog is not showing and any earlier
     * dismiss has finished its fade.
     */
    public void open() {
        if (!mask.isVisible()) {
            this.closing = false;
            AudioManager.getInstance().playSound("sound/sound_dialog_out.mp3");
            // Clears leftover actions so an old tween cannot fight the new one.
            mask.clearActions();
            content.clearActions();
            mask.setVisible(true);
            content.setVisible(true);
            content.setOrigin(content.getWidth() / 2.0F, background.getY() / content.getHeight());
            mask.addAction(Actions.alpha(0.7F, 0.3F));
            // Scale snaps to 0.9 by 1.1, holds for 0.18 s, overshoots to 1.1 by 0.9, then settles
            // to 1, with 0.1 s for each tween (0.38 s in total). Meanwhile content moves to center
            // in 0.2 s, and the callback runs after both finish.
            content.addAction(Actions.sequence(
                    Actions.parallel(Actions.sequence(Actions.scaleTo(0.9F, 1.1F, 0.0F),

                            Actions.delay(0.18F), Actions.scaleTo(1.1F, 0.9F, 0.1F, Interpolation.circleOut),
                            Actions.scaleTo(1.0F, 1.0F, 0.1F, Interpolation.circleIn)),
                    Actions.moveToAligned(this.content.getWidth() / 2.0F, this.content.getHeight() / 2.0F, 1, 0.2F)),
                    new ActionCallback() {
                        @Override
                        public final void run() {
                            // the open callback is only read here, never invoked
                            Callback openCallback = BaseDialog.this.openCallback;
                        }
                    }));
            // Added only here and matched by the removal in dismiss().
            SceneTransitions.backKeyListeners.add(dismissTask);
        }
    }

    /**
     * True from open() until the dismiss fade ends, so it includes the slide-out.
     */
    public final boolean isShowing() {
        return this.mask.isVisible();
    }

    /**
     * Runs once per showing. The mask is hidden after its 0.3 s fade, which lets open() work
     * again. It removes this dialog's own back-key entry, wherever it sits on the stack.
     */
    public void dismiss() {
        if (!this.closing && this.mask.isVisible()) {
            this.closing = true;
            SceneTransitions.backKeyListeners.removeValue(dismissTask, true);
            AudioManager.getInstance().playSound("sound/sound_dialog_out.mp3");
            this.mask.clearActions();
            this.content.clearActions();
            this.mask.addAction(Actions.sequence(Actions.fadeOut(0.3F), Actions.visible(false)));
            // Content squashes for 0.2 s while, after a 0.1 s delay, it slides back over 0.2 s to
            // its parked spot above the stage. closeCallback then runs and content is hidden, so
            // the next open() starts from the parked position.
            this.content.addAction(Actions.sequence(Actions.parallel(Actions.sequence(Actions.scaleTo(1.1F, 0.9F, 0.1F, Interpolation.circleOut), Actions.scaleTo(0.95F, 1.05F, 0.1F, Interpolation.circleOut)), Actions.sequence(Actions.delay(0.1F), Actions.moveToAligned(this.content.getWidth() / 2.0F, this.content.getHeight() * 2.0F, 1, 0.2F))), new ActionCallback() {
                @Override
                public final void run() {
                    if (BaseDialog.this.closeCallback != null) BaseDialog.this.closeCallback.call();
                }
            }, Actions.visible(false)));
        }
    }
}
