/*
 * Wraps a single interstitial ad. The constructor creates it with the unit id from resources,
 * installs a listener and sends the first request. load() sends a request only when no ad is
 * loaded and none is in flight; the listener clears the in-flight flag on success or failure.
 * setCloseCallback stores a callback for the next close and, on the UI thread, shows the ad if it
 * is ready or requests one if not. After every close the listener asks for the next ad and then
 * runs the stored callback.
 */
package com.bellelio.graden.mania.fruits.party;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import p.sunmes.les.callback.Callback;

/**
 * Interstitial ad controller
 */
public final class AdsController
{
    /**
     * Follows the listener events: true after onAdLoaded, false after an open, a failure or a new
     * request. It is separate from interstitial.isLoaded().
     */
    private boolean adLoaded = false;
    private GameActivity activity;
    /**
     * Marks a request in flight so that repeated load() calls don't stack requests.
     */
    private boolean requesting = false;
    private String tag = "AdsController";
    private InterstitialAd interstitial;
    private Callback callback;


    public AdsController(GameActivity gameActivity)
    {
        this.activity = gameActivity;
        final AdsController dislike = this;

        interstitial = new InterstitialAd(gameActivity);
        interstitial.setAdUnitId(gameActivity.getString(R.string.admob_id));
        interstitial.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                // Asks for the next ad before running the callback, so loading starts while the
                // game reacts to the close.
                dislike.load();
                if(dislike.callback != null)
                {
                    callback.call();
                }
            }
            @Override
            public final void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Clearing the flag lets a later load() retry. Nothing in this class retries on
                // its own after a failure.
                requesting = false;
                adLoaded = false;
                System.out.println("onAdFailedToLoad");
            }

            @Override
            public final void onAdOpened() { adLoaded = false; }

            @Override
            public final void onAdLoaded() {
                adLoaded = true;
                requesting = false;
                System.out.println("onAdLoaded");
            }
        });
        load();
    }

    public final void setCloseCallback(Callback callback)
    {
        this.callback = callback;
        final AdsController adsController = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Showing or loading runs inside runOnUiThread, so the interstitial is only
                // touched on the UI thread.
                if (interstitial.isLoaded()) {
                    interstitial.show();
                    // Clears the in-flight flag so the load() called from onAdClosed is not
                    // blocked by it.
                    requesting = false;
                } else {
                    adsController.load();
                }
            }
        });
    }

    public final boolean isAdLoaded()
    {
        return adLoaded;
    }

    public final void load()
    {
        // Skips the request when an ad is already waiting or a request is pending. For example,
        // two quick calls before any response produce only one loadAd.
        if(!interstitial.isLoaded() && !requesting)
        {
            System.out.println("requestNewInterstitial");
            requesting = true;
            adLoaded = false;
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1").build();
            interstitial.loadAd(adRequest);
        }
    }

}
