package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's legacy AdListener (the SDK can't be had here).
 * Every callback is a no-op unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
