package com.evvebex.ads;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.evvebex.adfacade.AdHelper;
import com.evvebex.oldad.AdImageLoader;
import com.evvebex.oldad.AdManager;
import com.evvebex.oldad.AdType;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.FadeClickListener;

/**
 * Up to three house icon ads, made from the icons in the cache. The slots fill in order, centre,
 * left, right, so a right icon always has a left one beside it. A slot with no icon gives null.
 * Callers place and add the images themselves. A tap on an icon opens the store link.
 */
public class AdBanner {
    private final Image[] images = new Image[3];

    /**
     * Every place gets the same icons.
     */
    public AdBanner(String place) {
        int count = 0;
        for (int i = 0; i < AdManager.ICON_ADS.length && count < images.length; i++) {
            TextureRegion region = AdImageLoader.getTexture(AdManager.ICON_ADS[i], AdType.iconAd);
            if (region != null) {
                images[count] = new Image(region);
                images[count++].addListener(new FadeClickListener(new Callback() {
                    @Override
                    public void call() {
                        AdHelper.openStoreLink();
                    }
                }));
            }
        }
    }

    public Image getCenterImage() {
        return images[0];
    }

    public Image getLeftImage() {
        return images[1];
    }

    public Image getRightImage() {
        return images[2];
    }
}
