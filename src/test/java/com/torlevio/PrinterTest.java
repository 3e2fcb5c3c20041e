/*
 * Tests the settings screen's tabs and its printer page: Bluetooth pairing and connection, the
 * receipt header and logo, and the receipt sent to the printer after a cash payment. Each test
 * logs in by writing a new account's id and index to PrefsStore, and gets a random printer MAC
 * address. The app keeps connection state in static fields (MyApplication's mode, socket and
 * connector, PrinterHolder, Connector's printed list), so setUp and tearDown reset them around
 * every test. Robolectric's Bluetooth shadows play the printer, and Connector.printed() records
 * what the app sends to it.
 */
package com.torlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torlevio.activity.SettingActivity;
import com.torlevio.api.ParkingClient;
import com.torlevio.api.service.ParkingService;
import com.torlevio.billing.list.PrinterSettingFragment;
import com.torlevio.custom.MyApplication;
import com.torlevio.helper.PrefsStore;
import com.torlevio.pojo.Printer;
import com.torlevio.state.PrinterHolder;

import device.printer.connection.Connector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    /**
     * The order matches the pager: the tab at index i shows page i, and index 3 is the printer
     * tab.
     */
    private static final int[] TABS = {R.id.settingXML_btn_set_payment, R.id.settingXML_btn_set_register, R.id.settingXML_btn_set_etc,
            R.id.settingXML_btn_print_setting, R.id.settingXML_btn_inout_list_show, R.id.settingXML_btn_billing_list_show};

    private StandInServer server;
    private Context app;
    private String mac;

    @Before
    public void setUp() {
        server = StandIns.server();
        app = RuntimeEnvironment.getApplication();
        // The random suffix keeps each test's account apart from those of earlier tests.
        String id = "prn" + UUID.randomUUID().toString().substring(0, 8);
        PrefsStore.setLoginId(app, id);
        // addAccount returns the new account's index, which the app then reads as its login index.
        PrefsStore.setLoginIdx(app, server.parking.addAccount(id, "pw1234", "프린터", "01012345678", "서울"));
        int n = UUID.randomUUID().hashCode() & 0xFFFF;
        // The address ends in the two bytes of a random 16-bit value, for example 0x1A2B gives
        // 00:11:22:33:1A:2B, so tests do not share a printer registration.
        mac = String.format("00:11:22:33:%02X:%02X", n >> 8, n & 0xFF);
        Connector.clearPrinted();
        MyApplication.resetConnection(); // a printer kept from an earlier test holds that test's Bluetooth adapter
    }

    @After
    public void tearDown() {
        // Static connection state and the stored logo outlive the activity, so each is cleared
        // here, including MyApplication's private connector field, which is reached by reflection.
        server.parking.registeredPrinters.remove(mac);
        MyApplication.resetConnection();
        MyApplication.setMode(0);
        ReflectionHelpers.setStaticField(MyApplication.class, "connector", null);
        PrefsStore.setPrinterImage(app, "");
    }

    /**
     * A null etc leaves the extra off and the pager opens on page 0; a value such as 2 opens that
     * page directly.
     */
    private ActivityController<SettingActivity> open(Integer etc) {
        Intent intent = new Intent(app, SettingActivity.class);
        if (etc != null) {
            intent.putExtra("etc", etc);
        }
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    /** Opens the settings as the main screen does, then the printer tab. */
    private SettingActivity printerTab() {
        SettingActivity activity = open(null).get();
        activity.findViewById(R.id.settingXML_btn_print_setting).performClick();
        StandIns.waitFor(() -> true);
        return activity;
    }

    /** A bonded printer named BMV2 at mac, in Robolectric's Bluetooth host; the server lists it when registered. */
    private BluetoothDevice pairPrinter(boolean registered) {
        // The adapter must be enabled, and the device bonded and listed among the bonded devices,
        // before the printer page will try to connect.
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        adapter.enable();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName("BMV2");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        // The socket is made through ShadowBluetoothSocket's non-public create method and stored
        // as ShadowBluetoothDevice's static socket; the tests later read its output sink to see
        // the bytes the app wrote.
        BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                ReflectionHelpers.ClassParameter.from(BluetoothDevice.class, device));
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", socket);
        if (registered) {
            server.parking.registeredPrinters.add(mac);
        }
        return device;
    }

    /** Pairs a registered printer and connects it from the printer tab, as a user does. */
    private ActivityController<SettingActivity> connected() {
        pairPrinter(true);
        ActivityController<SettingActivity> controller = open(null);
        controller.get().findViewById(R.id.settingXML_btn_print_setting).performClick();
        controller.get().findViewById(R.id.btn_search_print).performClick();
        // Mode 3 is the value the connect test ties to the connected status text and the visible
        // disconnect button.
        StandIns.waitFor(() -> MyApplication.getMode() == 3);
        return controller;
    }

    private String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsSwitchPagesAndEtcExtraOpensEtc() {
        SettingActivity activity = open(null).get();
        ViewPager pager = activity.findViewById(R.id.settingXML_pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(TABS[0]).isSelected());
        // The sequence visits every tab and ends back on tab 0, checking that only the clicked tab
        // is selected each time.
        for (int i : new int[] {1, 2, 3, 4, 5, 0}) {
            activity.findViewById(TABS[i]).performClick();
            StandIns.waitFor(() -> true);
            assertEquals(i, pager.getCurrentItem());
            for (int t = 0; t < TABS.length; t++) {
                assertEquals(t == i, activity.findViewById(TABS[t]).isSelected());
            }
        }
        // Tab 3 no longer selected keeps the normal text colour, while the tab picked by the etc
        // extra gets the primary button colour.
        assertEquals(ContextCompat.getColor(activity, R.color.colorNormalText), ((Button) activity.findViewById(TABS[3])).getCurrentTextColor());
        activity.findViewById(R.id.settingXML_btn_close).performClick();
        assertTrue(activity.isFinishing());

        SettingActivity etc = open(2).get();
        assertEquals(2, ((ViewPager) etc.findViewById(R.id.settingXML_pager)).getCurrentItem());
        assertTrue(etc.findViewById(R.id.settingXML_btn_set_etc).isSelected());
        assertEquals(ContextCompat.getColor(etc, R.color.colorPrimaryButton), ((Button) etc.findViewById(R.id.settingXML_btn_set_etc)).getCurrentTextColor());
    }

    @Test
    public void findsAndConnectsRegisteredPrinter() throws Exception {
        pairPrinter(true);
        ActivityController<SettingActivity> controller = open(null);
        SettingActivity activity = controller.get();
        activity.findViewById(R.id.settingXML_btn_print_setting).performClick();
        activity.findViewById(R.id.btn_search_print).performClick();
        StandIns.waitFor(() -> MyApplication.getMode() == 3);
        BluetoothSocket socket = MyApplication.getSocket();
        assertEquals(mac, socket.getRemoteDevice().getAddress());
        assertEquals("BMV2(" + mac + ")와 연결 완료", text(activity, R.id.tv_status));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_disconnect).getVisibility());
        // The first seven bytes the app writes after connecting must match this exact sequence.
        InputStream sent = shadowOf(socket).getOutputStreamSink();
        byte[] init = new byte[7];
        assertEquals(7, sent.read(init));
        assertEquals("[27, 43, 30, 32, 27, 116, 13]", Arrays.toString(init));
        // After pause and resume the status is rebuilt without the MAC address in brackets.
        controller.pause().resume();
        assertEquals("BMV2 연결 완료", text(activity, R.id.tv_status));
    }

    @Test
    public void findPrinterRefusals() {
        BluetoothDevice device = pairPrinter(false);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        SettingActivity activity = printerTab();
        View search = activity.findViewById(R.id.btn_search_print);

        // The refusals are checked in order: Bluetooth off, then no bonded printer, then a bonded
        // printer the server has not registered.
        shadowOf(adapter).setEnabled(false);
        search.performClick();
        assertEquals("블루투스를 켜주세요.", ShadowToast.getTextOfLatestToast());

        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>());
        search.performClick();
        assertEquals("BMV2를 페어링해주세요.", ShadowToast.getTextOfLatestToast());
        // With no bonded printer the app also opens the system Bluetooth settings.
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        search.performClick();
        // The unregistered case needs a server round trip, so the test waits for the toast; mode
        // stays 0 and no socket is kept.
        StandIns.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("해당 프린터는 등록된 프린터가 아닙니다."));
        assertEquals(0, MyApplication.getMode());
        assertNull(MyApplication.getSocket());
        assertEquals("BMV2를 연결해주세요", text(activity, R.id.tv_status));
    }

    @Test
    public void disconnectReturnsToNotConnected() {
        SettingActivity activity = connected().get();
        activity.findViewById(R.id.tv_disconnect).performClick();
        StandIns.waitFor(() -> MyApplication.getMode() == 0);
        // The status text and button changes come a little after mode reaches 0, so the main
        // looper is run on by 100 ms first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("BMV2를 연결해주세요", text(activity, R.id.tv_status));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_disconnect).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_search_print).isClickable());
        // The socket object stays in MyApplication after disconnecting, but it is no longer
        // connected.
        assertFalse(MyApplication.getSocket().isConnected());
    }

    @Test
    public void receiptHeaderLoadsAndSaves() {
        SettingActivity activity = printerTab();
        activity.findViewById(R.id.btn_save).performClick();
        // Saving with all four header fields empty gets the parameter error toast.
        StandIns.waitFor(() -> "Parameter 에러".equals(ShadowToast.getTextOfLatestToast()));

        String[] header = {"토를레비오 주차장", "서울시 중구 1", "02-123-4567", "감사합니다"};
        int[] fields = {R.id.ed_Name, R.id.ed_Address, R.id.ed_Call, R.id.edMemo};
        for (int i = 0; i < 4; i++) {
            ((TextView) activity.findViewById(fields[i])).setText(header[i]);
        }
        activity.findViewById(R.id.btn_save).performClick();
        StandIns.waitFor(() -> "정상적으로 저장되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        Printer printer = PrinterHolder.getPrinter();
        // A successful save also updates PrinterHolder, so the header is ready for printing
        // without a reload.
        assertEquals(Arrays.asList(header), Arrays.asList(printer.getParkingName(), printer.getAddress(), printer.getPhone(), printer.getMemo()));

        SettingActivity again = printerTab();
        // A new printer tab loads the saved header from the server; the wait covers that load.
        StandIns.waitFor(() -> text(again, R.id.ed_Name).length() > 0);
        for (int i = 0; i < 4; i++) {
            assertEquals(header[i], text(again, fields[i]));
        }
    }

    @Test
    public void receiptLogoPickedScaledKeptAndDeleted() {
        SettingActivity activity = printerTab();
        ImageView picture = activity.findViewById(R.id.image_user_picture);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked image reports 1024 by 200, so scaling to width 512 halves both sides and
        // gives a 512 by 100 logo.
        ShadowBitmapFactory.provideWidthAndHeightHints(picked, 1024, 200);

        // External storage is set as mounted before the picture is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        picture.performClick();
        // Dialog item 0 picks from the gallery with ACTION_PICK; item 1 deletes the logo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(512, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        // The scaled logo is kept in PrefsStore as Base64, and a newly opened printer tab shows it
        // again.
        byte[] kept = Base64.decode(PrefsStore.getPrinterImage(app), Base64.DEFAULT);
        Bitmap logo = BitmapFactory.decodeByteArray(kept, 0, kept.length);
        assertEquals(512, logo.getWidth());
        assertEquals(100, logo.getHeight());

        ImageView reopened = printerTab().findViewById(R.id.image_user_picture);
        assertEquals(512, ((BitmapDrawable) reopened.getDrawable()).getBitmap().getWidth());

        picture.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Deleting clears the stored image and puts the add-picture drawable back.
        assertEquals("", PrefsStore.getPrinterImage(app));
        assertEquals(R.drawable.ic_add_picture, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void receiptAndPrinterCheckHttpErrors() {
        List<String> paths = Arrays.asList("SetReceiptLoad.xml", "SetReceiptInsert.xml", "IsRegistedPrinter.xml");
        // Making these three paths fail covers the header load on opening the tab, the header save
        // and the printer registration check.
        server.failing.addAll(paths);
        try {
            pairPrinter(true);
            SettingActivity activity = printerTab();
            StandIns.waitFor(() -> "서버에 접속할 수 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
            for (int id : new int[] {R.id.btn_save, R.id.btn_search_print}) {
                // The toast is reset before each click, so the toast left by the previous step
                // cannot satisfy the wait.
                ShadowToast.reset();
                activity.findViewById(id).performClick();
                StandIns.waitFor(() -> "서버에 접속할 수 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
            }
            assertEquals(0, MyApplication.getMode());
        } finally {
            // The failing paths are removed in finally, so a failed assertion does not leave later
            // tests with a failing server.
            server.failing.removeAll(paths);
        }
    }

    /** A car 90 minutes in and now out (as the main screen saves it), then paid in cash on the in/out tab with the receipt ticked. */
    private void payWithReceipt(SettingActivity activity) {
        ((RecyclerView) SettingsTabsTest.inoutTab(activity, 1).findViewById(R.id.rvInoutCar)).getChildAt(0).performClick();
        activity.findViewById(R.id.btn_payment).performClick();
        // The car entered 90 minutes before leaving, and the wait holds until the total shows
        // 12000.
        StandIns.waitFor(() -> text(activity, R.id.total_price).contains("12000"));
        ((CheckBox) activity.findViewById(R.id.printer_check)).setChecked(true);
        activity.findViewById(R.id.payment_check).performClick();
        activity.findViewById(R.id.btn_payment3).performClick();
        StandIns.waitFor(() -> ShadowToast.showedToast("결제되었습니다."));
    }

    private void carInAndOut(String carNo) throws Exception {
        ParkingService parking = ParkingClient.getParkingService();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // Both times use the yyyy-MM-dd HH:mm:ss format, with entry 90 minutes before now and exit
        // at now.
        String in = format.format(new Date(now - 90 * 60000L)), out = format.format(new Date(now));
        String idx = PrefsStore.getLoginIdx(app);
        // The entry save with status "1" must return code "100", and the exit save with status "2"
        // must return "200".
        assertEquals("100", parking.saveInOutData(idx, carNo, carNo, in, in, "", "1", "0").execute().body().getResultCode());
        assertEquals("200", parking.saveInOutData(idx, carNo, carNo, out, out, "", "2", "0").execute().body().getResultCode());
    }

    @Test
    public void paidReceiptReachesPrinterInOrder() throws Exception {
        String idx = PrefsStore.getLoginIdx(app);
        // The header is stored before the tab opens, so it is loaded into the page and used in the
        // printed body.
        ParkingClient.getParkingService().insertReceipt(idx, "토를레비오 주차장", "서울시 중구 1", "02-123-4567", "감사합니다").execute();
        Bitmap logo = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        PrefsStore.setPrinterImage(app, PrinterSettingFragment.encodeBase64(logo));
        carInAndOut("12가3456");
        SettingActivity activity = connected().get();
        StandIns.waitFor(() -> text(activity, R.id.ed_Name).length() > 0);
        payWithReceipt(activity);

        List<Object> printed = Connector.printed();
        // A printed receipt is exactly three items in order: the centred title, the body text,
        // then the logo bitmap.
        assertEquals(3, printed.size());
        assertEquals("TEXT|30|CENTER|영수증", printed.get(0));
        String body = (String) printed.get(1);
        assertTrue(body, body.startsWith("TEXT|28|LEFT|\n사업자명 : 토를레비오 주차장\n주소 : 서울시 중구 1\n전화번호 : 02-123-4567\n감사합니다\n"));
        // Each date is printed as a date line, then eleven spaces and a 12-hour time marked 오전 or
        // 오후.
        String date = "\\d{4}-\\d\\d-\\d\\d\n {11}오[전후] \\d{1,2}:\\d\\d:\\d\\d\n";
        assertTrue(body, Pattern.compile("차량번호 : 12가3456\n입차날짜 : " + date + "출차날짜 : " + date
                + "할인 종류: 없음\n결제 금액 : 12000 원\n").matcher(body).find());
        // The 64-pixel-wide logo reaches the printer at its stored width.
        assertEquals(64, ((Bitmap) printed.get(2)).getWidth());
    }

    @Test
    public void paidReceiptWithoutPrinterSendsNothing() throws Exception {
        carInAndOut("34나5678");
        // No printer is connected here, so the ticked receipt gives the not-connected toast and
        // nothing is recorded.
        payWithReceipt(open(null).get());
        assertEquals("프린터가 연결되어 있지 않습니다. 설정에서 확인바랍니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(Connector.printed().isEmpty());
    }
}
