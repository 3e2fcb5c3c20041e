/*
 * Robolectric tests for InCarListActivity, the screen opened when an exit is saved for a plate
 * that has no entry on record. Each test logs a fresh account in through PrefsStore and saves
 * entries directly with ParkingClient against the StandInServer. It then builds the activity with
 * the same extras PreviewActivity sends for a 201 reply. The helpers drive the search list, the
 * plate-change dialog and the date and time pickers, then check that confirming starts
 * PreviewActivity for the right plate and finishes this screen. Because the app's calls complete
 * asynchronously, every check that depends on a reply goes through StandIns.waitFor.
 */
package com.torlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.torlevio.activity.InCarListActivity;
import com.torlevio.activity.PreviewActivity;
import com.torlevio.api.ParkingClient;
import com.torlevio.fcm.FCMService;
import com.torlevio.helper.AppUtils;
import com.torlevio.helper.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InCarListTest {
    /**
     * Entry times are formatted with this pattern so the text the screen shows in tvTime can be
     * compared as a string with what the test sent, for example two hours ago to the second.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private StandInServer server;
    /**
     * The account index returned by addAccount; every call below sends it, and so does the app
     * once it is stored in prefs.
     */
    private String loginIdx;

    /** A fresh account inside its trial, logged in (the app keeps loginIdx in prefs). */
    @Before
    public void setUp() {
        server = StandIns.server();
        // The id is "c" plus nanoTime in base 36, so each test gets a new account; a nanoTime of
        // 1000000 gives "clfls".
        loginIdx = server.parking.addAccount("c" + Long.toString(System.nanoTime(), 36), "pw1234", "주차장", "01012345678", "서울");
        // This must run before any activity is built, because the screens read loginIdx from prefs
        // when they call the server.
        PrefsStore.setLoginIdx(RuntimeEnvironment.getApplication(), loginIdx);
    }

    /** An entry or exit at the stand-in as the main screen sends it; returns the result code. */
    private String inOut(String plate, String time, String location) throws IOException {
        // The plate and the time each fill two parameters. Location "1" is used for entries and
        // "2" for exits, and execute() runs the call synchronously on the test thread.
        return ParkingClient.getParkingService().saveInOutData(loginIdx, plate, plate, time, time, "", location, "0")
                .execute().body().getResultCode();
    }

    /**
     * Asks for the payment state of a plate; the tests expect "300" once the screen has confirmed
     * an exit for it.
     */
    private String paymentCode(String plate) throws IOException {
        return ParkingClient.getParkingService().loadPayment(loginIdx, plate, "").execute().body().getResultCode();
    }

    /** The main screen's 201 reply: an exit with no entry, then InCarListActivity with PreviewActivity's extras. */
    private InCarListActivity exitWithNoEntry(String plate) throws IOException {
        // One timestamp serves both as the saved exit time and as the accessTime extra, so the
        // screen and the server hold the same exit time.
        final String now = AppUtils.getTodayDateTime();
        // The assertion fails at once if the plate already has an entry, which would put the
        // screen into a state the app does not open it in.
        assertEquals("201", inOut(plate, now, "2"));
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), InCarListActivity.class);
        intent.putExtra("direction", "2");
        intent.putExtra("carplate", plate);
        intent.putExtra("isRegistered", "false");
        intent.putExtra("accessTime", now);
        // setup() runs create, start and resume, so the views exist and the screen's first calls
        // have been sent.
        return Robolectric.buildActivity(InCarListActivity.class, intent).setup().get();
    }

    /** 검색, then the listed rows (laid out). */
    private static RecyclerView search(InCarListActivity a) {
        // The search panel becomes visible only after the list has arrived, so waiting on its
        // visibility also waits for the reply.
        a.findViewById(R.id.btnSearch).performClick();
        StandIns.waitFor(() -> a.findViewById(R.id.rlSearchView).getVisibility() == View.VISIBLE);
        final RecyclerView list = a.findViewById(R.id.rvSearch);
        // RecyclerView creates its row views only during layout, so measuring and laying it out at
        // a fixed 480x800 is what lets getChildCount and getChildAt see the rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits for the next screen the app starts and checks it is PreviewActivity for an unregistered exit of that plate. */
    private static Intent previewFor(String plate) {
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in this
        // one-element array instead of polling twice.
        final Intent[] next = new Intent[1];
        StandIns.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(PreviewActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("2", next[0].getStringExtra("direction"));
        assertEquals(plate, next[0].getStringExtra("carplate"));
        assertEquals("false", next[0].getStringExtra("isRegistered"));
        return next[0];
    }

    /** PreviewActivity opened with the app's intent: its clock runs with real time until the payment panel shows the plate. */
    private static PreviewActivity paymentPanelFor(Intent intent, String plate) {
        final PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        final View panel = p.findViewById(R.id.payment_layout);
        // The panel starts hidden, which proves that the clock path, and not the build itself, is
        // what shows it.
        assertNotEquals(View.VISIBLE, panel.getVisibility());
        StandIns.waitFor(() -> {
            // Each poll advances the paused main looper by 20 ms so the screen's delayed posts
            // run; without this the panel would never appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return panel.getVisibility() == View.VISIBLE;
        });
        assertEquals(plate, text(panel, R.id.payment_carNo));
        return p;
    }

    /** The change dialog: type the new plate and press 변경. */
    private static void changeTo(String plate) {
        // The latest dialog is the plate-change dialog that the click just before this call
        // opened.
        final Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ed_change_carno)).setText(plate);
        d.findViewById(R.id.popup_change_btn).performClick();
    }

    @Test
    public void exitMatchedToAnEntryFromTheList() throws IOException {
        // The car entered two hours ago, so the search list has exactly one car inside to match
        // this exit to.
        final String inside = LocalDateTime.now().minusHours(2).withNano(0).format(DATE);
        assertEquals("100", inOut("11가1111", inside, "1"));
        // A 50 discount named 반값 is added so the payment screen has something to pick later.
        assertEquals("000", ParkingClient.getParkingService().addDiscount(loginIdx, "반값", "50", "0").execute().body().getResultCode());
        final InCarListActivity a = exitWithNoEntry("22나2222");
        assertEquals("22나2222", text(a.getWindow().getDecorView(), R.id.tvCarNo));

        final RecyclerView list = search(a);
        assertEquals(1, list.getChildCount());
        assertEquals("11가1111", text(list.getChildAt(0), R.id.tvCarNo));
        // Picking the row takes that car's entry time, which tvTime then shows, and it hides the
        // list in favour of the confirm buttons.
        list.getChildAt(0).findViewById(R.id.llView).performClick();
        assertEquals(inside, text(a.getWindow().getDecorView(), R.id.tvTime));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlBtn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rlSearchView).getVisibility());

        a.findViewById(R.id.btnOk).performClick();
        // The preview is for the exit plate, not the listed entry plate, and the list screen
        // finishes once it has started.
        final Intent preview = previewFor("22나2222");
        assertTrue(a.isFinishing());
        final PreviewActivity p = paymentPanelFor(preview, "22나2222");
        // A discount picked there re-asks the fee of the plate on the payment panel.
        MainScreenTest.pickDiscount(p, "반값");
        assertEquals("반값", text(p.getWindow().getDecorView(), R.id.select_discount));
    }

    @Test
    public void entryTimeSetByHandAfterPlateCorrectedToNoCarInside() throws IOException {
        // No car is inside here, so after the plate is corrected the entry time can only be set by
        // hand.
        final InCarListActivity a = exitWithNoEntry("33다3333");
        a.findViewById(R.id.btnCarNoUpdate).performClick();
        changeTo("33다3334");
        StandIns.waitFor(() -> "정상적으로 변경되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.btnSetTime).performClick();
        final DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        final LocalDateTime in = LocalDateTime.now().minusDays(1).withHour(7).withMinute(5).withSecond(0).withNano(0);
        // DatePicker months are zero-based, so March is passed as 2.
        date.updateDate(in.getYear(), in.getMonthValue() - 1, in.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date opens a time picker next; the wait covers that hand-over.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        final TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> a.findViewById(R.id.rlBtn).getVisibility() == View.VISIBLE);
        // Yesterday at 07:05 appears as yesterday's date with 07:05:00, because the pickers set no
        // seconds.
        assertEquals(in.format(DATE), text(a.getWindow().getDecorView(), R.id.tvTime));

        a.findViewById(R.id.btnOk).performClick();
        previewFor("33다3334");
        // The corrected plate, not the original one, now has a payment state at the server.
        assertEquals("300", paymentCode("33다3334"));
    }

    @Test
    public void unreadPlateIsRefused() throws IOException {
        // The entry only puts a row in the list; the refusal comes from the exit plate 미인식 itself.
        assertEquals("100", inOut("99자9999", LocalDateTime.now().minusHours(1).withNano(0).format(DATE), "1"));
        final InCarListActivity a = exitWithNoEntry("미인식");
        search(a).getChildAt(0).findViewById(R.id.llView).performClick();
        a.findViewById(R.id.btnOk).performClick();
        assertEquals("미인식 차량은 결제하실 수 없습니다. 차량번호를 수정해주세요.", ShadowToast.getTextOfLatestToast());
        // No screen is started and this one stays open, so the refusal happens before any
        // navigation.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void plateOfAListedCarCorrected() throws IOException {
        final String inside = LocalDateTime.now().minusHours(1).withNano(0).format(DATE);
        assertEquals("100", inOut("44라4444", inside, "1"));
        final InCarListActivity a = exitWithNoEntry("55마5555");
        // A long click on a listed car opens the same plate-change dialog as the correction
        // button.
        search(a).getChildAt(0).findViewById(R.id.llView).performLongClick();
        changeTo("44라4445");
        StandIns.waitFor(() -> "정상적으로 변경되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("44라4445", text(a.getWindow().getDecorView(), R.id.tvCarNo));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlBtn).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void exitPlateCorrectedToACarInsideOpensPayment() throws IOException {
        // The car has been inside for three hours, so correcting the exit plate to it matches an
        // entry without using the list.
        assertEquals("100", inOut("66바6666", LocalDateTime.now().minusHours(3).withNano(0).format(DATE), "1"));
        final InCarListActivity a = exitWithNoEntry("66바6668");
        a.findViewById(R.id.btnCarNoUpdate).performClick();
        changeTo("66바6666");
        // Correcting to a plate that is inside goes straight to PreviewActivity, with no row pick
        // or OK press.
        previewFor("66바6666");
        assertTrue(a.isFinishing());
        assertEquals("300", paymentCode("66바6666"));
    }

    @Test
    public void httpErrorsShowTheServerToast() throws IOException {
        assertEquals("100", inOut("11가1112", LocalDateTime.now().minusHours(1).withNano(0).format(DATE), "1"));
        final InCarListActivity a = exitWithNoEntry("22나2223");
        // Each step of the flow is run while its own call fails, and the screen must stay open
        // throughout.
        StandIns.unreachable(() -> a.findViewById(R.id.btnSearch).performClick(), "GetInCarList.xml");
        StandIns.unreachable(() -> {
            a.findViewById(R.id.btnCarNoUpdate).performClick();
            changeTo("22나2224");
        }, "SetInOutDataChange.xml");
        search(a).getChildAt(0).findViewById(R.id.llView).performClick();
        // This failure is checked through a log under its tag rather than a toast, so it is set up
        // by hand. The finally block removes it so later presses reach the server again.
        server.failing.add("SetInOutDataSave.xml");
        try {
            a.findViewById(R.id.btnOk).performClick();
            StandIns.waitFor(() -> ShadowLog.getLogsForTag("SetInOutDataSave").stream().anyMatch(l -> l.msg.equals("서버에 접속할 수 없습니다.")));
        } finally {
            server.failing.remove("SetInOutDataSave.xml");
        }
        // With the save working again, the next OK press gets as far as the out-state change,
        // which is failed here.
        StandIns.unreachable(() -> a.findViewById(R.id.btnOk).performClick(), "SetOutCarStateChange.xml");
        assertFalse(a.isFinishing());
    }

    @Test
    public void cancelFinishesAndBackDoesNothing() throws IOException {
        final InCarListActivity a = exitWithNoEntry("77사7777");
        // Back is ignored on this screen; only the cancel button closes it.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btnCancel).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pushMessagesOpenTheirScreens() throws IOException {
        // A service is built so onMessageReceived can be called directly with a message built from
        // a map.
        final FCMService service = Robolectric.buildService(FCMService.class).create().get();
        final Map<String, String> data = new HashMap<>();
        data.put("noExistsEnteredCar", "true");
        data.put("direction", "2");
        data.put("carplate", "88아8888");
        data.put("isRegistered", "false");
        data.put("accessTime", AppUtils.getTodayDateTime());
        // With noExistsEnteredCar set to true, the push opens the list screen.
        service.onMessageReceived(new RemoteMessage(data));
        Intent next = shadowOf(service).getNextStartedActivity();
        assertEquals(InCarListActivity.class.getName(), next.getComponent().getClassName());
        // The start comes from a service rather than an activity, so the intent carries the
        // new-task flag.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        for (Map.Entry<String, String> e : data.entrySet()) {
            assertEquals(e.getValue(), next.getStringExtra(e.getKey()));
        }

        // With false and direction "1", the push goes to PreviewActivity, which announces the
        // entry in a toast when built.
        data.put("noExistsEnteredCar", "false");
        data.put("direction", "1");
        service.onMessageReceived(new RemoteMessage(data));
        next = shadowOf(service).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(data.size(), next.getExtras().size());
        assertEquals("1", next.getStringExtra("direction"));
        Robolectric.buildActivity(PreviewActivity.class, next).setup();
        assertTrue(ShadowToast.showedToast("88아8888 차량이 입차되었습니다."));

        assertEquals("100", inOut("88아8888", LocalDateTime.now().minusHours(1).withNano(0).format(DATE), "1"));
        // The exit is saved after an entry, so the server answers "200" rather than the 201 that
        // opens the list.
        assertEquals("200", inOut("88아8888", AppUtils.getTodayDateTime(), "2"));
        data.put("direction", "2");
        service.onMessageReceived(new RemoteMessage(data));
        // A direction "2" push now opens the payment panel for that plate.
        paymentPanelFor(shadowOf(service).getNextStartedActivity(), "88아8888");
    }
}
