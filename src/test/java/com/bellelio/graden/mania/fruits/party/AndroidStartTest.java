package com.bellelio.graden.mania.fruits.party;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.facebook.ads.internal.a.d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AndroidStartTest {
    @Test
    public void openLinkActionOpensTheLinkParameter() {
        Application app = RuntimeEnvironment.getApplication();
        new d(app, "ad1", Uri.parse("fbad://open?link=https%3A%2F%2Fexample.com%2Fpage"), new HashMap<>()).b();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/page", opened.getDataString());
    }
}
