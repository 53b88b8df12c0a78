package com.facebook.ads.internal.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Facebook Audience Network's ad-click action base class. The click report that
 * the network would send is only logged here.
 */
public abstract class a {
    public abstract com.facebook.ads.internal.util.b.a a();

    public abstract void b();

    protected void a(Context context, String id, Map<String, String> data) {
        Log.d("AdAction", a() + " " + id + " " + data);
    }
}
