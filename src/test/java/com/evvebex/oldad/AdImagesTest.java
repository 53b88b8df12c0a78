package com.evvebex.oldad;

import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.evvebex.ads.AdBanner;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.junit.BeforeClass;
import org.junit.Test;
import com.lanrario.g.fruitparty.HeadlessGame;
import p.sunmes.les.loader.FileLoader;

public class AdImagesTest {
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
        assertArrayEquals(Gdx.files.local("resource/adimages/icon1.png").readBytes(), cache.child("icon1.png").readBytes());
        assertTrue(AdImageLoader.isCached(AdManager.FULL_AD, AdType.fullAd));
        assertEquals(AdConfig.version, AdManager.getPreferences().getInteger("ad_icon1"));

        // Without icon2, icon3 moves up to the left slot and the right one stays empty.
        cache.child("icon2.png").delete();
        AdBanner banner = new AdBanner("Home");
        assertSame(AdImageLoader.getTexture("icon1", AdType.iconAd), region(banner.getCenterImage()));
        assertSame(AdImageLoader.getTexture("icon3", AdType.iconAd), region(banner.getLeftImage()));
        assertNull(banner.getRightImage());
    }

    @Test
    public void downloadsFromTheConfiguredAddress() throws Exception {
        final byte[] body = Gdx.files.local("resource/adimages/icon3.png").readBytes();
        final String[] asked = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            asked[0] = ex.getRequestURI().getPath();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            AdConfig.imageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/adpics/";
            AdManager.getPreferences().remove("ad_new");
            AdImageLoader.downloadAd("new.ad", "ad_new", 7, AdType.iconAd);
            for (int i = 0; i < 100 && AdManager.getPreferences().getInteger("ad_new") != 7; i++)
                Thread.sleep(50);
            assertEquals("/adpics/new_ad.png", asked[0]);
            assertEquals(7, AdManager.getPreferences().getInteger("ad_new"));
            assertArrayEquals(body, cache.child("new_ad.png").readBytes());
        } finally {
            server.stop(0);
        }
    }

    static Object region(Image image) {
        return ((TextureRegionDrawable) image.getDrawable()).getRegion();
    }
}
