package com.evvebex.desktop;

import com.badlogic.gdx.Gdx;
import com.evvebex.adfacade.AdHandler;
import com.lanrario.g.fp.config.DiamondPack;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.manager.ConfigManager;

/**
 * Stand-in for the ad network, the in-app billing and the game services on the desktop start
 * (installed with AdHelper.setInstance). No network interstitial is ever ready; a rewarded video
 * "plays" at once and grants its reward; house ads are on; there is one product id per
 * DiamondPack row; a purchase (requestString) answers null, unpaid, unless a test's own call to
 * setPaid made it answer paid. Achievements, leaderboard and rating print what they would show.
 */
public class DesktopAdHandler implements AdHandler {
    private boolean paid;
    private ObjectCallback<Boolean> rewardCallback;

    /**
     * Only for a test: makes purchases go through.
     */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void refresh() {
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
    public void playAction(Callback callback) {
        if (callback != null)
            callback.call();
    }

    @Override
    public boolean isAvailable() {
        return true;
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
        Gdx.app.log("Analytics", event + " x" + count);
    }

    @Override
    public void logVideoEvent(String event) {
        Gdx.app.log("Analytics", "video " + event);
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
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
        String[] ids = new String[ConfigManager.getInstance().getConfigs(DiamondPack.class).size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = "diamonds." + (i + 1);
        return ids;
    }

    @Override
    public void checkVideoReady(ObjectCallback<Boolean> callback) {
        Gdx.app.log("Ads", "rewarded video played");
        callback.call(true);
        if (rewardCallback != null)
            rewardCallback.call(true);
    }

    @Override
    public void checkInterstitialReady(ObjectCallback<Boolean> callback) {
        callback.call(false);
    }

    @Override
    public void requestString(String s, ObjectCallback<String> callback) {
        Gdx.app.log("Billing", "purchase " + s + (paid ? " paid" : " refused: unpaid"));
        callback.call(paid ? s : null);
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
    }

    @Override
    public void setRewardCallback(ObjectCallback<Boolean> callback) {
        rewardCallback = callback;
    }
}
