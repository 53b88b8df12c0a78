/*
 * Starts the game on Android and connects its ad facade to two platform ad controllers. installAds
 * builds an AdsController, which answers the interstitial checks, and a RewardedVideoController,
 * then registers a GameAdHandler through AdHelper before the game is initialized. The handler
 * moves loads and shows to the UI thread, and every answer to the game goes back through
 * Gdx.app.postRunnable. The activity's resume, pause and destroy forward to the rewarded
 * controller, which the handler can also drive. Analytics, billing and game-service calls are only
 * logged, and purchases answer null.
 */
package com.bellelio.graden.mania.fruits.party;

import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.evvebex.adfacade.AdHandler;
import com.evvebex.adfacade.AdHelper;
import com.lanrario.g.fp.config.DiamondPack;
import com.lanrario.g.fruitparty.MainScene;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.manager.ConfigManager;

/**
 * Android start: installs the ad handler backed by the two ad controllers, then runs the game.
 */
public class GameActivity extends AndroidApplication
{
    /**
     * Both controllers are set in installAds. The lifecycle methods below use them without a null
     * check, so installAds must stay in onCreate.
     */
    AdsController adsController;
    RewardedVideoController rewardedVideoController;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // installAds runs before initialize, so the handler is already registered when the game is
        // initialized.
        installAds();
        initialize(new MainScene(), new AndroidApplicationConfiguration());
    }

    /**
     * Creates both controllers (on the UI thread) and hands the game a handler backed by them.
     */
    final void installAds()
    {
        adsController = new AdsController(this);
        rewardedVideoController = new RewardedVideoController(this);
        AdHelper.setInstance(new GameAdHandler());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        rewardedVideoController.resume();
    }

    @Override
    protected void onPause()
    {
        // The rewarded controller pauses before the activity's own pause. onDestroy likewise
        // destroys it before super.onDestroy.
        rewardedVideoController.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        rewardedVideoController.destroy();
        super.onDestroy();
    }

    /**
     * The SDK listeners answer on the UI thread; game callbacks are posted back to the game thread.
     * No billing or game services here: a purchase answers null (unpaid) and game-service calls are
     * only logged.
     */
    final class GameAdHandler implements AdHandler
    {
        /**
         * This field is read each time the rewarded listener answers rather than captured, so a
         * callback set after checkVideoReady still hears that answer. While it is null, only the
         * direct caller hears.
         */
        private ObjectCallback<Boolean> rewardCallback;

        @Override
        public boolean isReady() {
            return adsController.isAdLoaded();
        }

        @Override
        public void refresh() {
            // Both controller loads run on the UI thread. refresh itself returns at once, before
            // either load starts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adsController.load();
                    rewardedVideoController.load();
                }
            });
        }

        @Override
        public boolean isBannerShown() {
            return false;
        }

        @Override
        public boolean isAdShowing() {
            return false;
        }

        @Override
        public void playAction(final Callback callback) {
            // Nothing is shown here; the call only replaces the close callback, and a null
            // callback clears it. The wrapper posts the call to the game thread.
            adsController.setCloseCallback(callback == null ? null : new Callback() {
                @Override
                public void call() {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            callback.call();
                        }
                    });
                }
            });
        }

        @Override
        public boolean isAvailable() {
            // This reports the rewarded controller, while isReady and checkInterstitialReady
            // report the AdsController.
            return rewardedVideoController.isLoaded();
        }

        @Override
        public void logEvent(String event) {
            Gdx.app.log("Analytics", event);
        }

        @Override
        public void logEventWithId(String event, int id) {
            Gdx.app.log("Analytics", event + " " + id);
        }

        @Override
        public void logEventWithCount(String event, int count) {
            // For example, logEventWithCount("coins", 3) logs "coins x3" under the Analytics tag.
            Gdx.app.log("Analytics", event + " x" + count);
        }

        @Override
        public void logVideoEvent(String event) {
            Gdx.app.log("Analytics", "video " + event);
        }

        @Override
        public void resume() {
            // These are the same forwards the activity makes in onResume, onPause and onDestroy,
            // so both paths reach one controller.
            rewardedVideoController.resume();
        }

        @Override
        public void pause() {
            rewardedVideoController.pause();
        }

        @Override
        public void destroy() {
            rewardedVideoController.destroy();
        }

        @Override
        public boolean isAdEnabled() {
            return true;
        }

        /**
         * "diamonds.N" for the DiamondPack with id N, in id order.
         */
        @Override
        public String[] getAdIds() {
            // The length is the number of DiamondPack configs, and each name comes from the index
            // alone. Three packs give diamonds.1, diamonds.2 and diamonds.3; no packs give an
            // empty array.
            String[] ids = new String[ConfigManager.getInstance().getConfigs(DiamondPack.class).size()];
            for (int i = 0; i < ids.length; i++)
                ids[i] = "diamonds." + (i + 1);
            return ids;
        }

        @Override
        public void checkVideoReady(final ObjectCallback<Boolean> callback) {
            // Every call replaces the controller's listener, so only the latest request is
            // answered. The listener is set before the show task is queued, so it is in place
            // before the task runs.
            rewardedVideoController.callback = new ObjectCallback<Boolean>() {
                @Override
                public void call(final Boolean rewarded) {
                    post(callback, rewarded);
                    if (rewardCallback != null)
                        post(rewardCallback, rewarded);
                }
            };
            runOnUiThread(new RewardedAdShowTask(rewardedVideoController));
        }

        @Override
        public void checkInterstitialReady(ObjectCallback<Boolean> callback) {
            // The loaded state is read now on the calling thread but delivered in a later frame
            // through post.
            post(callback, adsController.isAdLoaded());
        }

        @Override
        public void requestString(String s, ObjectCallback<String> callback) {
            Gdx.app.log("Billing", "purchase " + s + " refused: unpaid");
            // Every purchase request is answered with null.
            post(callback, null);
        }

        @Override
        public void showAchievements() {
            Gdx.app.log("GameServices", "achievements screen");
        }

        @Override
        public void showLeaderboard() {
            Gdx.app.log("GameServices", "leaderboard screen");
        }

        @Override
        public void rateApp() {
            Gdx.app.log("GameServices", "store page to rate this game");
        }

        @Override
        public void onHomeEnter() {
            Gdx.app.log("GameServices", "home screen entered");
        }

        @Override
        public void setRewardCallback(ObjectCallback<Boolean> callback) {
            rewardCallback = callback;
        }

        /**
         * The callback runs on the game thread in a later frame, never inside the calling method,
         * so callers must not expect the value on return.
         */
        private <T> void post(final ObjectCallback<T> callback, final T value) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    callback.call(value);
                }
            });
        }
    }
}
