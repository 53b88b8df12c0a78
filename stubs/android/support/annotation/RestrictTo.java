package android.support.annotation;

/**
 * Stand-in for the Android support library's RestrictTo marker, used bare by AdHelper.
 */
public @interface RestrictTo {
}
