/*
 * Checks that AdManager.preload copies the bundled ad images into a .gamedata cache under local
 * storage and records the config version in preferences, and that a banner fills its slots from
 * whichever icons are cached. setUp deletes the cache directory first so the copy starts from
 * empty.
 */
package com.evvebex.oldad;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.evvebex.ads.AdBanner;
import org.junit.BeforeClass;
import org.junit.Test;
import com.lanrario.g.fruitparty.HeadlessGame;
import p.sunmes.les.loader.FileLoader;

public class AdImagesTest {
    /**
     * The cache folder that preload fills and this test inspects.
     */
    static FileHandle cache;

    @BeforeClass
    public static void setUp() throws Exception {
        HeadlessGame.start();
        FileLoader.useResourceDir = true;
        FileLoader.resourceDir = "resource";
        cache = Gdx.files.absolute(Gdx.files.getLocalStoragePath() + "/.gamedata");
        cache.deleteDirectory();
    }

    @Test
    public void bundledImagesAreCopiedAndTheBannerTakesCachedIconsInOrder() {
        AdManager.preload();
        // The cached icon must match the bundled one byte for byte.
        assertArrayEquals(Gdx.files.local("resource/adimages/icon1.png").readBytes(), cache.child("icon1.png").readBytes());
        assertTrue(AdImageLoader.isCached(AdManager.FULL_AD, AdType.fullAd));
        // The preference for each copied image stores the config version it was copied for.
        assertEquals(AdConfig.version, AdManager.getPreferences().getInteger("ad_icon1"));

        // Without icon2, icon3 moves up to the left slot and the right one stays empty.
        cache.child("icon2.png").delete();
        AdBanner banner = new AdBanner("Home");
        // assertSame proves the banner reuses the loader's cached region rather than loading a new
        // texture.
        assertSame(AdImageLoader.getTexture("icon1", AdType.iconAd), region(banner.getCenterImage()));
        assertSame(AdImageLoader.getTexture("icon3", AdType.iconAd), region(banner.getLeftImage()));
        assertNull(banner.getRightImage());
    }

    /**
     * Assumes the image's drawable is a TextureRegionDrawable and returns its region for identity
     * checks.
     */
    static Object region(Image image) {
        return ((TextureRegionDrawable) image.getDrawable()).getRegion();
    }
}
