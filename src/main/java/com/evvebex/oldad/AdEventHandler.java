package com.evvebex.oldad;

/**
 * Hears a house full ad open and close, for example to pause the game around it.
 */
public interface AdEventHandler {
	public abstract void onAdOpened();

	public abstract void onAdClosed();
}
