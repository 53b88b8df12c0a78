package com.evvebex.oldad;

/**
 * Kind of a house ad image: a full-screen .jpg or an icon .png (see AdImageLoader.fileNameFor).
 */
public enum AdType {
	fullAd, iconAd
}
