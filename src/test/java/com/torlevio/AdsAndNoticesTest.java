/*
 * Robolectric tests of the ad and notice features: the popup ad screen, banner rotation on the
 * main screen, the popup timer, the event notice dialog and the install prompt. Each test runs the
 * app against the server from StandIns.server(), whose ad lists, notices and failing request names
 * a test may edit and must restore. State also carries across openMain calls, both through
 * PrefsStore on the one application object and through the shadow queues of started activities and
 * dialogs. That is why started drains intents and why tests compare against the latest dialog.
 */
package com.torlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevio.activity.PopupAdActivity;
import com.torlevio.activity.PreviewActivity;
import com.torlevio.dialog.EventNoticeDialog;
import com.torlevio.helper.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdsAndNoticesTest {
    /**
     * This is the data the install prompt's VIEW intent must carry.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.udid.payapp";
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test fetches the server again and starts with no event notices, so notice tests
        // add theirs before openMain.
        server = StandIns.server();
        server.parking.eventNotices.clear();
    }

    /** The main screen as the app opens it after a log-in of a fresh account (payId "" = no PayApp). */
    private PreviewActivity openMain(String payId) {
        // nanoTime in base 36 gives each call its own account; for example, 1000 becomes rs, which
        // makes the id adrs.
        final String id = "ad" + Long.toString(System.nanoTime(), 36);
        PrefsStore.setLoginId(app, id);
        // The account is created on the server before the screen starts, so its start-up calls
        // find it.
        PrefsStore.setLoginIdx(app, server.parking.addAccount(id, "pw1234", "주차장", "01012345678", "서울"));
        PrefsStore.setPayId(app, payId);
        // setup drives the activity through create, start and resume, so the screen is fully
        // started when this returns.
        return Robolectric.buildActivity(PreviewActivity.class, new Intent(app, PreviewActivity.class)).setup().get();
    }

    /** The next activity started with this action or class name, skipping others; null when none. */
    private Intent started(String actionOrClass) {
        // Each call takes intents off the queue, so intents skipped before a match are lost to
        // later calls.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (actionOrClass.equals(i.getAction()) || i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String minuteFromNow(int minutes) {
        // The fixed-width minute text sorts as strings in time order, which lets the tests compare
        // due times with compareTo; 60000L keeps the product in long arithmetic.
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.KOREA).format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /** Waits until the main screen shows its first banner (its start-up calls have been answered). */
    private static ImageView awaitBanner(PreviewActivity main) {
        final ImageView banner = main.findViewById(R.id.imgAD);
        // A BitmapDrawable in the banner is taken as the sign that a picture has arrived.
        StandIns.waitFor(() -> banner.getDrawable() instanceof BitmapDrawable);
        return banner;
    }

    /** The ad of ads.json whose placeholder picture this is (by pixels), or null. */
    private static String adOf(Bitmap shown) {
        for (String name : new String[] {"banner1", "banner2", "popup1", "event1"}) {
            // Pictures are matched by pixels with sameAs; a null bitmap, or one matching none of
            // the four files, gives null.
            if (shown != null && shown.sameAs(BitmapFactory.decodeFile("stubs/server/ads/" + name + ".png"))) {
                return name;
            }
        }
        return null;
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock and runs every task that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void popupAdShowsOneAdCountsDownAndClosesOnlyAtZero() {
        final PopupAdActivity popup = Robolectric.buildActivity(PopupAdActivity.class,
                new Intent(app, PopupAdActivity.class)).setup().get();
        final ImageButton picture = popup.findViewById(R.id.imgAD);
        final Button count = popup.findViewById(R.id.btnCount);
        // Both the picture and the countdown text arrive later, so the test waits for both.
        StandIns.waitFor(() -> picture.getBackground() instanceof BitmapDrawable && count.length() > 0);
        final String ad = adOf(((BitmapDrawable) picture.getBackground()).getBitmap());
        // Either of the two popup-type ads may be picked, so the later link check uses whichever
        // one was shown.
        assertTrue(ad, "popup1".equals(ad) || "event1".equals(ad));
        assertEquals("5", count.getText().toString());

        // One second of looper time moves the countdown from 5 to 4.
        idleFor(1);
        assertEquals("4", count.getText().toString());
        // During the countdown, neither the button nor Back may close the screen.
        count.performClick();
        popup.onBackPressed();
        assertFalse(popup.isFinishing());

        // A click on the picture opens the shown ad's link while the countdown goes on.
        picture.performClick();
        final Intent browser = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/" + ad, browser.getDataString());

        // Four more seconds bring the countdown to zero, and the button then shows the close-ad
        // label.
        idleFor(4);
        assertEquals("광고 닫기", count.getText().toString());
        // Back still does nothing at zero; only the button finishes the screen.
        popup.onBackPressed();
        assertFalse(popup.isFinishing());
        count.performClick();
        assertTrue(popup.isFinishing());
    }

    private void popupCloses() {
        final PopupAdActivity popup = Robolectric.buildActivity(PopupAdActivity.class,
                new Intent(app, PopupAdActivity.class)).setup().get();
        StandIns.waitFor(popup::isFinishing);
    }

    @Test
    public void popupAdClosesWhenNoAdCanBeShown() {
        // These are the request names the server makes fail while they are in server.failing.
        final List<String> failing = List.of("Advertisement", "popup1.png", "event1.png");
        try {
            server.failing.add("Advertisement");
            popupCloses();
            // Next, the list loads, but both popup pictures fail.
            server.failing.addAll(failing);
            server.failing.remove("Advertisement");
            popupCloses();
            server.failing.removeAll(failing);
            // Last, every request works, but the list for this key holds only one type-1 entry
            // named popup2, and the screen must still close.
            server.ads.lists.put("주차 단속", "[{\"title\": \"팝업 2\", \"type\": \"1\", \"enabled\": \"true\", "
                    + "\"linkUrl\": \"https%3A%2F%2Fexample.com%2Fpopup2\", \"time\": \"5\", \"weight\": \"1\"}]");
            popupCloses();
        } finally {
            // Restoring here means later tests see the default lists and no failing requests, even
            // if an assertion failed.
            server.failing.removeAll(failing);
            server.ads.lists.clear();
        }
    }

    @Test
    public void bannerShowsEnabledBannersInTurnAndOpensTheShownLink() throws InterruptedException {
        final ImageView banner = awaitBanner(openMain(""));
        final String first = adOf(((BitmapDrawable) banner.getDrawable()).getBitmap());
        assertTrue(first, "banner1".equals(first) || "banner2".equals(first));
        banner.performClick();
        assertEquals("https://example.com/" + first, started(Intent.ACTION_VIEW).getDataString());

        // The rotation runs on a java.util.Timer (a real thread, period 10 s), so this waits in real time.
        final String second = first.equals("banner1") ? "banner2" : "banner1";
        // A 15-second bound leaves room for one 10-second period; on timeout the loop just ends,
        // and the link assertion below fails.
        final long end = System.currentTimeMillis() + 15000;
        while (!second.equals(adOf(((BitmapDrawable) banner.getDrawable()).getBitmap())) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            // Idling lets the main looper run the work that changes the banner.
            shadowOf(Looper.getMainLooper()).idle();
        }
        banner.performClick();
        assertEquals("https://example.com/" + second, started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void popupTimerStartsPopupAdOnceDueThenWaitsThreeHours() {
        openMain("");
        // The list of the main screen holds an enabled type-1 ad: 10 ms later the timer keeps now + 1 min.
        StandIns.waitFor(() -> {
            // Looper time moves in 10 ms steps until the due time has been stored.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return !PrefsStore.getPopupAdTime(app).isEmpty();
        });
        final String due = PrefsStore.getPopupAdTime(app);
        // The stored minute must lie between now and one minute ahead.
        assertTrue(due, due.compareTo(minuteFromNow(0)) >= 0 && due.compareTo(minuteFromNow(1)) <= 0);
        assertEquals(null, started(PopupAdActivity.class.getName()));

        // The timer checks the wall clock, which does not move with the looper: the due minute is moved back instead.
        PrefsStore.setPopupAdTime(app, minuteFromNow(-1));
        // A minute of looper time gives the timer a chance to see the past due minute.
        idleFor(60);
        assertTrue(started(PopupAdActivity.class.getName()) != null);
        // The next due minute is pushed at least 179 minutes ahead, which is three hours less one
        // minute of slack.
        assertTrue(PrefsStore.getPopupAdTime(app).compareTo(minuteFromNow(179)) >= 0);
        idleFor(60);
        assertEquals(null, started(PopupAdActivity.class.getName()));
    }

    @Test
    public void noticesShowOnFirstStartOfTheDayUntilSuppressed() {
        final String page1 = server.baseUrl() + "notices/1", page2 = server.baseUrl() + "notices/2";
        server.parking.eventNotices.put("요금 안내", page1);
        server.parking.eventNotices.put("휴무 안내", page2);
        openMain("");
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EventNoticeDialog);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final RecyclerView titles = dialog.findViewById(R.id.rvNoticeTitle);
        final WebView page = dialog.findViewById(R.id.wvNotice);
        // The first notice's page is loaded without any click.
        StandIns.waitFor(() -> titles.getChildCount() == 2);
        assertEquals("요금 안내", ((TextView) titles.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("휴무 안내", ((TextView) titles.getChildAt(1).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(page1, shadowOf(page).getLastLoadedUrl());
        // Clicking the second title loads its page into the same WebView.
        titles.getChildAt(1).performClick();
        assertEquals(page2, shadowOf(page).getLastLoadedUrl());

        ((CheckBox) dialog.findViewById(R.id.cbNotice)).setChecked(true);
        // Closing with the box checked stores today's date, which suppresses the dialog for the
        // rest of the day.
        dialog.findViewById(R.id.btnAlarmClose).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(today(), PrefsStore.getEventNotice(app));

        // Waiting for the banner makes sure the second screen's start-up calls were answered
        // before checking that no newer dialog appeared.
        awaitBanner(openMain(""));
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void noDialogWithoutNoticesAndCloseWithoutTheBoxKeepsThemForLater() {
        openMain("");
        // A log line under this tag marks that the notice request has finished, so the absence of
        // the dialog is meaningful.
        StandIns.waitFor(() -> !ShadowLog.getLogsForTag("공지사항").isEmpty());
        assertFalse(ShadowDialog.getLatestDialog() instanceof EventNoticeDialog);

        server.parking.eventNotices.put("요금 안내", server.baseUrl() + "notices/1");
        openMain("");
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EventNoticeDialog);
        // Closing without the box leaves the stored date empty, so the notices show again on the
        // next start.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlarmClose).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", PrefsStore.getEventNotice(app));
    }

    @Test
    public void suppressedDayPromptsPayAppInstallAndOpensTheStore() {
        // With today's notices suppressed, a seller id set and the app not installed, the screen
        // shows the install prompt.
        PrefsStore.setEventNotice(app, today());
        openMain("seller01");
        final AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("페이앱 설치안내", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page through a VIEW intent.
        assertEquals(STORE, started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void noInstallPromptWithoutPayAppIdOrWithPayAppInstalled() {
        PrefsStore.setEventNotice(app, today());
        awaitBanner(openMain(""));
        final PackageInfo payApp = new PackageInfo();
        payApp.packageName = "com.udid.payapp";
        // Once the package is installed, a seller id gives no prompt either, so no alert dialog is
        // seen at all in this test.
        shadowOf(app.getPackageManager()).installPackage(payApp);
        awaitBanner(openMain("seller01"));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
