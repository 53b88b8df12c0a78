/*
 * Owns the rewarded video ad and is its own listener. The constructor initializes the ads SDK,
 * gets the shared rewarded instance and starts the first load. load() uses the same guard as the
 * interstitial: it requests only when nothing is loaded and no request is pending.
 * RewardedAdShowTask reads rewardedAd and loading directly, which is why they are package-private.
 * The callback is called only with true, and only when a reward is earned. pause, resume and
 * destroy pass the activity's lifecycle on to the ad.
 */
package com.bellelio.graden.mania.fruits.party;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import p.sunmes.les.callback.ObjectCallback;

/**
 * RewardedVideoController
 */
public final class RewardedVideoController implements RewardedVideoAdListener {

    GameActivity activity;
    RewardedVideoAd rewardedAd;
    /**
     * Set true when an ad arrives and false when a new request starts. A failed load leaves it
     * unchanged.
     */
    private boolean loaded=false;
    /**
     * Package-private so other classes in the package can assign it. It is only called from
     * onRewarded.
     */
    ObjectCallback<Boolean> callback;
    /**
     * In-flight flag. The load callback and the failure callback both clear it, and so does
     * RewardedAdShowTask after show().
     */
    boolean loading=false;

    public RewardedVideoController(GameActivity gameActivity)
    {
        this.activity = gameActivity;

        MobileAds.initialize(gameActivity, "YOUR_ADMOB_APP_ID");
        rewardedAd = MobileAds.getRewardedVideoAdInstance(gameActivity);
        rewardedAd.setRewardedVideoAdListener(this);

        load();
    }

    public final boolean isLoaded()
    {
        return loaded;
    }

    public final void load()
    {
        // The guard means a call made while a video is loaded or a request is pending does
        // nothing.
        if (!rewardedAd.isLoaded() && !loading) {
            System.out.println("Gads:loadRewardedVideoAd a new");
            loading=true;
            loaded=false;
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_2").build();
            rewardedAd.loadAd(activity.getString(R.string.admob_vedio_id), adRequest);
        }
    }

    public final void destroy(){
        rewardedAd.destroy(activity);
    }

    public final void resume(){
        rewardedAd.resume(activity);
    }

    public final void pause(){
        rewardedAd.pause(activity);
    }

    @Override
    public final void onRewardedVideoAdLoaded() {
        System.out.println("onRewardedVideoAdLoaded");
        loading = false;
        loaded = true;
    }

    @Override
    public final void onRewardedVideoAdOpened() {

    }

    @Override
    public final void onRewardedVideoStarted() {

    }

    @Override
    public final void onRewardedVideoAdClosed() {
        final RewardedVideoController controller = this;
        // The next video is requested on the UI thread as soon as the current one closes.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                controller.load();
            }
        });
    }

    @Override
    public final void onRewarded(RewardItem rewardItem) {
        // A video closed before the reward is earned never reaches here, so the callback never
        // receives false from this class.
        if(callback != null)
            callback.call(true);
    }

    @Override
    public final void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public final void onRewardedVideoAdFailedToLoad(int i) {
        System.out.println("onRewardedVideoAdFailedToLoad error code :"+i);
        // Clears only the pending flag, so a later load() may retry.
        loading = false;
    }
}
