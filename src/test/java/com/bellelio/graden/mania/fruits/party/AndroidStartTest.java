/*
 * Robolectric tests that build the game activity on a simulated Android runtime and check the ad
 * layer it installs, plus asset file resolution, a link-opening action and screen metrics. The
 * setup mocks the libGDX application, builds the activity, installs its ads and takes the handler
 * from AdHelper. Ad work completes through the main looper, so tests call idle to run the queued
 * main-thread tasks before checking readiness; before the first idle the handler reports nothing
 * ready or available.
 */
package com.bellelio.graden.mania.fruits.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.evvebex.adfacade.AdHandler;
import com.evvebex.adfacade.AdHelper;
import com.facebook.ads.internal.a.d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import p.sunmes.les.loader.FileLoader;

@RunWith(RobolectricTestRunner.class)
public class AndroidStartTest {
    /**
     * A new activity and handler are built for each test by installAds.
     */
    private GameActivity activity;
    private AdHandler handler;

    @Before
    public void installAds() {
        // The game thread's postRunnable runs the callback at once.
        Gdx.app = mock(com.badlogic.gdx.Application.class);
        // Without this answer the mock would drop every posted runnable, and no callback routed
        // through the game thread would ever reach the test.
        doAnswer(inv -> {
            ((Runnable) inv.getArgument(0)).run();
            return null;
        }).when(Gdx.app).postRunnable(any());
        // get() returns the activity without driving its lifecycle, so only the explicit
        // installAds call wires the ads.
        activity = Robolectric.buildActivity(GameActivity.class).get();
        activity.installAds();
        // The tests rely on installAds having registered this handler as the AdHelper instance.
        handler = AdHelper.getInstance();
    }

    /**
     * Runs every task already queued on the main looper; this is the step that lets pending ad
     * loads and shows complete.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void handlerAnswersFromTheControllersAndNeverPays() {
        assertFalse(handler.isReady());
        assertFalse(handler.isAvailable());
        idle();
        assertTrue(handler.isReady());
        assertTrue(handler.isAvailable());
        // The slot starts as "none" rather than null, so a null afterwards proves the callback ran
        // and was handed null instead of never running.
        String[] bought = {"none"};
        handler.requestString("diamonds.1", s -> bought[0] = s);
        assertNull(bought[0]);
    }

    @Test
    public void interstitialShowsRunsTheCloseCallbackAndLoadsTheNext() {
        idle();
        boolean[] closed = {false};
        // The close callback does not run during playAction itself; it needs an idle, so the show
        // is completed through the main looper.
        handler.playAction(() -> closed[0] = true);
        assertFalse(closed[0]);
        idle();
        assertTrue(closed[0]);
        // Ready again after closing means the next interstitial was loaded once the shown one
        // closed.
        assertTrue(handler.isReady());
    }

    @Test
    public void rewardedVideoRewardsAndReloadsAfterClosing() {
        idle();
        // Slot 0 receives the checkVideoReady result and slot 1 the reward result; null in either
        // means that callback never ran.
        Boolean[] rewarded = {null, null};
        handler.setRewardCallback(r -> rewarded[1] = r);
        handler.checkVideoReady(r -> rewarded[0] = r);
        // Before idling, the rewarded ad is still unloaded even though checkVideoReady was called.
        assertFalse(activity.rewardedVideoController.rewardedAd.isLoaded());
        idle();
        assertEquals(Boolean.TRUE, rewarded[0]);
        assertEquals(Boolean.TRUE, rewarded[1]);
        // Loaded again after the reward means a fresh video was requested once the watched one
        // closed.
        assertTrue(activity.rewardedVideoController.rewardedAd.isLoaded());
        assertTrue(handler.isAvailable());
    }

    @Test
    public void gameFilesComeFromTheApkAssets() {
        Application app = RuntimeEnvironment.getApplication();
        // Real asset-backed files and an app type of Android let FileLoader choose the file type
        // as it would on a device.
        Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, false);
        when(Gdx.app.getType()).thenReturn(ApplicationType.Android);
        // This static flag stays set for any later test in the same JVM.
        FileLoader.useResourceDir = true;
        // Internal is the libGDX file type that reads from the APK's assets on Android.
        assertEquals(FileType.Internal, FileLoader.getFile("PAK/pack.png.atlas").type());
    }

    @Test
    public void openLinkActionOpensTheLinkParameter() {
        Application app = RuntimeEnvironment.getApplication();
        // The link arrives percent-encoded in the query; the assertions below expect the started
        // view intent to carry it decoded.
        new d(app, "ad1", Uri.parse("fbad://open?link=https%3A%2F%2Fexample.com%2Fpage"), new HashMap<>()).b();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/page", opened.getDataString());
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-mdpi")
    public void adHelperReadsScreenClassAndActionBarHeight() {
        // A helper built from the activity reads its values from this test's screen configuration.
        AdHelper helper = AdHelper.create(activity);
        assertEquals(3, helper.getScreenType());
        // The 56dp style height is capped at the 48dp stacked maximum.
        assertEquals(48, helper.getActionBarHeight());
    }
}
