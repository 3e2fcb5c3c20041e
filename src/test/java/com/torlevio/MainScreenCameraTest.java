/*
 * Robolectric tests that drive PreviewActivity, the main screen, with camera frames from
 * CameraStandIn, rendered by scene as JPEGs of a plate or an empty view. open creates an account,
 * links it to PayApp and saves lot data through plain HTTP calls to the parking server, then logs
 * in so the screen is built from the intent LoginActivity starts. It gives the camera view its
 * surface and waits until the lot data has loaded. The sounds the app plays are recorded through
 * ShadowMediaPlayer. tearDown runs the activity through destroy and resets the camera, so each
 * test starts with no camera open.
 */
package com.torlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torlevio.activity.LoginActivity;
import com.torlevio.activity.PreviewActivity;
import com.torlevio.dialog.AutoDetectionDialog;
import com.torlevio.state.PrinterHolder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.CameraStandIn;
import standin.StandInServer;

/** The main screen: opening it, cars in and out by photo, auto-detection, flash, zoom and help. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp") // a phone held sideways: the camera's 640x480 frames fill the screen
public class MainScreenCameraTest {
    private static final String PLATE = "12가3456";
    /**
     * The counter is static so titles differ across tests in one run, for example 카메라1 and then
     * 카메라2.
     */
    private static int accounts;

    private StandInServer server;
    /**
     * Each media source the app prepares is appended in order, so the last entry is the latest
     * sound.
     */
    private final List<DataSource> sounds = new ArrayList<>();
    private ActivityController<PreviewActivity> controller;
    private PreviewActivity screen;
    private String idx;
    private String title;

    @Before
    public void setUp() {
        server = StandIns.server();
        server.parking.eventPause = false;
        server.parking.appVersion = "1.0.0";
        // Returning an empty MediaInfo for any source lets the app's media player prepare every
        // sound without failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        // TelephonyManager reports the same number as the account's phone.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("01012345678");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The controller is torn down in lifecycle order so the camera view is released before
            // CameraStandIn.reset.
            controller.pause().stop().destroy();
        }
        CameraStandIn.reset();
    }

    /**
     * A fresh account linked to PayApp, with its lot's title, spaces and receipt header saved, logs in;
     * the screen LoginActivity starts is built from that Intent and its camera view gets its surface.
     */
    private void open() throws Exception {
        final String id = "camera" + ++accounts + "_" + System.nanoTime();
        title = "카메라" + accounts;
        // idx must be set before the get calls below, since get appends it to every request.
        idx = server.parking.addAccount(id, "pass1234", title, "01012345678", "서울시 중구");
        get("PayAppJoin.xml?payappId=seller" + idx + "&hasTax=0");
        get("SetTitleSave.xml?title=" + URLEncoder.encode(title, StandardCharsets.UTF_8));
        get("SetParkingCar.xml?carCount=0&maxCount=30");
        get("SetReceiptInsert.xml?descName=" + URLEncoder.encode(title, StandardCharsets.UTF_8) + "&descAddress=a&descCall=0212345678&descMemo=m");
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.torlevio");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        ((EditText) login.findViewById(R.id.ed_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.ed_login_password)).setText("pass1234");
        login.findViewById(R.id.btn_login).performClick();
        final Intent[] started = new Intent[1];
        StandIns.waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        // The login leads to PreviewActivity rather than the PayApp guide because PayAppJoin was
        // saved above.
        assertEquals(PreviewActivity.class.getName(), started[0].getComponent().getClassName());
        controller = Robolectric.buildActivity(PreviewActivity.class, started[0]).setup();
        screen = controller.get();
        // The window system gives the laid-out camera view its surface (Robolectric does not).
        final SNMCameraView camera = screen.findViewById(R.id.camerapreview);
        // The surface is sized to the view's own laid-out width and height.
        shadowOf(camera).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, camera.getWidth(), camera.getHeight());
        // Both conditions are needed: maxCount shows the lot's spaces, and the printer's parking
        // name shows that the receipt header has loaded.
        StandIns.waitFor(() -> text(R.id.maxCount).length() > 0 && title.equals(PrinterHolder.getPrinter().getParkingName()));
    }

    /** Calls the parking stand-in for this account and returns its reply. */
    private String get(String pathAndQuery) throws Exception {
        // "&loginIdx=" is appended to the path, so the path must already contain "?".
        // "GetParkingCar.xml?" becomes "GetParkingCar.xml?&loginIdx=" followed by the index.
        try (InputStream in = new URL(server.baseUrl() + pathAndQuery + "&loginIdx=" + idx).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks an in/out button, which acts after 0.1 s. */
    private void press(int id) {
        screen.findViewById(id).performClick();
        // Without advancing the looper by 100 ms the click's delayed action would never run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static DataSource sound(int raw) {
        // The URI is built from the resource id in the form the app hands to the media player, so
        // the two can be compared with equals.
        return DataSource.toDataSource("android.resource://com.torlevio/" + raw);
    }

    /** A 640x480 JPEG of what the camera sees: grey, a white plate with a black rim, the number in Nanum Gothic. */
    private static Path scene(boolean plate, String number) throws Exception {
        final BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, 640, 480);
        if (plate) {
            g.setColor(Color.WHITE);
            // The 230x100 plate is centred on the 640x480 frame: 205+115=320 and 190+50=240.
            g.fillRect(205, 190, 230, 100);
            g.setColor(Color.BLACK);
            g.setStroke(new BasicStroke(4));
            g.drawRect(205, 190, 230, 100);
        }
        if (number != null) {
            g.setColor(Color.BLACK);
            // The font is loaded from a fixed system path, so the test needs it installed.
            g.setFont(Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/nanum/NanumGothicBold.ttf")).deriveFont(44f));
            // The text is centred on x=320 by subtracting half its measured width, with its
            // baseline at 256, inside the plate.
            g.drawString(number, 320 - g.getFontMetrics().stringWidth(number) / 2, 256);
        }
        g.dispose();
        final Path file = Files.createTempFile("scene", ".jpg");
        // deleteOnExit removes each scene when the test JVM ends.
        file.toFile().deleteOnExit();
        ImageIO.write(image, "jpg", file.toFile());
        return file;
    }

    @Test
    public void screenOpensFromLoginWithLotDataAndCamera() throws Exception {
        open();
        assertEquals(title, text(R.id.tv_title));
        // The count and the maximum are split over two views, so 0 cars of 30 reads as " ( 0 / "
        // and "30 )".
        assertEquals(" ( 0 / ", text(R.id.carCount));
        assertEquals("30 )", text(R.id.maxCount));
        final ListView discounts = screen.findViewById(R.id.discountList);
        StandIns.waitFor(() -> {
            // The add button is clicked on every poll until the discount list has loaded.
            screen.findViewById(R.id.btn_addDiscount).performClick();
            return discounts.getAdapter().getCount() > 0;
        });
        assertEquals("할인없음", discounts.getAdapter().getItem(0));
        // OpenCV loaded and the camera view started: the zoom bar reaches the camera's largest zoom.
        assertNotEquals("There is a problem", ShadowToast.getTextOfLatestToast());
        assertEquals(30, ((SeekBar) screen.findViewById(R.id.sb_zoom_level)).getMax());
    }

    @Test
    public void carInByPhoto() throws Exception {
        open();
        CameraStandIn.show(scene(true, PLATE));
        press(R.id.btn_apply_in);
        StandIns.waitFor(() -> text(R.id.carCount).equals(" ( 1 / "));
        assertEquals(PLATE, text(R.id.tv_in_carNo));
        // The latest sound must be the entry sound.
        assertEquals(sound(R.raw.incar), sounds.get(sounds.size() - 1));
        // The entry is also pushed as a message carrying the lot title and the plate.
        assertTrue(server.situation.messages.stream()
                .anyMatch(m -> title.equals(m.title()) && (PLATE + " 차량이 입차 되었습니다.").equals(m.message())));
    }

    @Test
    public void shotWithoutPlateIsNotRecognised() throws Exception {
        open();
        CameraStandIn.show(scene(false, null));
        press(R.id.btn_apply_in);
        StandIns.waitFor(() -> "미인식".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sound(R.raw.error_2), sounds.get(sounds.size() - 1));
        assertEquals("", text(R.id.tv_in_carNo));
        assertTrue(screen.findViewById(R.id.btn_apply_in).isEnabled());
        // The server still counts no car, so a failed read saves nothing.
        assertTrue(get("GetParkingCar.xml?").contains("<carCount>0</carCount>"));
    }

    @Test
    public void carOutByPhoto() throws Exception {
        open();
        ((EditText) screen.findViewById(R.id.ed_insert_carno)).setText(PLATE);
        press(R.id.btn_apply_in);
        StandIns.waitFor(() -> text(R.id.tv_in_carNo).equals(PLATE));
        CameraStandIn.show(scene(true, PLATE));
        press(R.id.btn_apply_out);
        StandIns.waitFor(() -> screen.findViewById(R.id.payment_layout).getVisibility() == View.VISIBLE);
        assertEquals(PLATE, text(R.id.tv_out_carNo));
        assertEquals(PLATE, text(R.id.payment_carNo));
        // The fee rules loaded when the screen opened: the first 30 minutes are free.
        assertEquals("무료시간  :  30 분", text(R.id.base_time));
        assertTrue(sounds.contains(sound(R.raw.outcar)));
        // The exit takes the count back to zero after the payment panel shows.
        StandIns.waitFor(() -> text(R.id.carCount).equals(" ( 0 / "));
    }

    @Test
    public void autoDetectionFindsPlateAndEntersCar() throws Exception {
        open();
        screen.findViewById(R.id.llAutoDetection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View icon = screen.findViewById(R.id.ivAuto);
        // Turning auto-detection on switches its icon to the pause drawable.
        assertEquals(R.drawable.ic_pause_circle_outline_black_24dp, shadowOf(icon.getBackground()).getCreatedFromResId());
        CameraStandIn.show(scene(true, PLATE));
        // A single frame is delivered, and it alone must lead to the dialog.
        CameraStandIn.frame();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AutoDetectionDialog);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(PLATE, ((EditText) dialog.findViewById(R.id.etCarNo)).getText().toString());
        dialog.findViewById(R.id.btnInComingCar).performClick();
        StandIns.waitFor(() -> text(R.id.carCount).equals(" ( 1 / "));
        assertEquals(PLATE, text(R.id.tv_in_carNo));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void autoDetectionIgnoresFrameWithoutPlateAndItsCloseSavesNothing() throws Exception {
        open();
        screen.findViewById(R.id.llAutoDetection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The number alone, with no plate around it: no four-cornered contour, so nothing is captured.
        CameraStandIn.show(scene(false, PLATE));
        CameraStandIn.frame();
        // The check runs right after the frame: a frame without a plate writes no temp.jpg.
        assertFalse(new File(screen.getFilesDir(), "temp.jpg").exists());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AutoDetectionDialog);
        CameraStandIn.show(scene(true, PLATE));
        CameraStandIn.frame();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AutoDetectionDialog);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Closing the dialog enters nothing, so the car number, the server count and the messages
        // stay unchanged.
        dialog.findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("", text(R.id.tv_in_carNo));
        assertTrue(get("GetParkingCar.xml?").contains("<carCount>0</carCount>"));
        assertTrue(server.situation.messages.stream().noneMatch(m -> title.equals(m.title())));
    }

    @Test
    public void flashZoomAndHelp() throws Exception {
        open();
        final ImageButton flash = screen.findViewById(R.id.btn_flash);
        flash.performClick();
        // Each click toggles the real camera parameter and the button drawable together.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CameraStandIn.camera().getParameters().getFlashMode());
        assertEquals(R.drawable.bt_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraStandIn.camera().getParameters().getFlashMode());
        assertEquals(R.drawable.bt_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        ((SeekBar) screen.findViewById(R.id.sb_zoom_level)).setProgress(12);
        // The seek bar's progress is passed straight to the camera as its zoom level.
        assertEquals(12, CameraStandIn.camera().getParameters().getZoom());
        screen.findViewById(R.id.btn_help).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_help).getVisibility());
        screen.findViewById(R.id.btn_help_close).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_help).getVisibility());
    }
}
