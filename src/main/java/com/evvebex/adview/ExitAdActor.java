package com.evvebex.adview;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Align;
import p.sunmes.les.callback.Callback;

/**
 * The exit prompt the menu's Back key opens: "Quit" leaves the game and "Stay" removes the prompt.
 * The full ad shows above them when it is cached; the prompt works without it.
 */
public class ExitAdActor extends AdActor {

    public ExitAdActor(String action) {
        super(action);
        addButton("Quit the game?", getWidth() / 2, 170, null);
        closeButton.setText("Stay");
        closeButton.setSize(closeButton.getPrefWidth(), closeButton.getPrefHeight());
        closeButton.setPosition(getWidth() / 2 + 120, 90, Align.center);
        addButton("Quit", getWidth() / 2 - 120, 90, new Callback() {
            @Override
            public void call() {
                Gdx.app.exit();
            }
        });
    }

    /**
     * Always shown, image or not.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }
}
