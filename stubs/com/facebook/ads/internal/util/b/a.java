package com.facebook.ads.internal.util.b;

/**
 * Stand-in for the Facebook Audience Network's ad-action kinds; the game uses only OPEN_LINK.
 */
public enum a {
    OPEN_LINK
}
