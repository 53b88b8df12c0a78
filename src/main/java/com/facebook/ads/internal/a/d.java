/*
 * Action of kind OPEN_LINK that opens the URL held in the "link" query parameter of its stored
 * URI. b() first passes context, id and data to the inherited a(...), then hands the parsed link
 * and id to g.a.
 */
package com.facebook.ads.internal.a;

import android.content.Context;
import android.net.Uri;

import com.facebook.ads.internal.util.g;

import java.util.Map;

public class d extends a
{
    private static final String a_4 = d.class.getSimpleName();
    private final Context b_3;
    private final String c;
    private final Uri d;
    private final Map<String, String> e;

    public d(Context context, String id, Uri uri, Map<String, String> data)
    {
      this.b_3 = context;
      this.c = id;
      this.d = uri;
      this.e = data;
    }

    @Override
    public com.facebook.ads.internal.util.b.a a()
    {
      return com.facebook.ads.internal.util.b.a.OPEN_LINK;
    }

    @Override
    public void b()
    {
      a(this.b_3, this.c, this.e);
      try
      {
        // Any exception from reading, parsing or opening the link is caught below, so b() returns
        // without throwing.
        g.a(this.b_3, Uri.parse(this.d.getQueryParameter("link")), this.c);
        return;
      }
      catch (Exception localException)
      {
        new StringBuilder("Failed to open link url: ").append(this.d.toString());
      }
    }
}
