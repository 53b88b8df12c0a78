package android.support.v4.content.res;

import android.content.res.Resources;

/**
 * Stand-in for the Android support library's ConfigurationHelper: the screen sizes in dp from the
 * current configuration.
 */
public final class ConfigurationHelper {
    private ConfigurationHelper() {
    }

    public static int getScreenWidthDp(Resources resources) {
        return resources.getConfiguration().screenWidthDp;
    }

    public static int getScreenHeightDp(Resources resources) {
        return resources.getConfiguration().screenHeightDp;
    }

    public static int getSmallestScreenWidthDp(Resources resources) {
        return resources.getConfiguration().smallestScreenWidthDp;
    }
}
