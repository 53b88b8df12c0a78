package com.facebook.ads.internal.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Facebook Audience Network's link opener: starts an ACTION_VIEW intent for the URI.
 */
public class g {
    public static void a(Context context, Uri uri, String id) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
