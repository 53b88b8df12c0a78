package com.evvebex.oldad;

/**
 * Settings of the house ads.
 */
public final class AdConfig {
	/**
	 * Version of the full-ad image, part of its file name.
	 */
	public static int version = 1;

	/**
	 * Opened by the "More" icon.
	 */
	public static String storeUrl = "https://play.google.com/store/apps";

	/**
	 * Folder AdImageLoader downloads ad images from; a test points it at this machine.
	 */
	public static String imageUrl = "http://api1.adhost.example/adpics/";

	/**
	 * None is set, so nobody hears the house ads.
	 */
	public static AdEventHandler eventHandler;
}
