package android.support.v4.view;

import android.view.ViewConfiguration;

/**
 * Stand-in for the Android support library's ViewConfigurationCompat.
 */
public final class ViewConfigurationCompat {
    private ViewConfigurationCompat() {
    }

    public static boolean hasPermanentMenuKey(ViewConfiguration config) {
        return config.hasPermanentMenuKey();
    }
}
