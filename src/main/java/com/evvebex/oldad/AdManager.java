package com.evvebex.oldad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The house ads: the preferences that hold their flags and image versions, and the bundled images
 * (adimages/) copied into the cache at start.
 */
public final class AdManager {
	/**
	 * Icon ads in the order AdBanner fills its slots: centre, left, right.
	 */
	public static final String[] ICON_ADS = { "icon1", "icon2", "icon3" };

	/**
	 * The full-screen ad AdActor shows.
	 */
	public static final String FULL_AD = "promo";

	private static Preferences preferences;

	public static void initialize() {
		getPreferences();
	}

	/**
	 * Opened on first use, so the ad flags can be read before initialize runs.
	 */
	public static Preferences getPreferences() {
		if (preferences == null) {
			preferences = Gdx.app.getPreferences("adprefs");
		}
		return preferences;
	}

	/**
	 * Each copy records its version under "ad_" plus the ad name. An image still not cached after
	 * the copy (none is bundled for it) is downloaded, recording its version under the same key.
	 */
	public static void preload() {
		for (String name : ICON_ADS) {
			AdImageLoader.copyFromAssets(name, "ad_" + name, AdConfig.version, AdType.iconAd);
			if (!AdImageLoader.isCached(name, AdType.iconAd))
				AdImageLoader.downloadAd(name, "ad_" + name, AdConfig.version, AdType.iconAd);
		}
		AdImageLoader.copyFromAssets(FULL_AD, "ad_" + FULL_AD, AdConfig.version, AdType.fullAd);
		if (!AdImageLoader.isCached(FULL_AD, AdType.fullAd))
			AdImageLoader.downloadAd(FULL_AD, "ad_" + FULL_AD, AdConfig.version, AdType.fullAd);
	}
}
