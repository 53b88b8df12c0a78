package android.support.v7.a;

/**
 * Stand-in for the Android support library's appcompat styleable table: the ActionBar attribute
 * array (a) and the index of its height (l), from the resources aapt builds out of res/.
 */
public final class a {
    public static final int[] a = com.facebook.ads.R.styleable.ActionBar;
    public static final int l = com.facebook.ads.R.styleable.ActionBar_height;

    private a() {
    }
}
