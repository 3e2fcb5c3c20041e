/*
 * Drives the main parking screen under Robolectric against the server from StandIns, reached
 * through ParkingClient, and checks entries, exits, fees, discounts, payments, printed slips,
 * plate corrections, search, speech input and navigation. setUp gives every test a fresh account
 * with fixed billing rules, and open builds PreviewActivity and waits until its start-up loads
 * have landed. The helpers apply, exit, pickDiscount and payWith press the screen's buttons and
 * wait on visible results. After each step the tests read back sounds, printed slips, started
 * activities, and the messages and payments the server received. tearDown resets static
 * application state, and the one test that makes requests fail removes those names in a finally
 * block.
 */
package com.torlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevio.activity.InCarListActivity;
import com.torlevio.activity.PreviewActivity;
import com.torlevio.activity.SettingActivity;
import com.torlevio.api.ParkingClient;
import com.torlevio.api.service.ParkingService;
import com.torlevio.custom.MyApplication;
import com.torlevio.dialog.SearchCarDialog;
import com.torlevio.helper.PrefsStore;

import device.printer.connection.Connector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import standin.SituationStandIn;
import standin.StandInServer;

/** The main screen's typed entry and exit, fees, discounts, payment, tickets, plate fixes, search and speech. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Sixteen copies of one character plus a newline; printed slip bodies are checked to be framed
     * by this rule.
     */
    private static final String LINE = "\u3161".repeat(16) + "\n";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The create listener set in setUp appends every MediaPlayer the screen makes, so the last
     * entry is the latest sound.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();
    /**
     * One shared object whose parking and situation parts are read directly to see what the screen
     * saved or sent.
     */
    private StandInServer server;
    private ParkingService parking;
    /**
     * The account index returned by addAccount; every request and every server lookup in the tests
     * passes it.
     */
    private String idx;
    /**
     * Set by open, or directly in the error test, and read by text, shown and the other helpers.
     */
    private PreviewActivity main;

    @Before
    public void setUp() throws Exception {
        // The server is shared across tests, so event notices left by earlier tests are cleared
        // before the screen loads them.
        server = StandIns.server();
        server.parking.eventNotices.clear();
        parking = ParkingClient.getParkingService();
        // Eight random UUID characters after "ms" keep each test's account apart on the shared
        // server.
        final String id = "ms" + UUID.randomUUID().toString().substring(0, 8);
        idx = server.parking.addAccount(id, "pw1234", "주차장", "01012345678", "서울");
        // The screen reads the login id and index at start-up; an empty pay id is stored alongside
        // them.
        PrefsStore.setLoginId(app, id);
        PrefsStore.setLoginIdx(app, idx);
        PrefsStore.setPayId(app, "");
        // The title and the two GPS values saved here reappear in the entry message that
        // typedEntry checks.
        parking.saveTitle(idx, "토를레비오").execute();
        parking.saveGpsValue(idx, "126.97", "37.56").execute();
        parking.insertReceipt(idx, "토를레비오 주차장", "서울시 중구 1", "02-123-4567", "감사합니다").execute();
        // 30 minutes free, then 1000원 for each 10 minutes or part, at most 20000원.
        parking.saveBilling(idx, "30", "0", "10", "1000", "20000").execute();
        // Empty media info for every source lets MediaPlayer run, and the listener records each
        // player so lastSound can read its resource id.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        // Connector keeps printed output statically, so it is emptied and each test counts only
        // its own slips.
        Connector.clearPrinted();
    }

    @After
    public void tearDown() {
        // MyApplication's static state outlives the activity, so mode goes back to 0 and the
        // connector is nulled; a printer connected in one test then does not carry into the next.
        MyApplication.setMode(0);
        ReflectionHelpers.setStaticField(MyApplication.class, "connector", null);
    }

    /** The main screen as the app opens it after a log-in, once its start-up replies have arrived. */
    private PreviewActivity open() {
        // setup() runs create, start and resume, but the replies arrive asynchronously. The wait
        // covers billing info, a non-empty discount list and a shown title, which later assertions
        // rely on.
        main = Robolectric.buildActivity(PreviewActivity.class, new Intent(app, PreviewActivity.class)).setup().get();
        StandIns.waitFor(() -> ReflectionHelpers.getField(main, "billingInfo") != null
                && !((List<?>) ReflectionHelpers.getField(main, "discounts")).isEmpty() && text(R.id.tv_title).length() > 0);
        return main;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Presses the alert's positive button (its click reaches the listener through the main looper). */
    private static void confirm(AlertDialog alert) {
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Without idling, the click's message would stay queued and the listener would not yet
        // have run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(int millis) {
        // Advances the main looper's clock and runs delayed work that falls due; idle(100), for
        // example, runs anything posted up to 100 ms ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Types the plate and presses 입차 or 출차; returns once the save has been answered. */
    private void apply(String plate, int button) {
        ((EditText) main.findViewById(R.id.ed_insert_carno)).setText(plate);
        main.findViewById(button).performClick();
        // Runs work the click posted shortly after. The wait then treats 입차 becoming enabled again
        // as the sign that the save reply was handled, for either button.
        idle(100);
        StandIns.waitFor(() -> main.findViewById(R.id.btn_apply_in).isEnabled());
    }

    /** Exits the car by typed plate and waits for the payment panel. */
    private void exit(String plate) {
        apply(plate, R.id.btn_apply_out);
        // Matching the plate keeps the wait from accepting a panel that still shows an earlier
        // car, since some tests exit several cars in a row.
        StandIns.waitFor(() -> shown(R.id.payment_layout) && plate.equals(text(R.id.payment_carNo)));
    }

    /** A car that came in the given minutes ago (as an earlier entry left it on the server). */
    private LocalDateTime enteredAgo(String plate, int minutes) throws Exception {
        // Milliseconds are cut to whole seconds so the formatted string parses back to exactly the
        // entry time; 95 minutes gives a time 5700 seconds before now with no fraction.
        final Date in = new Date((System.currentTimeMillis() / 1000 - minutes * 60L) * 1000);
        // Formatted in the default time zone, giving the same local time the screen shows and
        // korean() formats.
        final String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(in);
        // The same time goes into two fields, and the server must answer "100" for the entry to
        // count as made.
        assertEquals("100", parking.saveInOutData(idx, plate, plate, at, at, "", "1", "0").execute().body().getResultCode());
        // Replacing the space with T puts "yyyy-MM-dd HH:mm:ss" into the ISO form
        // LocalDateTime.parse expects.
        return LocalDateTime.parse(at.replace(' ', 'T'));
    }

    private void addDiscount(String name, String value, String type) throws Exception {
        // The kind is passed through as given. Tests use "0" with 50 (halves 7000 to 3500), "1"
        // with 2000 (7000 to 5000) and "2" with 500.
        assertEquals("000", parking.addDiscount(idx, name, value, type).execute().body().getResultCode());
    }

    /** Opens the discount list and picks the entry with that name (one that changes the fee). */
    static void pickDiscount(PreviewActivity main, String name) {
        // The fee text before the pick is kept so the wait at the end can tell when a new fee is
        // shown.
        final TextView total = main.findViewById(R.id.total_price);
        final String fee = total.getText().toString();
        main.findViewById(R.id.btn_addDiscount).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.discount_layout).getVisibility());
        final ListView list = main.findViewById(R.id.discountList);
        // The loop has no bound of its own, so the name must be in the adapter.
        int at = 0;
        while (!name.equals(list.getAdapter().getItem(at))) {
            at++;
        }
        shadowOf(list).performItemClick(at);
        // The helper waits on a change, so a discount that leaves the fee as it was would never
        // return.
        StandIns.waitFor(() -> !total.getText().toString().equals(fee));
    }

    private int lastSound() {
        // Reads the last recorded player; with no sound played yet, get(-1) throws.
        return sounds.get(sounds.size() - 1).getSourceResId();
    }

    /** The first message to that car the situation server got after its first `sent` ones. */
    private SituationStandIn.Message messageTo(String carNo, int sent) {
        // The list is live, so the wait sees messages the server receives later.
        final List<SituationStandIn.Message> all = server.situation.messages;
        // Only messages after index sent are searched, which keeps an earlier message to the same
        // car from matching.
        StandIns.waitFor(() -> all.subList(sent, all.size()).stream().anyMatch(m -> carNo.equals(m.receiveCarNo())));
        return all.subList(sent, all.size()).stream().filter(m -> carNo.equals(m.receiveCarNo())).findFirst().get();
    }

    /** The next activity the screen started with that class, skipping others; null when none. */
    private Intent started(Class<?> activity) {
        // Each call removes intents from the queue, so a later call sees only what was started
        // after the one returned. Intents without a component are passed over.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private static String korean(LocalDateTime t, String pattern) {
        // Locale.KOREAN makes "a" print 오전 or 오후, as the screen and slips show; "yyyy-MM-dd a
        // h:mm" gives a 12-hour time with that marker.
        return DateTimeFormatter.ofPattern(pattern, Locale.KOREAN).format(t);
    }

    @Test
    public void typedEntryShowsCarSendsMessageAndEnablesTicket() {
        open();
        // Counted before the entry so messageTo looks only at messages this entry caused.
        final int sent = server.situation.messages.size();
        apply("12가3456", R.id.btn_apply_in);
        assertEquals("12가3456", text(R.id.tv_in_carNo));
        // The entry time is now, so only its format can be checked.
        assertTrue(text(R.id.tv_in_date), text(R.id.tv_in_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("입차 성공", ShadowToast.getTextOfLatestToast());
        assertEquals(R.raw.incar, lastSound());
        // The message carries the plate as receiver, the entry text, the title and the GPS values
        // saved in setUp.
        assertEquals(new SituationStandIn.Message("12가3456", "12가3456 차량이 입차 되었습니다.", "토를레비오", "126.97", "37.56"), messageTo("12가3456", sent));
        assertTrue(main.findViewById(R.id.btn_print_receipt).isEnabled());
    }

    @Test
    public void typedExitShowsTheStayAndTheFeeOfTheRules() throws Exception {
        // 95 minutes ago shows as 1 hour 35 minutes of stay, and the rule's 30 free minutes show
        // as base time.
        final LocalDateTime in = enteredAgo("12가3456", 95);
        open();
        exit("12가3456");
        assertEquals(R.raw.outcar, lastSound());
        assertEquals("12가3456", text(R.id.tv_out_carNo));
        // The entry time is known exactly, so it is compared in full; the exit time is now, so
        // only its shape is checked.
        assertEquals("입차시간 : " + korean(in, "yyyy-MM-dd a h:mm"), text(R.id.inCarTime));
        assertTrue(text(R.id.outCarTime), text(R.id.outCarTime).matches("출차시간 : \\d{4}-\\d\\d-\\d\\d 오[전후] \\d{1,2}:\\d\\d"));
        assertEquals("이용시간  :  1 시간 35 분", text(R.id.using_time));
        assertEquals("무료시간  :  30 분", text(R.id.base_time));
        // 30 minutes free, then 65 minutes: 7 started periods of 10 minutes at 1000원.
        assertEquals("요금  :  7000 원", text(R.id.total_price));
    }

    @Test
    public void duplicateEntryAndExitWithoutEntryAreRefused() {
        open();
        apply("12가3456", R.id.btn_apply_in);
        // Counting players before the second entry shows that the refused duplicate plays no
        // sound.
        final int played = sounds.size();
        apply("12가3456", R.id.btn_apply_in);
        assertEquals("중복 입차", ShadowToast.getTextOfLatestToast());
        assertEquals(played, sounds.size());

        // This plate never entered, so the exit is refused; the plate is still shown, the error
        // sound plays and the in-car list opens with it.
        apply("99하9999", R.id.btn_apply_out);
        assertEquals("입차 정보 없음", ShadowToast.getTextOfLatestToast());
        assertEquals(R.raw.error_1, lastSound());
        assertEquals("99하9999", text(R.id.tv_out_carNo));
        assertFalse(shown(R.id.payment_layout));
        // The list screen gets direction "2", the plate, "false" for registration and the same
        // access time the screen shows.
        final Intent list = started(InCarListActivity.class);
        assertEquals("2", list.getStringExtra("direction"));
        assertEquals("99하9999", list.getStringExtra("carplate"));
        assertEquals("false", list.getStringExtra("isRegistered"));
        assertEquals(text(R.id.tv_out_date), list.getStringExtra("accessTime"));
    }

    @Test
    public void pickedDiscountIsAppliedToTheFee() throws Exception {
        // Kind "0" with value 50: the 7000 fee for 95 minutes becomes 3500.
        addDiscount("경차 50%", "50", "0");
        enteredAgo("12가3456", 95);
        open();
        exit("12가3456");
        pickDiscount(main, "경차 50%");
        final ListView list = main.findViewById(R.id.discountList);
        // Index 0 holds the no-discount entry, ahead of the added ones.
        assertEquals("할인없음", list.getAdapter().getItem(0));
        assertEquals("요금  :  3500 원", text(R.id.total_price));
        // The list closes after a pick, and the chosen name is shown.
        assertFalse(shown(R.id.discount_layout));
        assertEquals("경차 50%", text(R.id.select_discount));
    }

    @Test
    public void cashPaymentSavesSendsExitMessageAndPrintsReceiptOfAmountCharged() throws Exception {
        // Kind "1" with value 2000 takes that amount off, so 7000 becomes 5000.
        addDiscount("2000원 할인", "2000", "1");
        final LocalDateTime in = enteredAgo("12가3456", 95);
        open();
        // The printer is connected after open and before the exit so the receipt can print.
        StandIns.connectPrinter();
        exit("12가3456");
        pickDiscount(main, "2000원 할인");
        assertEquals("요금  :  5000 원", text(R.id.total_price));
        ((CheckBox) main.findViewById(R.id.printer_check)).setChecked(true);
        // payment_check opens the method choice; with 5000 to pay, all three card buttons show.
        main.findViewById(R.id.payment_check).performClick();
        assertTrue(shown(R.id.select_payment));
        assertTrue(shown(R.id.btn_payment1) && shown(R.id.btn_payment2) && shown(R.id.btn_payment3));
        final int sent = server.situation.messages.size();
        // Button 4 pays in cash: it saves at once, with no outside app, and shows the paid toast.
        main.findViewById(R.id.btn_payment4).performClick();
        StandIns.waitFor(() -> "결제되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown(R.id.select_payment));
        // The saved record joins fields with bars: fee 7000, discount 2000, charged 5000, False
        // for an unregistered car, then 0.
        assertEquals("7000|2000|5000|False|0|", server.parking.payment(idx, "12가3456"));
        // The exit message carries the amount charged after the discount.
        assertEquals("[정산차량]  12가3456 차량이 출차 되었습니다. 주차 금액 : 5000원", messageTo("12가3456", sent).message());

        // Exactly two items print: a centred title and one text body.
        final List<Object> printed = Connector.printed();
        assertEquals(2, printed.size());
        assertEquals("TEXT|30|CENTER|영수증", printed.get(0));
        final String body = (String) printed.get(1);
        // Each date breaks after the day, and the time goes on a line indented by eleven spaces;
        // the entry time is matched exactly and the exit time by shape.
        assertTrue(body, body.contains("차량번호 : 12가3456\n입차날짜 : " + korean(in, "yyyy-MM-dd\n           a h:mm:ss") + "\n"));
        assertTrue(body, Pattern.compile("출차날짜 : \\d{4}-\\d\\d-\\d\\d\n {11}오[전후] \\d{1,2}:\\d\\d:\\d\\d\n할인 종류: 2000원 할인\n결제 금액 : 5000 원\n" + LINE + "$").matcher(body).find());
    }

    @Test
    public void freeStayGoesStraightToCashAndUnder1000HidesCardAndNfc() throws Exception {
        // Kind "2" with value 500. With it the 7000 fee falls to 1000 or less, as the toast below
        // shows.
        addDiscount("500원 고정", "500", "2");
        // This car entered 95 minutes ago, while 12가3456 enters below and exits at once, inside
        // the 30 free minutes.
        enteredAgo("34나5678", 95);
        open();
        apply("12가3456", R.id.btn_apply_in);
        exit("12가3456");
        assertEquals("요금  :  0 원", text(R.id.total_price));
        // At 0원 the check skips the method choice, closes both panels and saves a zero payment by
        // itself.
        main.findViewById(R.id.payment_check).performClick();
        assertFalse(shown(R.id.payment_layout) || shown(R.id.select_payment));
        // The save is asynchronous, so the test waits before reading it.
        StandIns.waitFor(() -> server.parking.payment(idx, "12가3456") != null);
        assertEquals("0|0|0|False|0|", server.parking.payment(idx, "12가3456"));

        exit("34나5678");
        pickDiscount(main, "500원 고정");
        main.findViewById(R.id.payment_check).performClick();
        // At this fee the choice still opens, but only buttons 3 and 4 remain.
        assertEquals("1000원 이하는 카드결제가 불가합니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.select_payment));
        assertFalse(shown(R.id.btn_payment1) || shown(R.id.btn_payment2));
        assertTrue(shown(R.id.btn_payment3) && shown(R.id.btn_payment4));
    }

    /** Presses the PayApp button (confirming the NFC / Samsung Pay notice) and returns the request PayApp would get. */
    private ShadowActivity.IntentForResult payWith(int button) {
        // Opens the choice and then presses the button; buttons 2 and 3 first show a notice that
        // must be confirmed before the request starts.
        main.findViewById(R.id.payment_check).performClick();
        main.findViewById(button).performClick();
        if (button != R.id.btn_payment1) {
            confirm(ShadowAlertDialog.getLatestAlertDialog());
        }
        // Gives null when nothing was started for a result.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** PayApp's answer, handed back by the test (PayApp itself is not here). */
    private void payAppAnswers(ShadowActivity.IntentForResult request, String state) {
        // The result's data Uri carries state and goodPrice; the tests below treat state "1" as
        // success and "0" as failure.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("payapp://result?state=" + state + "&goodPrice=7000")));
    }

    @Test
    public void payAppButtonsRequestThePriceAndStateOneSavesThePayment() throws Exception {
        // The screen reads this number and sends it as "01012345678", with the "+82" prefix turned
        // into a leading 0.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+821012345678");
        // For each button: the expected Uri scheme, the request code, and the method code that
        // ends the saved record.
        final String[][] methods = {{"payappOcrPayment", "1006", "0"}, {"payappNfcPayment", "1002", "1"}, {"payappSamsungPayment", "1003", "3"}};
        final int[] buttons = {R.id.btn_payment1, R.id.btn_payment2, R.id.btn_payment3};
        for (int i = 0; i < 3; i++) {
            // Plates ending 0, 1 and 2 entered 95 minutes ago, so each has 7000 to pay.
            enteredAgo("12가345" + i, 95);
        }
        open();
        for (int i = 0; i < 3; i++) {
            final String plate = "12가345" + i;
            exit(plate);
            final ShadowActivity.IntentForResult request = payWith(buttons[i]);
            final Uri uri = request.intent.getData();
            assertEquals(methods[i][0], uri.getScheme());
            assertEquals(Integer.parseInt(methods[i][1]), request.requestCode);
            assertEquals("7000", uri.getQueryParameter("goodPrice"));
            assertEquals("01012345678", uri.getQueryParameter("phoneNumber"));
            // Nothing is saved until the payment app answers.
            assertNull(server.parking.payment(idx, plate));

            payAppAnswers(request, "1");
            StandIns.waitFor(() -> server.parking.payment(idx, plate) != null);
            // The layout matches cash: 7000 fee, 0 discount, 7000 paid, unregistered, then 1 and
            // the method code.
            assertEquals("7000|0|7000|False|1|" + methods[i][2], server.parking.payment(idx, plate));
            assertEquals("결제되었습니다.", ShadowToast.getTextOfLatestToast());
            assertFalse(shown(R.id.payment_layout) || shown(R.id.select_payment));
        }
    }

    @Test
    public void payAppFailureSavesNothingAndMissingPayAppPromptsInstall() throws Exception {
        enteredAgo("12가3456", 95);
        open();
        exit("12가3456");
        // State "0" makes the screen report failure.
        payAppAnswers(payWith(R.id.btn_payment1), "0");
        assertEquals("결제가 실패하였습니다.", ShadowToast.getTextOfLatestToast());
        // Half a second lets any save that might follow run before the record is checked to be
        // absent.
        idle(500);
        assertNull(server.parking.payment(idx, "12가3456"));

        // With checking on, starting an activity that no app resolves throws, and the screen
        // treats that as the payment app missing.
        shadowOf(app).checkActivities(true);
        // Drains the started queue so the store intent is the next one read.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // skips the request PayApp did not answer
        }
        main.findViewById(R.id.btn_payment1).performClick();
        final AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("페이앱 설치안내", shadowOf(prompt).getTitle().toString());
        // Checking is turned off again before confirming so the store link can be started.
        shadowOf(app).checkActivities(false);
        confirm(prompt);
        final Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.udid.payapp", store.getDataString());
    }

    @Test
    public void registeredCarLeavesWithZeroPaymentSaved() throws Exception {
        // An expiry 30 days ahead keeps the registration valid at exit.
        final String expiry = LocalDateTime.now().plusDays(30).toLocalDate().toString();
        assertEquals("000", parking.insertRegisterCar(idx, "12가3456", "월정기", expiry, "100000").execute().body().getResultCode());
        enteredAgo("12가3456", 95);
        open();
        // A registered car's exit saves a zero payment flagged True and shows no payment panel, so
        // exit(), which waits for that panel, cannot be used.
        apply("12가3456", R.id.btn_apply_out);
        StandIns.waitFor(() -> server.parking.payment(idx, "12가3456") != null);
        assertEquals("0|0|0|True|0|", server.parking.payment(idx, "12가3456"));
        assertTrue(ShadowToast.showedToast("등록 차량입니다."));
        assertFalse(shown(R.id.payment_layout));
    }

    @Test
    public void parkingTicketPrintsPlateDateAndFeeRule() {
        open();
        StandIns.connectPrinter();
        // A car must have entered for the ticket button to print anything.
        apply("12가3456", R.id.btn_apply_in);
        main.findViewById(R.id.btn_print_receipt).performClick();
        final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("주차권을 출력하시겠습니까?", shadowOf(ask).getMessage().toString());
        confirm(ask);
        final List<Object> printed = Connector.printed();
        assertEquals(2, printed.size());
        assertEquals("TEXT|30|CENTER|주차권", printed.get(0));
        // The body ends with the plate, the entry time as shown on screen, the free time and the
        // per-10-minute price from setUp's rule, framed by LINE.
        assertTrue((String) printed.get(1), ((String) printed.get(1)).endsWith(LINE + "차량번호 : 12가3456\n날짜 : " + text(R.id.tv_in_date) + "\n기본요금 : 30분 무료\n           10분당 1000원\n" + LINE));
    }

    @Test
    public void parkingTicketWithNoCarInIsRefused() {
        open();
        StandIns.connectPrinter();
        // No car has entered, so even after confirming, the screen refuses and nothing reaches the
        // printer.
        main.findViewById(R.id.btn_print_receipt).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("입차한 차량번호가 없습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(Connector.printed().isEmpty());
    }

    /** Taps the panel, types the new plate in CarNoChangeDialog and presses 변경; returns the dialog. */
    private Dialog typeNewPlate(int panel, String title, String from, String to) {
        main.findViewById(panel).performClick();
        // Tapping the panel makes the plate dialog the latest dialog.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(from, ((TextView) dialog.findViewById(R.id.tx_now_carno)).getText().toString());
        ((EditText) dialog.findViewById(R.id.ed_change_carno)).setText(to);
        dialog.findViewById(R.id.popup_change_btn).performClick();
        return dialog;
    }

    /** A plate change that the dialog accepts (it closes). */
    private void correct(int panel, String title, String from, String to) {
        // Closing is how an accepted change shows; a refused one stays open.
        assertFalse(typeNewPlate(panel, title, from, to).isShowing());
    }

    @Test
    public void correctedPlateIsShownAndAnExitAwaitingPaymentIsAskedAgain() {
        open();
        apply("12가3456", R.id.btn_apply_in);
        correct(R.id.info_in_layout, "입차 차량번호 변경", "12가3456", "12가3457");
        // The change is answered asynchronously, so the test waits for the new plate.
        StandIns.waitFor(() -> text(R.id.tv_in_carNo).equals("12가3457"));
        assertEquals("정상적으로 변경되었습니다.", ShadowToast.getTextOfLatestToast());

        // An empty plate is refused and the dialog stays open; it is dismissed so it does not
        // linger into later steps.
        final Dialog emptied = typeNewPlate(R.id.info_in_layout, "입차 차량번호 변경", "12가3457", "");
        assertEquals("변경하실 차량번호를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(emptied.isShowing());
        emptied.dismiss();

        exit("12가3457");
        // The panel is closed first; correcting the exit plate then reopens it with the new plate
        // to ask for payment again.
        main.findViewById(R.id.payment_close).performClick();
        correct(R.id.info_out_layout, "출차 차량번호 변경", "12가3457", "12가3458");
        StandIns.waitFor(() -> shown(R.id.payment_layout) && text(R.id.payment_carNo).equals("12가3458"));
        assertEquals("12가3458", text(R.id.tv_out_carNo));
    }

    @Test
    public void httpErrorsShowTheServerToastAndAnExitWithoutDiscountsIsPriced() throws Exception {
        enteredAgo("12가3456", 95);
        enteredAgo("34나5678", 95);
        // The server fails requests whose names are in this set. The set is shared, so the finally
        // block removes them.
        final Set<String> failing = server.failing;
        final List<String> loads = List.of("SetTitleLoad.xml", "SetBillingLoad.xml", "SetReceiptLoad.xml", "EventNotice.xml");
        failing.addAll(loads);
        failing.add("DiscountLoad.xml");
        try {
            // open() is not used because it waits for the very loads that fail here.
            main = Robolectric.buildActivity(PreviewActivity.class, new Intent(app, PreviewActivity.class)).setup().get();
            // Five loads fail, so five toasts mark the end of the start-up failures.
            StandIns.waitFor(() -> ShadowToast.shownToastCount() >= 5);
            assertTrue(ShadowToast.showedToast("서버에 접속할 수 없습니다.") && ShadowToast.showedToast("네트워크 환경을 확인해주세요."));
            // The discounts and fee rules stay unloaded: the fee is asked and paid with none.
            exit("12가3456");
            // With no billing rule loaded, the free time shows 0, while the fee still shows 7000.
            assertEquals("요금  :  7000 원", text(R.id.total_price));
            assertEquals("무료시간  :  0 분", text(R.id.base_time));
            // Each remaining action runs through StandIns.unreachable with the request names it
            // sends: saving a cash payment, a second exit, a plate change, and an entry with its
            // message.
            StandIns.unreachable(() -> {
                main.findViewById(R.id.payment_check).performClick();
                main.findViewById(R.id.btn_payment4).performClick();
            }, "InfoBillingListSave.xml");
            StandIns.unreachable(() -> apply("34나5678", R.id.btn_apply_out), "PaymentLoadV2.xml");
            // The failed payment lookup leaves the panel closed.
            assertFalse(shown(R.id.payment_layout));
            StandIns.unreachable(() -> typeNewPlate(R.id.info_out_layout, "출차 차량번호 변경", "34나5678", "34나5679"), "SetInOutDataChange.xml");
            StandIns.unreachable(() -> apply("56다7890", R.id.btn_apply_in), "SetInOutDataSave.xml", "GcmSend.xml");
        } finally {
            failing.removeAll(loads);
            failing.remove("DiscountLoad.xml");
        }
    }

    /** Opens SearchCarDialog from the magnifier beside 입차 or 출차. */
    private SearchCarDialog search(int magnifier) {
        main.findViewById(magnifier).performClick();
        // The cast holds because the magnifier opens a SearchCarDialog, which becomes the latest
        // dialog.
        return (SearchCarDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void searchListsMatchingCarsInsideAndTheTappedOneIsApplied() throws Exception {
        enteredAgo("12가3456", 95);
        enteredAgo("34나1234", 95);
        enteredAgo("12가7777", 95);
        open();
        final SearchCarDialog dialog = search(R.id.btn_out_manual_search);
        assertEquals("수동 차량 출차", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        ((EditText) dialog.findViewById(R.id.etCarNo)).setText("12가");
        final RecyclerView rows = dialog.findViewById(R.id.recycler_view);
        // Rows load asynchronously, and only the two plates starting with "12가" match; 34나1234 is
        // left out.
        StandIns.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("12가3456", ((TextView) rows.getChildAt(0).findViewById(R.id.tvCarNo)).getText().toString());
        assertEquals("12가7777", ((TextView) rows.getChildAt(1).findViewById(R.id.tvCarNo)).getText().toString());
        // Tapping a row closes the dialog and exits that car, so the test idles and waits for its
        // payment panel.
        rows.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        idle(100);
        StandIns.waitFor(() -> shown(R.id.payment_layout) && text(R.id.payment_carNo).equals("12가7777"));
        assertEquals("12가7777", text(R.id.tv_out_carNo));
    }

    @Test
    public void spokenPlateFillsTheSearchWithDigitsFixedToLetters() {
        // Granting the permission lets the mic start recognition without asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        final SearchCarDialog dialog = search(R.id.btn_in_manual_search);
        final View mic = dialog.findViewById(R.id.ibMic);
        // Each pair is the heard text and the expected plate: the lone digit between the number
        // groups becomes a letter and the spaces are dropped, as "12 4 3456" becomes "12사3456".
        final String[][] heard = {{"12 4 3456", "12사3456"}, {"123 5 4567", "123오4567"}, {"12 9 3456", "12구3456"}};
        for (String[] h : heard) {
            mic.performClick();
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_mic).getVisibility());
            // While listening, the mic overlay shows and the mic is disabled.
            assertFalse(mic.isEnabled());
            final SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
            assertEquals("ko-KR", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
            final Bundle results = new Bundle();
            // Only the first candidate is used; the second is ignored.
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(h[0], "다른 후보")));
            shadowOf(recognizer).triggerOnResults(results);
            assertEquals(h[1], ((TextView) dialog.findViewById(R.id.etCarNo)).getText().toString());
            assertEquals(View.GONE, dialog.findViewById(R.id.layout_mic).getVisibility());
            // After results, the overlay hides and the mic works again, so the loop can repeat.
            assertTrue(mic.isEnabled());
        }
    }

    @Test
    public void settingsTitleBoardAndBackTwice() {
        open();
        main.findViewById(R.id.setting_layout).performClick();
        // The settings button passes no "etc" extra, so the default -1 comes back; tapping the
        // title passes 2.
        assertEquals(-1, started(SettingActivity.class).getIntExtra("etc", -1));
        main.findViewById(R.id.tv_title).performClick();
        assertEquals(2, started(SettingActivity.class).getIntExtra("etc", -1));
        main.findViewById(R.id.btn_board).performClick();
        final Intent board = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, board.getAction());
        assertEquals("http://support.example/view/qna_board.aspx", board.getDataString());

        // The first back press only warns; a second one right after finishes the screen.
        main.onBackPressed();
        assertEquals("이전 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
