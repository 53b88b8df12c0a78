package com.evvebex.adview;

import p.sunmes.les.util.GameUtils;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.evvebex.adfacade.AdHandler;
import com.evvebex.adfacade.AdHelper;
import com.evvebex.oldad.AdImageLoader;
import com.evvebex.oldad.AdManager;
import com.evvebex.oldad.AdType;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.listener.FadeClickListener;

/**
 * A house full-screen ad for a placement ("Home", "WinDialog", ...): the cached full-ad image over a
 * dark mask that takes every touch, and a close control that removes it and calls the callback
 * once. With no image it closes on its first act and still calls back. A tap on the image opens
 * the store link.
 */
public class AdActor extends Group implements ObjectCallback<Boolean> {
    protected final String action;
    protected final Label closeButton;
    private final TextureRegion region;
    private ObjectCallback callback;
    private boolean closed;

    public AdActor(String action) {
        this.action = action;
        region = AdImageLoader.getTexture(AdManager.FULL_AD, AdType.fullAd);
        setSize(GameUtils.stage.getWidth(), GameUtils.stage.getHeight());
        Image mask = GameUtils.createBackground();
        mask.setColor(0, 0, 0, 0.7f);
        addActor(mask);
        if (region != null) {
            Image image = new Image(region);
            // Fits in 90% of the width and 70% of the height, keeping its shape.
            float scale = Math.min(getWidth() * 0.9f / region.getRegionWidth(),
                    getHeight() * 0.7f / region.getRegionHeight());
            image.setSize(region.getRegionWidth() * scale, region.getRegionHeight() * scale);
            image.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            image.addListener(new FadeClickListener(new Callback() {
                @Override
                public void call() {
                    AdHelper.openStoreLink();
                }
            }));
            addActor(image);
        }
        closeButton = addButton("Close", getWidth() - 80, getHeight() - 60, new Callback() {
            @Override
            public void call() {
                close();
            }
        });
        // The Back key closes the ad, not the screen under it (it holds the keyboard, see setStage).
        addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode != Input.Keys.BACK && keycode != Input.Keys.ESCAPE)
                    return false;
                event.stop();
                close();
                return true;
            }
        });
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null)
            stage.setKeyboardFocus(this);
    }

    /**
     * A word centred at x, y that runs the callback when tapped; with no callback it is plain text.
     */
    protected Label addButton(String text, float x, float y, Callback callback) {
        Label label = GameUtils.createTextLabel();
        label.getStyle().fontColor = Color.WHITE;
        label.setText(text);
        label.setSize(label.getPrefWidth(), label.getPrefHeight());
        label.setPosition(x, y, Align.center);
        if (callback != null)
            label.addListener(new FadeClickListener(callback));
        addActor(label);
        return label;
    }

    /**
     * Called with this actor once it is closed.
     */
    public void setCallback(ObjectCallback callback) {
        this.callback = callback;
    }

    public boolean isLoaded() {
        return region != null;
    }

    public AdHandler getHandler() {
        return AdHelper.getInstance();
    }

    /**
     * The answer of getHandler().checkVideoReady: shows the ad if its image is there now, else
     * closes it.
     */
    @Override
    public void call(Boolean ready) {
        if (ready && isLoaded()) {
            GameUtils.stage.addActor(this);
        } else {
            close();
        }
    }

    public void close() {
        if (closed)
            return;
        closed = true;
        remove();
        if (callback != null)
            callback.call(this);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!isLoaded())
            close();
    }
}
