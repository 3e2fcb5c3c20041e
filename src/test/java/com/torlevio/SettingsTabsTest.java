/*
 * Robolectric tests that drive each tab of the settings screen against the server returned by
 * StandIns.server(). Each test first seeds data through the ParkingService API: stays, payments,
 * discounts and registered cars. It then opens SettingActivity, finds the attached fragment's
 * view, and fills fields and taps buttons through small helpers. Each check waits for a toast, a
 * list count, a printed line, a server message or a server-side record. @Before creates a fresh
 * account whose idx every API call and screen shares, and @After restores MyApplication's mode.
 * Tests that make server paths fail add them to server.failing and remove them in finally, so
 * later tests see a working server.
 */
package com.torlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevio.activity.DiscountActivity;
import com.torlevio.activity.PreviewActivity;
import com.torlevio.activity.SettingActivity;
import com.torlevio.api.ParkingClient;
import com.torlevio.api.service.ParkingService;
import com.torlevio.billing.list.BillingListFragment;
import com.torlevio.billing.list.EtcSettingFragment;
import com.torlevio.billing.list.InoutListFragment;
import com.torlevio.billing.list.PaymentSettingFragment;
import com.torlevio.billing.list.RegisterCarFragment;
import com.torlevio.custom.MyApplication;
import com.torlevio.helper.PrefsStore;
import com.torlevio.pojo.Discount;
import com.torlevio.pojo.PaymentLoad;

import device.printer.connection.Connector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import standin.StandInServer;

/** The settings tabs (fee rules, discounts, registered cars, Etc, in/out list, billing totals), opened as the main screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabsTest {
    /**
     * Shapes every timestamp sent to saveInOutData, e.g. 01:00 today becomes "yyyy-MM-dd
     * 01:00:00". The slip check in the in/out test expects the same shape.
     */
    private static final DateTimeFormatter T = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private ParkingService api;
    /**
     * Account index returned by addAccount. It is the first argument of every API call and is
     * stored in prefs, so the screens and the direct API calls work on the same account.
     */
    private String idx;

    @Before
    public void login() {
        // Runs before every test, so each test starts with its own account, prefs and empty
        // printer record.
        server = StandIns.server();
        api = ParkingClient.getParkingService();
        // "tab" plus the first 8 characters of a random UUID, e.g. "tab1a2b3c4d", so each test's
        // login id differs from any made before it.
        String id = "tab" + UUID.randomUUID().toString().substring(0, 8);
        idx = server.parking.addAccount(id, "pw1234", "주차왕", "01012345678", "서울");
        PrefsStore.setLoginId(app, id);
        PrefsStore.setLoginIdx(app, idx);
        // The Etc test expects this 1 to show as the checked tax radio button, and expects it to
        // become 0 once tax-free is saved. The pay-app test also sends hasTax=true under this
        // value.
        PrefsStore.setPayApp(app, 1);
        PrefsStore.setPayId(app, "seller-" + id);
        // Empties the printed record so printed() only sees output from the running test.
        Connector.clearPrinted();
    }

    @After
    public void disconnect() {
        // Runs after every test, even a failed one, so a mode set during one test does not carry
        // into the next.
        MyApplication.setMode(0);
    }

    // ---- helpers ----

    /** PreviewActivity's start: no extra from the settings button, "etc"=2 from the title. */
    private SettingActivity open(Integer etc) {
        // The caller passes null to open the screen as the settings button does; the fee-rules tab
        // is then attached. Passing 2 opens it as the title does, with the Etc tab attached.
        Intent intent = new Intent(app, SettingActivity.class);
        if (etc != null) {
            intent.putExtra("etc", etc);
        }
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached and their first loads have been sent when this returns.
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static Fragment page(SettingActivity a, Class<? extends Fragment> page) {
        // Returns the first attached fragment of the class. The AssertionError names the class, so
        // a test fails clearly when the expected tab is not attached.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(page + " not shown");
    }

    private static View tab(SettingActivity a, Class<? extends Fragment> page) {
        return page(a, page).getView();
    }

    private static void click(View root, int id) {
        press(root.findViewById(id));
    }

    private static void press(View view) {
        // Every click is followed by StandIns.waitFor with a condition that is already true. Each
        // click therefore gets one pass of whatever waitFor does before it checks its condition.
        view.performClick();
        StandIns.waitFor(() -> true);
    }

    /**
     * The cast to TextView covers EditText fields too. An id of any other view type throws
     * ClassCastException.
     */
    private static void set(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void toast(String expected) {
        // Only the latest toast is compared, so an older toast with the same text still matches
        // until another replaces it. That is why tests call ShadowToast.reset before expecting a
        // repeated message.
        StandIns.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void await(View root, int id, String expected) {
        try {
            // If waitFor gives up by throwing AssertionError, assertEquals repeats the check so
            // the failure reports the expected and actual text.
            StandIns.waitFor(() -> expected.equals(text(root, id)));
        } catch (AssertionError e) {
            assertEquals(expected, text(root, id));
        }
    }

    private static RecyclerView list(View root, int id, int count) {
        RecyclerView rv = root.findViewById(id);
        // Waits for the adapter to hold exactly that many rows; a different final count makes the
        // wait fail.
        StandIns.waitFor(() -> rv.getAdapter().getItemCount() == count);
        int exactly = View.MeasureSpec.EXACTLY;
        // The list needs a measure and layout pass before findViewHolderForAdapterPosition can
        // return bound rows. The tall 480x2000 box lets every row a test reads be bound at once.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, exactly), View.MeasureSpec.makeMeasureSpec(2000, exactly));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        // Throws NullPointerException if the position has no bound holder, e.g. when it is off the
        // laid-out area.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A text of the row at that position once the list shows that many rows. */
    private static String cell(View root, int list, int rows, int position, int id) {
        return text(row(list(root, list, rows), position), id);
    }

    private static View form() {
        // Takes the decor view of whichever dialog opened last, so fields inside a dialog can be
        // found by id. It must be called after the tap that opens the dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void confirm() {
        // Taps the positive button of the most recent AlertDialog, i.e. the confirm prompt shown
        // by delete or edit taps.
        press(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Picks a day in the date picker the tap opened. */
    private static void date(LocalDate day) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0 while LocalDate months start at 1, so 2030-01-15 becomes
        // updateDate(2030, 0, 15).
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        press(date.getButton(DatePickerDialog.BUTTON_POSITIVE));
    }

    /** Picks a day, then a time in the time picker that follows. */
    private static void pick(LocalDate day, int hour, int minute) {
        date(day);
        // The time picker only becomes the latest dialog after the date's positive button is
        // pressed, so date() must run first.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        press(time.getButton(TimePickerDialog.BUTTON_POSITIVE));
    }

    /** A car's entry and (when minutes >= 0) exit through the stand-in server, at the day's hour. */
    private void stay(String carNo, LocalDate day, int hour, int minutes) throws IOException {
        // Example: stay("11가1111", today, 1, 60) sends an entry at "<today> 01:00:00" with "1" and
        // an exit at "<today> 02:00:00" with "2".
        String in = T.format(day.atTime(hour, 0));
        api.saveInOutData(idx, carNo, carNo, in, in, "", "1", "0").execute();
        // A negative minutes value sends no exit, so the car stays parked; several tests use -1
        // for cars still inside.
        if (minutes >= 0) {
            String out = T.format(day.atTime(hour, 0).plusMinutes(minutes));
            api.saveInOutData(idx, carNo, carNo, out, out, "", "2", "0").execute();
        }
    }

    private void message(String text) {
        // Passes once any message the server has recorded carries exactly this text.
        StandIns.waitFor(() -> server.situation.messages.stream().anyMatch(m -> m.message().equals(text)));
    }

    private static String printed() {
        // Each printed object goes on its own line, so the checks can match slips such as
        // "TEXT|30|CENTER|확인증\n".
        StringBuilder all = new StringBuilder();
        for (Object o : Connector.printed()) {
            all.append(o).append('\n');
        }
        return all.toString();
    }

    // ---- 1. fee rules ----

    @Test
    public void feeRulesShowSaveAndCharge() throws IOException {
        View v = tab(open(null), PaymentSettingFragment.class);
        // The tab loads its rules after opening, so the test waits for the 50000 cap before
        // reading the default first period of 30.
        await(v, R.id.edit_max_price, "50000");
        assertEquals("30", text(v, R.id.ed_first_time));
        set(v, R.id.ed_first_time, "");
        click(v, R.id.btn_billing_save);
        toast("요금칸을 모두 채워주세요.");
        set(v, R.id.ed_first_time, "10");
        set(v, R.id.ed_first_price, "1000");
        set(v, R.id.ed_priceTime, "5");
        set(v, R.id.ed_price, "500");
        set(v, R.id.edit_max_price, "9000");
        click(v, R.id.btn_billing_save);
        toast("정상적으로 저장되었습니다.");
        // The stay is 1:00 to 2:00 today. 6000 is under the 9000 cap just saved, so the cap does
        // not change the price.
        stay("12가3456", LocalDate.now(), 1, 60);
        // 1000 for the first 10 minutes, then 10 more 5-minute units of 500
        assertEquals("6000", api.loadPayment(idx, "12가3456", "").execute().body().getPrice());
    }

    @Test
    public void feeRulesHttpErrorsAndSaveAfterFailedLoad() {
        // Both the load and the save fail here, so the tab opens with the unreachable toast and a
        // fully filled form still cannot be saved.
        server.failing.add("SetBillingLoad.xml");
        server.failing.add("SetBillingSave.xml");
        try {
            View v = tab(open(null), PaymentSettingFragment.class);
            toast("서버에 접속할 수 없습니다.");
            for (int id : new int[] {R.id.ed_first_time, R.id.ed_first_price, R.id.ed_priceTime, R.id.ed_price, R.id.edit_max_price}) {
                set(v, id, "10");
            }
            // Clears the toast from the failed load; otherwise it would satisfy the next identical
            // check without the save having been tried.
            ShadowToast.reset();
            click(v, R.id.btn_billing_save);
            toast("서버에 접속할 수 없습니다.");
        } finally {
            // Runs in finally so a failed assertion still leaves the server working for later
            // tests.
            server.failing.remove("SetBillingLoad.xml");
            server.failing.remove("SetBillingSave.xml");
        }
    }

    // ---- 2. discounts ----

    @Test
    public void discountsListAddDeleteAndRefuseIncomplete() throws IOException {
        // The API list holds one entry ahead of the added discounts; the billing test takes index
        // 1 for the first one it adds. That is why the count below is 2 while the screen lists 1.
        api.addDiscount(idx, "경차", "50", "0").execute();
        SettingActivity a = open(null);
        click(tab(a, PaymentSettingFragment.class), R.id.btn_discount);
        // Robolectric records the started intent instead of starting it, so the test builds
        // DiscountActivity from that intent.
        DiscountActivity d = Robolectric.buildActivity(DiscountActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        View root = d.getWindow().getDecorView();
        RecyclerView rv = list(root, R.id.rvDiscount, 1);
        assertEquals("경차", text(row(rv, 0), R.id.tvDiscountName));

        click(root, R.id.llAdd);
        Dialog add = ShadowDialog.getLatestDialog();
        View form = form();
        set(form, R.id.etDiscountName, "장애인");
        // Only the name is filled, so the form is refused and the server's count stays at 2.
        click(form, R.id.btnAddDiscount);
        toast("할인 정보를 모두 작성해주세요.");
        assertEquals(2, api.loadDiscount(idx).execute().body().getDiscounts().size());

        set(form, R.id.etDiscountValue, "1000");
        ((Spinner) form.findViewById(R.id.spDiscount)).setSelection(2);
        click(form, R.id.btnAddDiscount);
        toast("정상적으로 추가되었습니다.");
        rv = list(root, R.id.rvDiscount, 2);
        // After a successful add the dialog closes. In the error test a failed add leaves it open.
        assertFalse(add.isShowing());
        assertEquals("장애인", text(row(rv, 1), R.id.tvDiscountName));

        // Deletes the seeded "경차" row, so the remaining single row is the one just added.
        click(row(rv, 0), R.id.btnDelete);
        confirm();
        toast("정상적으로 삭제되었습니다.");
        rv = list(root, R.id.rvDiscount, 1);
        assertEquals("장애인", text(row(rv, 0), R.id.tvDiscountName));
    }

    @Test
    public void discountHttpErrorsShowServerUnreachable() throws IOException {
        api.addDiscount(idx, "경차", "50", "0").execute();
        api.addDiscount(idx, "장애인", "1000", "1").execute();
        SettingActivity a = open(null);
        click(tab(a, PaymentSettingFragment.class), R.id.btn_discount);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The activity is first built inside StandIns.unreachable for DiscountLoad.xml. It is then
        // built again from the same intent outside it so the two seeded discounts load.
        StandIns.unreachable(() -> Robolectric.buildActivity(DiscountActivity.class, intent).setup(), "DiscountLoad.xml");
        View root = Robolectric.buildActivity(DiscountActivity.class, intent).setup().get().getWindow().getDecorView();
        RecyclerView rv = list(root, R.id.rvDiscount, 2);
        StandIns.unreachable(() -> {
            click(row(rv, 0), R.id.btnDelete);
            confirm();
        }, "DiscountDelete.xml");
        click(root, R.id.llAdd);
        set(form(), R.id.etDiscountName, "경차");
        set(form(), R.id.etDiscountValue, "50");
        ((Spinner) form().findViewById(R.id.spDiscount)).setSelection(2);
        StandIns.unreachable(() -> click(form(), R.id.btnAddDiscount), "DiscountAdd.xml");
        // The add dialog is still showing after the failed add request.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- 3. registered cars ----

    @Test
    public void registeredCarsPageSearchAddEditDeleteAndRefuseDuplicate() throws IOException {
        // One expired car plus ten valid ones makes eleven, so page 1 holds ten rows and page 2
        // holds only "10가0020". The expired car sits at position 0 and shows in red.
        api.insertRegisterCar(idx, "10가0000", "지난차", "2020-01-31 23:59:59", "30000").execute();
        for (int i = 1; i <= 10; i++) {
            api.insertRegisterCar(idx, "10가00" + (10 + i), "정기" + i, "2099-12-31 23:59:59", "30000").execute();
        }
        SettingActivity a = open(null);
        // The register button switches the shown fragment to the registered-car tab.
        press(a.findViewById(R.id.settingXML_btn_set_register));
        View v = tab(a, RegisterCarFragment.class);
        RecyclerView rv = list(v, R.id.rvRegisterCar, 10);
        assertEquals("1 페이지", text(v, R.id.txPageNum));
        assertEquals(Color.RED, ((TextView) row(rv, 0).findViewById(R.id.tvExpireDate)).getCurrentTextColor());
        // scrolled on a short screen, rows come back for other cars: only the expired car's is red
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        // 150 pixels shows only a few rows. Thirty scrolls of 40 pixels (1200 in all) make the
        // list rebind recycled rows, so a red color left over from position 0 would show on
        // another car.
        rv.layout(0, 0, 480, 150);
        for (int step = 0; step < 30; step++) {
            rv.scrollBy(0, 40);
            for (int i = 0; i < rv.getChildCount(); i++) {
                int position = rv.getChildAdapterPosition(rv.getChildAt(i));
                int color = ((TextView) rv.getChildAt(i).findViewById(R.id.tvExpireDate)).getCurrentTextColor();
                assertEquals("row " + position, position == 0, color == Color.RED);
            }
        }
        click(v, R.id.btn_next_page);
        await(v, R.id.txPageNum, "2 페이지");
        assertEquals("10가0020", cell(v, R.id.rvRegisterCar, 1, 0, R.id.tvCarNo));
        click(v, R.id.btn_before_page);
        await(v, R.id.txPageNum, "1 페이지");
        // Moves to page 2 again so the search below shows that searching returns to page 1.
        click(v, R.id.btn_next_page);
        await(v, R.id.txPageNum, "2 페이지");
        set(v, R.id.search_carNo, "0015");
        click(v, R.id.btn_search_carNo);
        StandIns.waitFor(() -> "정기5".equals(cell(v, R.id.rvRegisterCar, 1, 0, R.id.tvName)));
        assertEquals("1 페이지", text(v, R.id.txPageNum));

        click(v, R.id.ibAddCar);
        View form = form();
        set(form, R.id.edCarNo, "34나5678");
        set(form, R.id.edName, "홍길동");
        set(form, R.id.edPrice, "50000");
        click(form, R.id.tvExpireDate);
        // The chosen day is stored and shown with 23:59:59 appended, as the check below shows.
        date(LocalDate.of(2030, 1, 15));
        click(form, R.id.btnInsert);
        toast("정상적으로 등록되었습니다.");
        // After the insert the list reloads with two rows: the earlier search hit and, at position
        // 1, the new car.
        rv = list(v, R.id.rvRegisterCar, 2);
        assertEquals("34나5678", text(row(rv, 1), R.id.tvCarNo));
        assertEquals("2030-01-15 23:59:59", text(row(rv, 1), R.id.tvExpireDate));

        click(v, R.id.ibAddCar);
        form = form();
        set(form, R.id.edCarNo, "34나5678");
        set(form, R.id.edName, "다른이");
        // Same plate as the car just added, so the insert is refused with the already-registered
        // toast.
        click(form, R.id.btnInsert);
        toast("등록된 차량입니다.");

        // Tapping a row opens the edit form, which has change and delete buttons instead of
        // insert.
        press(row(rv, 1));
        form = form();
        set(form, R.id.edName, "김철수");
        set(form, R.id.edPrice, "60000");
        click(form, R.id.tvExpireDate);
        date(LocalDate.of(2031, 6, 30));
        click(form, R.id.btnChange);
        toast("정상적으로 수정되었습니다.");
        // the reload keeps the search, so the edited car, which does not match it, leaves the page
        StandIns.waitFor(() -> "정기5".equals(cell(v, R.id.rvRegisterCar, 1, 0, R.id.tvName)));
        assertEquals("1 페이지", text(v, R.id.txPageNum));
        set(v, R.id.search_carNo, "34나5678");
        click(v, R.id.btn_search_carNo);
        StandIns.waitFor(() -> "김철수".equals(cell(v, R.id.rvRegisterCar, 1, 0, R.id.tvName)));
        assertEquals("60000", cell(v, R.id.rvRegisterCar, 1, 0, R.id.tvPrice));
        assertEquals("2031-06-30 23:59:59", cell(v, R.id.rvRegisterCar, 1, 0, R.id.tvExpireDate));

        press(row(list(v, R.id.rvRegisterCar, 1), 0));
        // Delete in this form needs no confirm prompt. The list then empties, and the API search
        // finds nothing on page 1.
        click(form(), R.id.btnDelete);
        toast("정상적으로 삭제되었습니다.");
        list(v, R.id.rvRegisterCar, 0);
        assertEquals(0, api.loadRegisterCars(idx, 1, "34나5678").execute().body().getRegisterCars().size());
    }


    @Test
    public void registeredCarsHttpErrorsShowUnreachable() throws IOException {
        api.insertRegisterCar(idx, "10가0011", "정기1", "2099-12-31 23:59:59", "30000").execute();
        View v = tab(open(null), RegisterCarFragment.class);
        list(v, R.id.rvRegisterCar, 1);
        // Each block pairs a user step with the one server path it reaches while
        // StandIns.unreachable runs it.
        StandIns.unreachable(() -> click(v, R.id.btn_search_carNo), "RegisterCarLoadV2.xml");
        StandIns.unreachable(() -> {
            click(v, R.id.ibAddCar);
            set(form(), R.id.edCarNo, "34나5678");
            set(form(), R.id.edName, "홍길동");
            click(form(), R.id.btnInsert);
        }, "RegisterCarInsertV2.xml");
        press(row(list(v, R.id.rvRegisterCar, 1), 0));
        StandIns.unreachable(() -> click(form(), R.id.btnChange), "RegisterCarChangeV2.xml");
        press(row(list(v, R.id.rvRegisterCar, 1), 0));
        StandIns.unreachable(() -> click(form(), R.id.btnDelete), "RegisterCarDelete.xml");
        // The single seeded car is still there, so no failed insert, change or delete changed the
        // server.
        assertEquals(1, api.loadRegisterCars(idx, 1, "").execute().body().getRegisterCars().size());
    }

    // ---- 4. Etc ----

    @Test
    public void etcTitleAndLocationSaved() throws IOException {
        View v = tab(open(2), EtcSettingFragment.class);
        // The permission and last-known location are set after the tab opens and before the
        // location button is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(126.97804123);
        here.setLatitude(37.56654321);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(v, R.id.locBtn);
        toast("정상적으로 등록되었습니다.");
        // The screen shows five decimals of 126.97804123, while the server keeps the full value
        // checked at the end.
        assertEquals("126.97804", text(v, R.id.txLon));

        set(v, R.id.ed_edit_title, "가나다라마바사아자차카타파하거너");
        click(v, R.id.btn_title_save);
        toast("이름은 15자 이하까지 가능합니다.");
        set(v, R.id.ed_edit_title, "광안리 해변주차장 A");
        click(v, R.id.btn_title_save);
        toast("정상적으로 변경되었습니다.");
        PreviewActivity main = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // The main screen shows the first 9 characters of the 11-character name followed by "...".
        StandIns.waitFor(() -> "광안리 해변주차장...".equals(((TextView) main.findViewById(R.id.tv_title)).getText().toString()));
        await(tab(open(2), EtcSettingFragment.class), R.id.ed_edit_title, "광안리 해변주차장 A");
        assertEquals("126.97804123", api.loadTitle(idx).execute().body().getLon());
    }

    @Test
    public void etcSpacesTaxPayAppIdAndApiKey() {
        SettingActivity a = open(2);
        View v = tab(a, EtcSettingFragment.class);
        assertEquals(PrefsStore.getPayId(app), text(v, R.id.tvPayappId));
        set(v, R.id.edMaxCount, "20");
        set(v, R.id.edCarCount, "30");
        click(v, R.id.btnSetParking);
        toast("남은자리를 전체자리보다 작게 입력해주세요.");
        set(v, R.id.edCarCount, "5");
        click(v, R.id.btnSetParking);
        toast("정상적으로 등록되었습니다.");

        assertTrue(((RadioButton) v.findViewById(R.id.rbTax)).isChecked());
        click(v, R.id.rbTaxfree);
        click(v, R.id.btnSetTax);
        // Saving tax-free stores 0, down from the 1 set at login.
        assertEquals(0, PrefsStore.getPayApp(app));

        click(v, R.id.btnAPI);
        StandIns.waitFor(() -> !text(v, R.id.tvAPIKey).isEmpty());
        String key = text(v, R.id.tvAPIKey);
        // Once a key is issued its button is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.btnAPI).getVisibility());

        // A freshly opened tab must load every value saved above from the server.
        View again = tab(open(2), EtcSettingFragment.class);
        await(again, R.id.edCarCount, "5");
        assertEquals("20", text(again, R.id.edMaxCount));
        assertTrue(((RadioButton) again.findViewById(R.id.rbTaxfree)).isChecked());
        await(again, R.id.tvAPIKey, key);
        click(again, R.id.tvAPIKey);
        toast("클립보드에 복사되었습니다.");
        assertEquals(key, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void etcShortCoordinatesHttpErrorsAndReplyAfterLeaving() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(127.0);
        here.setLatitude(37.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        View v = tab(open(2), EtcSettingFragment.class);
        click(v, R.id.locBtn);
        toast("정상적으로 등록되었습니다.");
        // A short coordinate such as 127.0 is shown as given, not padded to five decimals.
        assertEquals("127.0", text(v, R.id.txLon));
        // Latitude is checked on a newly opened tab, so it comes from the server.
        assertEquals("37.5", text(tab(open(2), EtcSettingFragment.class), R.id.txLat));

        java.util.List<String> paths = java.util.Arrays.asList("GetParkingCar.xml", "IsILPRAPIKey.xml", "GetILPRAPIKey.xml", "SetTitleSave.xml", "SetGPSValue.xml", "SetParkingCar.xml");
        server.failing.addAll(paths);
        try {
            ShadowToast.reset();
            View failed = tab(open(2), EtcSettingFragment.class);
            // With these paths failing, opening the tab shows exactly two toasts.
            StandIns.waitFor(() -> ShadowToast.shownToastCount() == 2);
            set(failed, R.id.edCarCount, "1");
            set(failed, R.id.edMaxCount, "2");
            for (int id : new int[] {R.id.btn_title_save, R.id.locBtn, R.id.btnSetParking, R.id.btnAPI}) {
                ShadowToast.reset();
                click(failed, id);
                toast("서버에 접속할 수 없습니다.");
            }
        } finally {
            server.failing.removeAll(paths);
        }

        // The user leaves the tab before the reply comes.
        var left = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class).putExtra("etc", 2)).setup();
        View gone = tab(left.get(), EtcSettingFragment.class);
        set(gone, R.id.edCarCount, "1");
        set(gone, R.id.edMaxCount, "2");
        // performClick is called directly, so no wait runs before the activity is destroyed. The
        // success toast must still appear when the reply arrives after destroy.
        gone.findViewById(R.id.btnSetParking).performClick();
        left.pause().stop().destroy();
        toast("정상적으로 등록되었습니다.");
    }

    // ---- 5. in/out list ----

    /** Opens the in/out tab and waits for its rows, fee rules and discounts, as a user finds it before paying. */
    static View inoutTab(SettingActivity a, int rows) {
        // After the rows arrive, it also waits, through the fragment's private billingInfo and
        // discounts fields, until the fee rules and discount list are loaded. Payment steps need
        // both.
        press(a.findViewById(R.id.settingXML_btn_inout_list_show));
        View v = tab(a, InoutListFragment.class);
        list(v, R.id.rvInoutCar, rows);
        Object fragment = a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof InoutListFragment).findFirst().get();
        StandIns.waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(fragment, "billingInfo") != null
                && !((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(fragment, "discounts")).isEmpty());
        return v;
    }

    /** Taps the row of that plate, which opens its detail panel. */
    private static void tapCar(View v, String carNo) {
        // Lays the list out again with its current count, then presses the first row with that
        // plate. Only rows on the current page can be found.
        RecyclerView rv = list(v, R.id.rvInoutCar, ((RecyclerView) v.findViewById(R.id.rvInoutCar)).getAdapter().getItemCount());
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (carNo.equals(text(row(rv, i), R.id.tx_info_inout_car_carNo))) {
                press(row(rv, i));
                return;
            }
        }
        throw new AssertionError(carNo + " not listed");
    }

    @Test
    public void inoutListTodayRangeStateplatePagingDetailAndSlip() throws IOException {
        LocalDate today = LocalDate.now();
        // Today: 11가1111 parked and left, plus eleven cars still inside, which makes 12.
        // Yesterday's 44라4444 is counted only once the range starts yesterday, which makes 13.
        stay("11가1111", today, 1, 60);
        stay("44라4444", today.minusDays(1), 10, 60);
        for (int i = 0; i < 11; i++) {
            stay("33다00" + (10 + i), today, 3, -1);
        }
        SettingActivity a = open(null);
        View v = inoutTab(a, 10);
        assertEquals("검색된 차량 : 12 대", text(v, R.id.tvSearchCar));
        click(v, R.id.radio_remain);
        await(v, R.id.tvSearchCar, "검색된 차량 : 11 대");
        click(v, R.id.radio_all);
        await(v, R.id.tvSearchCar, "검색된 차량 : 12 대");

        // Twelve cars at ten per page leave two rows on page 2, and a further next shows the
        // last-page toast.
        click(v, R.id.btn_next_page);
        await(v, R.id.tvPageNum, "2 페이지");
        list(v, R.id.rvInoutCar, 2);
        click(v, R.id.btn_next_page);
        toast("마지막 페이지입니다.");
        set(v, R.id.search_carNo, "1111");
        click(v, R.id.btn_search_carNo);
        await(v, R.id.tvSearchCar, "검색된 차량 : 1 대");
        tapCar(v, "11가1111");
        // A car that has left but not paid shows as pending, with payment offered and plate
        // editing hidden.
        assertEquals("정산대기", text(v, R.id.txState));
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_payment).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.inout_info_edit).getVisibility());
        click(v, R.id.btn_print_receipt);
        toast("프린터가 연결되어있지 않습니다.");
        StandIns.connectPrinter();
        click(v, R.id.btn_print_receipt);
        assertTrue(printed(), printed().startsWith("TEXT|30|CENTER|확인증\n"));
        // The slip's date is the exit time: entry at 01:00 plus 60 minutes.
        assertTrue(printed(), printed().contains("차량번호 : 11가1111\n날짜 : " + today + " 02:00:00"));

        set(v, R.id.search_carNo, "");
        click(v, R.id.btn_SelectDay);
        click(v, R.id.start_date_picker);
        pick(today.minusDays(1), 0, 0);
        assertEquals(today.minusDays(1) + " 00:00", text(v, R.id.start_date_picker));
        click(v, R.id.btn_search_carNo);
        await(v, R.id.tvSearchCar, "검색된 차량 : 13 대");
    }

    @Test
    public void inoutPayInCashWithDiscountAndReceipt() throws IOException {
        // With value 50 and type "0", this discount halves the fee: 6000 becomes 3000 below.
        api.addDiscount(idx, "반값", "50", "0").execute();
        stay("11가1111", LocalDate.now(), 1, 60);
        SettingActivity a = open(null);
        View v = inoutTab(a, 1);
        tapCar(v, "11가1111");
        click(v, R.id.btn_payment);
        await(v, R.id.total_price, "요금  :  6000 원");
        click(v, R.id.btn_addDiscount);
        ListView discounts = v.findViewById(R.id.discountList);
        assertEquals(2, discounts.getAdapter().getCount());
        // Position 1 is the added discount; position 0 is the entry that every discount list holds
        // first.
        discounts.performItemClick(null, 1, 1);
        await(v, R.id.total_price, "요금  :  3000 원");
        ((CheckBox) v.findViewById(R.id.printer_check)).setChecked(true);
        StandIns.connectPrinter();
        click(v, R.id.payment_check);
        click(v, R.id.btn_payment3);
        StandIns.waitFor(() -> printed().contains("결제 금액 : 3000 원"));
        assertTrue(printed(), printed().startsWith("TEXT|30|CENTER|영수증\n"));
        message("[정산차량]  11가1111 차량이 출차 되었습니다. 주차 금액 : 3000원");
        // After payment the row reloads with the paid state, the discounted price and the discount
        // name.
        StandIns.waitFor(() -> "정산차량".equals(cell(v, R.id.rvInoutCar, 1, 0, R.id.tx_info_inout_car_state)));
        assertEquals("3000", cell(v, R.id.rvInoutCar, 1, 0, R.id.tx_info_inout_car_price));
        assertEquals("반값", cell(v, R.id.rvInoutCar, 1, 0, R.id.tx_info_inout_car_discount));
    }

    @Test
    public void inoutPayThroughPayAppByCardOrNfc() throws IOException {
        stay("11가1111", LocalDate.now(), 1, 60);
        stay("22나2222", LocalDate.now(), 2, 20);
        SettingActivity a = open(null);
        View v = inoutTab(a, 2);
        InoutListFragment page = (InoutListFragment) page(a, InoutListFragment.class);
        tapCar(v, "11가1111");
        click(v, R.id.btn_payment);
        await(v, R.id.total_price, "요금  :  6000 원");
        click(v, R.id.payment_check);
        click(v, R.id.btn_payment1);
        // The card step starts a pay app for a result with payappOcrPayment. The request carries
        // the price and hasTax=true from the pay-app value set at login.
        Uri request = shadowOf(a).getNextStartedActivityForResult().intent.getData();
        assertEquals("payappOcrPayment", request.getScheme());
        assertEquals("6000", request.getQueryParameter("goodPrice"));
        assertEquals("true", request.getQueryParameter("hasTax"));
        // The result is fed straight to the fragment with request code 1006. State 0 reports
        // failure; state 1 completes the payment and sends the exit message.
        page.onActivityResult(1006, Activity.RESULT_OK, new Intent().setData(Uri.parse("payapp://result?state=0")));
        toast("결제가 실패하였습니다.");
        page.onActivityResult(1006, Activity.RESULT_OK, new Intent().setData(Uri.parse("payapp://result?state=1")));
        message("[정산차량]  11가1111 차량이 출차 되었습니다. 주차 금액 : 6000원");

        tapCar(v, "22나2222");
        click(v, R.id.btn_payment);
        // Twenty minutes comes to 0 under this account's default fee rules.
        await(v, R.id.total_price, "요금  :  0 원");
        click(v, R.id.payment_check);
        // For 1000 won or less the card button is hidden and a toast explains why, so only the NFC
        // path is left.
        assertEquals(View.GONE, v.findViewById(R.id.btn_payment2).getVisibility());
        toast("1000원 이하는 카드결제가 불가합니다.");
        click(v, R.id.btn_payment2);
        confirm();
        assertEquals("payappNfcPayment", shadowOf(a).getNextStartedActivityForResult().intent.getData().getScheme());
        // The NFC result comes back under request code 1002.
        page.onActivityResult(1002, Activity.RESULT_OK, new Intent().setData(Uri.parse("payapp://result?state=1")));
        message("[정산차량]  22나2222 차량이 출차 되었습니다. 주차 금액 : 0원");
    }

    @Test
    public void inoutHttpErrorsShowUnreachableAndPayWithoutDiscountsOrFeeRules() throws IOException {
        stay("11가1111", LocalDate.now(), 1, 60);
        stay("22나2222", LocalDate.now(), 2, -1);
        SettingActivity a = open(null);
        // Waits for the fee tab's own load first, so the failing loads below are the ones the
        // in/out tab sends.
        await(tab(a, PaymentSettingFragment.class), R.id.edit_max_price, "50000");
        StandIns.unreachable(() -> press(a.findViewById(R.id.settingXML_btn_inout_list_show)), "DiscountLoad.xml", "SetBillingLoad.xml");
        View v = tab(a, InoutListFragment.class);
        list(v, R.id.rvInoutCar, 2);
        StandIns.unreachable(() -> click(v, R.id.btn_search_carNo), "InfoInoutCarLoad.xml");
        tapCar(v, "11가1111");
        StandIns.unreachable(() -> click(v, R.id.btn_payment), "PaymentLoadV2.xml");
        // The same tap, now without a failing path, loads the 6000 fee even though discounts and
        // fee rules failed to load.
        click(v, R.id.btn_payment);
        await(v, R.id.total_price, "요금  :  6000 원");
        click(v, R.id.payment_check);
        StandIns.unreachable(() -> click(v, R.id.btn_payment3), "InfoBillingListSave.xml");
        click(v, R.id.payment_check);
        // The second payment attempt gets past the billing save and fails only at GcmSend.xml.
        StandIns.unreachable(() -> click(v, R.id.btn_payment3), "GcmSend.xml");
        // The payment is recorded on the server despite the failed final step; the first 11
        // characters are "6000|0|6000".
        assertEquals("6000|0|6000", server.parking.payment(idx, "11가1111").substring(0, 11));

        tapCar(v, "22나2222");
        StandIns.unreachable(() -> {
            click(v, R.id.inout_info_edit);
            confirm();
            set(form(), R.id.ed_change_carno, "22나2223");
            click(form(), R.id.popup_change_btn);
        }, "SetInOutDataChange.xml");
        StandIns.unreachable(() -> {
            click(v, R.id.inout_info_remove);
            confirm();
        }, "SetInOutDataDelete.xml");
    }

    @Test
    public void inoutUnpaidPlateChangedOrDeleted() throws IOException {
        stay("22나2222", LocalDate.now(), 1, -1);
        stay("55마5555", LocalDate.now(), 2, -1);
        View v = inoutTab(open(null), 2);
        tapCar(v, "22나2222");
        // A car still inside shows as unpaid, and its plate can be edited.
        assertEquals("미정산차량", text(v, R.id.txState));
        click(v, R.id.inout_info_edit);
        confirm();
        View form = form();
        set(form, R.id.ed_change_carno, "22나2223");
        click(form, R.id.popup_change_btn);
        toast("정상적으로 변경되었습니다.");
        // With two rows, the renamed car shows at position 1.
        StandIns.waitFor(() -> cell(v, R.id.rvInoutCar, 2, 1, R.id.tx_info_inout_car_carNo).equals("22나2223"));

        tapCar(v, "55마5555");
        click(v, R.id.inout_info_remove);
        confirm();
        toast("차량기록이 삭제되었습니다.");
        // After deleting 55마5555 one row is left, and the detail panel is hidden.
        assertEquals("22나2223", cell(v, R.id.rvInoutCar, 1, 0, R.id.tx_info_inout_car_carNo));
        assertEquals(View.GONE, v.findViewById(R.id.inout_info_layout).getVisibility());
    }

    // ---- 6. billing totals ----

    @Test
    public void billingTotalsHttpErrorShowsUnreachable() {
        SettingActivity a = open(null);
        StandIns.unreachable(() -> press(a.findViewById(R.id.settingXML_btn_billing_list_show)), "InfoBillingListLoad.xml");
    }

    /** A stay paid as the app pays it: PaymentLoadV2, then InfoBillingListSave with its figures. */
    private void paid(String carNo, LocalDate day, int minutes, String discountIdx) throws IOException {
        // Each paid stay enters at 05:00. The fee, discount and final price come from loadPayment
        // and are saved with the billing list, as the app does.
        stay(carNo, day, 5, minutes);
        PaymentLoad p = api.loadPayment(idx, carNo, discountIdx).execute().body();
        api.saveBillingList(idx, carNo, p.getInfoInIdx(), p.getInfoOutIdx(), discountIdx, p.getTotalPrice(), p.getDiscountPrice(),
                p.getPrice(), "false", null, "0", null).execute();
    }

    @Test
    public void billingTotalsTodayOrRangeAndPrinted() throws IOException {
        api.addDiscount(idx, "천원", "1000", "1").execute();
        // Index 1 is the discount just added, since index 0 is already present.
        String discount = ((Discount) api.loadDiscount(idx).execute().body().getDiscounts().get(1)).getIdx();
        LocalDate today = LocalDate.now();
        // Today: 60 minutes at 6000 less 1000 is 5000, and 50 minutes at 4000 makes 9000 paid.
        // That is 10000 before discount, 110 minutes, and 3 entries counting the parked 33다3333.
        paid("11가1111", today, 60, discount);
        paid("22나2222", today, 50, "");
        paid("44라4444", today.minusDays(1), 40, "");
        stay("33다3333", today, 6, -1);
        SettingActivity a = open(null);
        press(a.findViewById(R.id.settingXML_btn_billing_list_show));
        View v = tab(a, BillingListFragment.class);
        await(v, R.id.tx_billing_list_givenprice, "9,000");
        assertEquals("3", text(v, R.id.tx_billing_list_in_car_number));
        assertEquals("2", text(v, R.id.tx_billing_list_out_car_number));
        assertEquals("110", text(v, R.id.tx_billing_list_payment_time));
        assertEquals("10,000", text(v, R.id.tx_billing_list_realprice));
        assertEquals("1,000", text(v, R.id.tx_billing_list_discountprice));

        click(v, R.id.btn_SelectDay);
        click(v, R.id.tx_billing_start_date_picker);
        // From yesterday 00:00 the 40-minute stay adds 2000: 11000 paid, 4 entries, 3 exits and
        // 150 minutes.
        pick(today.minusDays(1), 0, 0);
        click(v, R.id.btn_send_billing_show);
        await(v, R.id.tx_billing_list_givenprice, "11,000");
        assertEquals("4", text(v, R.id.tx_billing_list_in_car_number));

        click(v, R.id.btn_billing_receipt_print);
        // The totals tab's no-printer toast differs from the in/out slip's.
        toast("연결된 프린터가 없습니다. 다시 한번 확인해주세요.");
        StandIns.connectPrinter();
        click(v, R.id.btn_billing_receipt_print);
        // The totals slip prints the chosen range and the sums traced above, with thousands
        // separators as the screen shows them.
        assertTrue(printed(), printed().startsWith("TEXT|28|LEFT|\n[수입 집계]\nㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ\n기간: " + today.minusDays(1) + " ~ " + today
                + "\n총입차수 : 4\n총출차수 : 3\n총주차시간: 150\n할인전수입: 12,000\n할인금액: 1,000\n수입액: 11,000\n"));
    }
}
