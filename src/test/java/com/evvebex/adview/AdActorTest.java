/*
 * Headless tests of the house ads: the delayed in-game ad and its close button, the exit prompt,
 * taps that open the store, and a preload that downloads only images not yet cached. One stage
 * with a stretched 720 by 1280 viewport and a mocked batch is shared by all tests and set as
 * GameUtils.stage, which is where the ad actors are looked up; tearDown clears it and resets the
 * AdHelper instance after each test. Time advances only through stage.act with fixed deltas, and
 * taps go through HeadlessGame so the actors' own listeners fire.
 */
package com.evvebex.adview;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.evvebex.adfacade.AdHandler;
import com.evvebex.adfacade.AdHelper;
import com.evvebex.ads.AdBanner;
import com.evvebex.oldad.AdConfig;
import com.evvebex.oldad.AdManager;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import p.sunmes.les.callback.Callback;
import com.lanrario.g.fruitparty.HeadlessGame;
import p.sunmes.les.loader.FileLoader;
import p.sunmes.les.util.GameUtils;

public class AdActorTest {
    /**
     * Shared by every test and by find; emptied after each test.
     */
    static Stage stage;

    @BeforeClass
    public static void setUp() throws Exception {
        HeadlessGame.start();
        FileLoader.useResourceDir = true;
        FileLoader.resourceDir = "resource";
        // Preloading once here runs before any test builds an AdActor or banner.
        AdManager.preload();
        // With a mocked batch nothing is drawn; the tests only act on the stage and never draw it.
        GameUtils.stage = stage = new Stage(new StretchViewport(720, 1280), mock(Batch.class));
    }

    @After
    public void tearDown() {
        // Resetting the instance keeps a mocked handler from one test out of the next.
        AdHelper.setInstance(null);
        stage.clear();
    }

    @Test
    public void inGameAdAfterDelayShowsTheHouseAdWhenEnabled() {
        AdHandler handler = mock(AdHandler.class);
        when(handler.isAdEnabled()).thenReturn(true);
        AdHelper.setInstance(handler);
        Callback done = mock(Callback.class);
        // With a 0.5 second delay the ad is still missing after 0.3 + 0.3 = 0.6 seconds of acts
        // and present after 0.7, so it appears on the act after the delay has passed.
        AdHelper.showAfterDelay(0.5f, "WinDialog", done);
        stage.act(0.3f);
        stage.act(0.3f);
        assertNull(find(AdActor.class));
        stage.act(0.1f);
        AdActor ad = find(AdActor.class);
        stage.act(0.1f);
        assertSame(stage, ad.getStage());
        // The done callback waits for the ad to be closed, not for it to appear.
        verify(done, never()).call();
        HeadlessGame.tap(ad.closeButton);
        assertNull(ad.getStage());
        verify(done).call();

        // With ads disabled the callback still runs once the delay passes, but no ad actor is
        // added.
        when(handler.isAdEnabled()).thenReturn(false);
        Callback skipped = mock(Callback.class);
        AdHelper.showAfterDelay(0.1f, "PauseDialog", skipped);
        for (int i = 0; i < 3; i++)
            stage.act(0.1f);
        verify(skipped).call();
        assertNull(find(AdActor.class));
    }

    @Test
    public void exitPromptQuitsOnConfirmAndGoesAwayOnCancel() {
        ExitAdActor prompt = AdHelper.createExitAd();
        stage.act(0.1f);
        // Gdx.app is swapped for a mock so exit() is only recorded and the headless app keeps
        // running; finally restores it even if verify fails.
        Application app = Gdx.app;
        Gdx.app = mock(Application.class);
        try {
            // The Quit label is found by its text; contentEquals is used because Label.getText
            // returns a StringBuilder.
            for (Actor child : prompt.getChildren())
                if (child instanceof Label && "Quit".contentEquals(((Label) child).getText()))
                    HeadlessGame.tap(child);
            verify(Gdx.app).exit();
        } finally {
            Gdx.app = app;
        }
        // The prompt is still on the stage after Quit because exit() was only recorded by the
        // mock.
        assertSame(stage, prompt.getStage());
        HeadlessGame.tap(prompt.closeButton);
        assertNull(prompt.getStage());
        AdHelper.createExitAd();
        // keyDown returns true when a listener handled the key; ESCAPE stands in for the back
        // button here.
        assertTrue("Back closes the prompt", stage.keyDown(Input.Keys.ESCAPE));
        assertNull(find(ExitAdActor.class));
    }

    @Test
    public void tapsOnAnIconAdAndOnTheFullAdsImageOpenTheStore() {
        Image icon = new AdBanner("Home").getCenterImage();
        stage.addActor(icon);
        HeadlessGame.tap(icon);
        // verify works on Gdx.net only because HeadlessGame.start leaves it as a Mockito mock.
        verify(Gdx.net).openURI(AdConfig.storeUrl);
        AdActor ad = new AdActor("Home");
        stage.addActor(ad);
        HeadlessGame.tap(icon); // the mask over it swallows the tap
        // times(2) counts the icon tap and this one; the masked icon tap in between adds nothing.
        HeadlessGame.tap(ad.getChildren().get(1));
        verify(Gdx.net, times(2)).openURI(AdConfig.storeUrl);
    }

    @Test
    public void preloadDownloadsOnlyAnImageThatIsNotCached() throws Exception {
        // The server answers every path with the bundled full-ad bytes, so whatever is downloaded
        // is a real image.
        final byte[] body = Gdx.files.local("resource/adimages/promo_full_1.jpg").readBytes();
        // A Vector because the server's handler thread appends while the test thread reads.
        final List<String> asked = new Vector<>();
        // Port 0 asks for any free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            AdConfig.imageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/adpics/";
            AdConfig.version = 2; // past the bundled full ad
            AdManager.preload();
            // Polls up to 100 times at 50 ms, about 5 seconds, until the ad_promo preference
            // reaches version 2, which marks the download as done.
            for (int i = 0; i < 100 && AdManager.getPreferences().getInteger("ad_promo") != 2; i++)
                Thread.sleep(50);
            // Exactly one request, for the version 2 image, and none for images already in the
            // cache.
            assertEquals(Arrays.asList("/adpics/promo_full_2.jpg"), asked);
            assertTrue(new AdActor("Home").isLoaded());
            AdManager.preload(); // a download would delete the file at once
            assertTrue(Gdx.files.absolute(Gdx.files.getLocalStoragePath() + "/.gamedata/promo_full_2.jpg").exists());
            // Still one request, so the second preload found the image cached and downloaded
            // nothing.
            assertEquals(1, asked.size());
        } finally {
            server.stop(0);
            // Restores the version other tests expect.
            AdConfig.version = 1;
        }
    }

    /**
     * Scans only the stage's top-level actors and returns the first of the given type, or null.
     */
    static AdActor find(Class<? extends AdActor> type) {
        for (Actor actor : stage.getActors())
            if (type.isInstance(actor))
                return (AdActor) actor;
        return null;
    }
}
