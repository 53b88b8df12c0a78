/*
 * Shows a one-time rate request: a rate button on the background with a bar 40 above it. Clicking
 * the button records "Rated" in the save data and then calls AdHelper's rateApp.
 */
package com.lanrario.g.fp.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.adfacade.AdHelper;
import com.lanrario.g.fp.ui.SaveManager;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.FadeClickListener;
import p.sunmes.les.util.UiHelper;

final public class RatingDialog extends BaseDialog {
    public RatingDialog() {
        setup(3);

        setTitleImage("dialog/rateus.png");

        Image bar1 = UiHelper.createImage("dialog/rate-di.png");
        content.addActor(bar1);

        Image rateButton = UiHelper.createImage("dialog/rate-anniu.png");
        content.addActor(rateButton);
        rateButton.setPosition(background.getX() + background.getWidth() / 2,
                background.getY() + 100, Align.bottom);

        // Placed after the button so it can use the button's final position: centered on it and
        // starting 40 above its top.
        bar1.setPosition(rateButton.getX() + rateButton.getWidth() / 2, rateButton.getY() + rateButton.getHeight() + 40, Align.bottom);

        rateButton.addListener(new FadeClickListener(new Callback() {
            @Override
            public void call() {
                // Written on click, before rateApp, so every later open() finds the record and
                // leaves the dialog closed.
                SaveManager.getSaveData().setRecordMsg("Rated", "true");
                
                AdHelper.getInstance().rateApp();
            }
        }));
    }
    
    @Override
    public void open() {
    	// A missing record is the only case that opens; any stored value, not only "true", keeps
    	// the dialog shut.
    	if (SaveManager.getSaveData().getRecordMsg("Rated") == null) {
    		super.open();
    	}
    }
}
