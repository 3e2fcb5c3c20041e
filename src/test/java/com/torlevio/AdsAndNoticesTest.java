package com.torlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageButton;

import com.torlevio.activity.PopupAdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdsAndNoticesTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIns.server();
    }

    /** The ad of ads.json whose placeholder picture this is (by pixels), or null. */
    private static String adOf(Bitmap shown) {
        for (String name : new String[] {"banner1", "banner2", "popup1", "event1"}) {
            if (shown != null && shown.sameAs(BitmapFactory.decodeFile("stubs/server/ads/" + name + ".png"))) {
                return name;
            }
        }
        return null;
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void popupAdShowsOneAdCountsDownAndClosesOnlyAtZero() {
        final PopupAdActivity popup = Robolectric.buildActivity(PopupAdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PopupAdActivity.class)).setup().get();
        final ImageButton picture = popup.findViewById(R.id.imgAD);
        final Button count = popup.findViewById(R.id.btnCount);
        StandIns.waitFor(() -> picture.getBackground() instanceof BitmapDrawable && count.length() > 0);
        final String ad = adOf(((BitmapDrawable) picture.getBackground()).getBitmap());
        assertTrue(ad, "popup1".equals(ad) || "event1".equals(ad));
        assertEquals("5", count.getText().toString());

        idleFor(1);
        assertEquals("4", count.getText().toString());
        count.performClick();
        popup.onBackPressed();
        assertFalse(popup.isFinishing());

        picture.performClick();
        final Intent browser = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/" + ad, browser.getDataString());

        idleFor(4);
        assertEquals("광고 닫기", count.getText().toString());
        popup.onBackPressed();
        assertFalse(popup.isFinishing());
        count.performClick();
        assertTrue(popup.isFinishing());
    }
}
