/*
 * Robolectric tests for the start and account flow: LoginActivity's event notice and version
 * check, sign-up in JoinActivity, login, and leaving the app. setUp puts the server's startup
 * flags back before each test, so startup shows no event or update prompt unless a test asks for
 * one. launch builds LoginActivity from the launcher intent, as a real start would. logIn chains
 * launch, typing, clicking and waiting, and it is reused by other tests.
 */
package com.torlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torlevio.activity.JoinActivity;
import com.torlevio.activity.LoginActivity;
import com.torlevio.activity.PayAppGuideActivity;
import com.torlevio.helper.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIns.server();
        // These are reset before each test. With no event pending and a server version equal to
        // the app's, startup goes straight to showing the version.
        server.parking.eventPause = false;
        server.parking.appVersion = "1.0.0";
        server.parking.updateYn = "False";
    }

    static LoginActivity launch() {
        // The launcher intent gives LoginActivity the same action and category as a start from the
        // home screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.torlevio");
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    static String newId() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@lot.example";
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in from the launcher and returns the screen the app starts next. */
    static Intent logIn(String id, String password) {
        LoginActivity login = launch();
        type(login, R.id.ed_login_id, id);
        type(login, R.id.ed_login_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // peekNextStartedActivity waits without taking the intent off the queue, so the following
        // get still returns it.
        StandIns.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void startShowsEventThenVersion() {
        server.parking.eventPause = true;
        LoginActivity activity = launch();
        StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        TextView version = activity.findViewById(R.id.tx_version);
        // While the event dialog is open the version check has not finished, so the version text
        // is still empty.
        assertEquals("", version.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> version.getText().length() > 0);
        // The label is "v" followed by the server's appVersion.
        assertEquals("v1.0.0", version.getText().toString());
    }

    @Test
    public void newerServerVersionPromptsUpdate() {
        server.parking.appVersion = "1.0.1";
        launch();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("업데이트", ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        assertTrue(prompt.isShowing());

        // a two-digit part is newer than a one-digit one (the app is 1.0.0)
        server.parking.appVersion = "10.0.0";
        // A second launch is needed to see the second prompt; the dialog being checked must be a
        // new one, not the first prompt.
        TextView version = launch().findViewById(R.id.tx_version);
        StandIns.waitFor(() -> version.length() > 0);
        assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
    }

    private static JoinActivity fillJoinForm(String id, String password) {
        // Every field is filled and the passwords match, so in the tests below only the id or a
        // changed field decides the outcome.
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        join.findViewById(R.id.radio_agree).performClick();
        type(join, R.id.join_id, id);
        type(join, R.id.join_pw, password);
        type(join, R.id.join_pw_re, password);
        type(join, R.id.join_name, "중앙 주차장");
        type(join, R.id.join_phone, "01012345678");
        type(join, R.id.join_address, "서울시 중구");
        return join;
    }

    @Test
    public void signUp() {
        LoginActivity login = launch();
        login.findViewById(R.id.btn_join).performClick();
        assertEquals(JoinActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        String id = newId();
        JoinActivity join = fillJoinForm(id, "pass1234");
        join.findViewById(R.id.btn_join).performClick();
        // A successful sign-up finishes the join screen, and that is what the wait looks for.
        StandIns.waitFor(join::isFinishing);
        assertEquals("정상적으로 가입되었습니다.", ShadowToast.getTextOfLatestToast());

        // The same id a second time is refused by the server, and the form stays open.
        JoinActivity again = fillJoinForm(id, "pass1234");
        again.findViewById(R.id.btn_join).performClick();
        StandIns.waitFor(() -> "중복된 아이디 입니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void signUpRefusesMismatchedConfirmationBeforeAnyCall() {
        String id = newId();
        JoinActivity join = fillJoinForm(id, "pass1234");
        type(join, R.id.join_pw_re, "pass4321");
        join.findViewById(R.id.btn_join).performClick();
        // The toast is checked without waiting because the mismatch is caught locally before any
        // call.
        assertEquals("비밀번호 확인이 틀렸습니다.", ShadowToast.getTextOfLatestToast());
        // the id is still free at the server
        assertTrue(server.parking.addAccount(id, "pass1234", "중앙 주차장", "010", "서울") != null);
    }

    @Test
    public void logInSavesAccountAndOpensPayAppGuide() {
        String id = newId();
        String idx = server.parking.addAccount(id, "pass1234", "중앙 주차장", "010", "서울");
        // The account has no PayApp link, so the next screen is PayAppGuideActivity; the camera
        // tests link PayApp first and get PreviewActivity.
        Intent next = logIn(id, "pass1234");
        assertEquals(PayAppGuideActivity.class.getName(), next.getComponent().getClassName());
        android.content.Context app = RuntimeEnvironment.getApplication();
        assertEquals(id, PrefsStore.getLoginId(app));
        // The id and index are stored, but the password is stored empty.
        assertEquals("", PrefsStore.getLoginPw(app));
        assertEquals(idx, PrefsStore.getLoginIdx(app));
        // the next start fills in the id only
        LoginActivity again = launch();
        assertEquals(id, ((EditText) again.findViewById(R.id.ed_login_id)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.ed_login_password)).getText().toString());
    }

    @Test
    public void logInRefusals() {
        String id = newId();
        server.parking.addAccount(id, "pass1234", "중앙 주차장", "010", "서울");
        LoginActivity login = launch();
        type(login, R.id.ed_login_id, id);
        type(login, R.id.ed_login_password, "wrong123");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password is refused by the server, so the toast is awaited and no screen starts.
        StandIns.waitFor(() -> "아이디 또는 비밀번호를 확인해주세요.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        // "abc" has only 3 characters, so the length check refuses it at once without any call.
        type(login, R.id.ed_login_id, "abc");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("아이디와 비밀번호를 4자리이상 입력해주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpErrorsShowServerUnreachable() {
        // Each call is failed in the order the flow makes them: the two startup checks, then
        // login, the PayApp check and join.
        StandIns.unreachable(LoginTest::launch, "EventAlarm.xml");
        StandIns.unreachable(LoginTest::launch, "AppVersionLoad.xml");
        String id = newId();
        server.parking.addAccount(id, "pass1234", "중앙 주차장", "010", "서울");
        LoginActivity login = launch();
        type(login, R.id.ed_login_id, id);
        type(login, R.id.ed_login_password, "pass1234");
        StandIns.unreachable(() -> login.findViewById(R.id.btn_login).performClick(), "Login.xml");
        // Login succeeds here and the PayApp check fails, so no next screen is started.
        StandIns.unreachable(() -> login.findViewById(R.id.btn_login).performClick(), "PayAppIdCheck.xml");
        assertNull(shadowOf(login).getNextStartedActivity());
        StandIns.unreachable(() -> fillJoinForm(newId(), "pass1234").findViewById(R.id.btn_join).performClick(), "Join.xml");
    }

    @Test
    public void exitByFinishButtonOrBackTwice() {
        LoginActivity byButton = launch();
        byButton.findViewById(R.id.btn_finish).performClick();
        assertTrue(byButton.isFinishing());

        LoginActivity byBack = launch();
        // The first back press only shows a toast; the second within the app's window finishes the
        // screen.
        byBack.onBackPressed();
        assertFalse(byBack.isFinishing());
        assertEquals("이전 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        byBack.onBackPressed();
        assertTrue(byBack.isFinishing());
    }
}
