/*
 * Declares the operations the game's ad layer exposes: readiness and visibility queries, playing
 * an ad with a completion callback, event logging, lifecycle forwarding, ad id lookup,
 * asynchronous readiness checks, string requests, and store or social actions. AdHelper holds one
 * implementation and routes its static helpers through it. It falls back to a stub until
 * setInstance installs another handler.
 */
package com.evvebex.adfacade;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.ObjectCallback;

public interface AdHandler {
	public abstract boolean isReady();

	public abstract void refresh();

	public abstract boolean isBannerShown();

	public abstract boolean isAdShowing();

	public abstract void playAction(Callback callback);

	public abstract boolean isAvailable();

	public abstract void logEvent(String event);

	public abstract void logEventWithId(String event, int id);

	public abstract void logEventWithCount(String event, int count);

	public abstract void logVideoEvent(String event);

	public abstract void resume();

	public abstract void pause();

	public abstract void destroy();

	public abstract boolean isAdEnabled();

	public abstract String[] getAdIds();

	public abstract void checkVideoReady(ObjectCallback<Boolean> callback);

	public abstract void checkInterstitialReady(ObjectCallback<Boolean> callback);

	public abstract void requestString(String s, ObjectCallback<String> callback);

	public abstract void showAchievements();

	public abstract void showLeaderboard();

	public abstract void rateApp();

	public abstract void onHomeEnter();

	public abstract void setRewardCallback(ObjectCallback<Boolean> callback);
}
