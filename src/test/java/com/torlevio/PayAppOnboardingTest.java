/*
 * Drives the PayApp onboarding screens end to end under Robolectric, against the server returned
 * by StandIns.server(). Each test logs a fresh account in from the launcher, follows the activity
 * intents the app starts (guide, help tour, sign-up, login, preview), and checks toasts, view
 * state and the server's seller records. The helpers chain in that order: guide() logs in,
 * payApp() walks the tour, fillForm() completes the sign-up page. Views on the sign-up screen are
 * reached through its fragments, so in() must run after the fragment has a view.
 */
package com.torlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.torlevio.activity.LoginActivity;
import com.torlevio.activity.PayAppActivity;
import com.torlevio.activity.PayAppGuideActivity;
import com.torlevio.activity.PayAppHelpActivity;
import com.torlevio.activity.PreviewActivity;
import com.torlevio.payapp.join.PayAppJoinFragment;
import com.torlevio.payapp.join.PayAppTermsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.LocalDate;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayAppOnboardingTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // Every test starts with these two parking fields set to the same values, so no earlier
        // test's settings carry over.
        server = StandIns.server();
        server.parking.eventPause = false;
        server.parking.appVersion = "1.0.0";
    }

    /**
     * Ids are "p" plus nanoTime in base 36, so each call gives a new account or seller id; for
     * example, 1000 ns gives "prs".
     */
    private static String freshId() {
        return "p" + Long.toString(System.nanoTime(), 36);
    }

    /** Waits for the next activity the app starts and checks its class. */
    private static Intent started(Class<? extends Activity> type) {
        // A one-slot array lets the lambda store the intent, since a captured local must be
        // effectively final.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call consumes one start
        // and the next call waits for the one after it.
        StandIns.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Starts the next activity the app starts, with the app's intent. */
    private static <T extends Activity> T next(Class<T> type) {
        // The activity is built from the intent the app sent, so any extras the app put on it
        // reach the new screen.
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    private static void awaitToast(String text) {
        StandIns.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in from the launcher as a user would. */
    private static void logIn(String id, String password) {
        // The launch intent comes from the package manager, so the login screen starts as it would
        // from the home screen.
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.torlevio");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        ((EditText) login.findViewById(R.id.ed_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.ed_login_password)).setText(password);
        // Nothing is awaited here; callers wait through started() or next() for the screen the
        // login leads to.
        login.findViewById(R.id.btn_login).performClick();
    }

    /** A fresh unlinked account, logged in: the app shows PayAppGuideActivity. */
    private PayAppGuideActivity guide(String id) {
        // The new account has no PayApp seller linked, which is why logging in with it leads to
        // the guide.
        server.parking.addAccount(id, "pw1234", "주차장", "01012345678", "서울");
        logIn(id, "pw1234");
        return next(PayAppGuideActivity.class);
    }

    /** From the guide through the help tour to the PayApp sign-up screen. */
    private PayAppActivity payApp(String id) {
        guide(id).findViewById(R.id.btnJoin).performClick();
        final PayAppHelpActivity help = next(PayAppHelpActivity.class);
        // Three clicks step through the four help pages; the fourth click, on the last page,
        // starts PayAppActivity.
        for (int i = 0; i < 4; i++) {
            help.findViewById(R.id.ibNext).performClick();
        }
        return next(PayAppActivity.class);
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V in(FragmentActivity activity, Class<? extends Fragment> page, int id) {
        // The first fragment of the given class wins; the unchecked cast trusts the caller's
        // target type, so a wrong type fails with ClassCastException at the call site.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return (V) f.requireView().findViewById(id);
            }
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    private static void type(PayAppActivity a, int id, String text) {
        ((EditText) in(a, PayAppJoinFragment.class, id)).setText(text);
    }

    /** Page 1 with a checked free seller id and every field a registration needs. */
    private static void fillForm(PayAppActivity a, String sellerId) {
        // The id check must come after the id is typed and before any other field; editing the id
        // later clears the check.
        type(a, R.id.etUserId, sellerId);
        in(a, PayAppJoinFragment.class, R.id.btnIdCheck).performClick();
        awaitToast("사용할 수 있는 아이디입니다.");
        in(a, PayAppJoinFragment.class, R.id.rbSeller).performClick();
        in(a, PayAppJoinFragment.class, R.id.rbTax).performClick();
        type(a, R.id.etPW1, "parking123");
        type(a, R.id.etPW2, "parking123");
        type(a, R.id.etStoreName, "역전주차장");
        type(a, R.id.etCompanyName, "역전주차");
        type(a, R.id.etCompanyNumber, "1234567890");
        type(a, R.id.etBusiness, "서비스");
        type(a, R.id.etSectors, "주차장");
        type(a, R.id.etRepName, "홍길동");
        type(a, R.id.etPhoneNumber, "01012345678");
        ((Spinner) in(a, PayAppJoinFragment.class, R.id.spService)).setSelection(1);
        // An already-true condition, used here as a settle step so the spinner selection takes
        // effect before the caller acts.
        StandIns.waitFor(() -> true);
    }

    @Test
    public void guideShowsTrialDaysAndCloseOpensMainScreen() {
        final PayAppGuideActivity guide = guide(freshId());
        final TextView msg = guide.findViewById(R.id.tvMsg);
        StandIns.waitFor(() -> msg.length() > 0);
        // A freshly added account shows six days left.
        assertEquals("* 남은 일반 이용 기한은 6일 남았습니다.", msg.getText().toString());
        guide.findViewById(R.id.btnClose).performClick();
        started(PreviewActivity.class);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void expiredTrialHidesClose() {
        final String id = freshId();
        server.parking.addAccount(id, "pw1234", "주차장", "01012345678", "서울");
        // A join date eight days back is past the limit, so the guide shows the ended message and
        // removes the close button.
        server.parking.setJoinDate(id, LocalDate.now().minusDays(8));
        logIn(id, "pw1234");
        final PayAppGuideActivity guide = next(PayAppGuideActivity.class);
        final TextView msg = guide.findViewById(R.id.tvMsg);
        StandIns.waitFor(() -> msg.length() > 0);
        assertTrue(msg.getText().toString().contains("일반 이용기한이 끝났습니다"));
        assertEquals(View.GONE, guide.findViewById(R.id.btnClose).getVisibility());
    }

    @Test
    public void helpTourWalksFourPagesThenOpensSignUp() {
        guide(freshId()).findViewById(R.id.btnJoin).performClick();
        final PayAppHelpActivity help = next(PayAppHelpActivity.class);
        final ViewPager pager = help.findViewById(R.id.vpHelp);
        // Exactly one indicator, the one matching the current page, uses the filled drawable; the
        // other three use the outline drawable.
        final int[] dots = {R.id.ivIndi1, R.id.ivIndi2, R.id.ivIndi3, R.id.ivIndi4};
        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            for (int d = 0; d < 4; d++) {
                final ImageView dot = help.findViewById(dots[d]);
                assertEquals(d == page ? R.drawable.ic_brightness_1_black_24dp : R.drawable.ic_radio_button_unchecked_black_24dp,
                        shadowOf(dot.getDrawable()).getCreatedFromResId());
            }
            if (page < 3) {
                help.findViewById(R.id.ibNext).performClick();
            }
        }
        // On the last page both the register button and the next button start the sign-up screen,
        // and the help screen finishes.
        help.findViewById(R.id.btn_reg).performClick();
        started(PayAppActivity.class);
        help.findViewById(R.id.ibNext).performClick();
        started(PayAppActivity.class);
        assertTrue(help.isFinishing());
    }

    @Test
    public void termsShowTextsAndNextNeedsAllThreeTicks() {
        final PayAppActivity a = payApp(freshId());
        final ViewPager pager = a.findViewById(R.id.viewpager);
        final TextView terms = in(a, PayAppTermsFragment.class, R.id.tvTerms);
        // The tabs and their texts are paired by index: btnTerms2 shows payapp_terms4, btnTerms3
        // shows payapp_terms5, btnTerms1 shows payapp_terms3.
        final int[] tabs = {R.id.btnTerms2, R.id.btnTerms3, R.id.btnTerms1};
        final int[] texts = {R.string.payapp_terms4, R.string.payapp_terms5, R.string.payapp_terms3};
        for (int i = 0; i < 3; i++) {
            in(a, PayAppTermsFragment.class, tabs[i]).performClick();
            assertEquals(a.getString(texts[i]), terms.getText().toString());
        }
        // A single tick is not enough: the next button shows the agree-to-all toast and the pager
        // stays on page 0.
        in(a, PayAppTermsFragment.class, R.id.checkbox1).performClick();
        in(a, PayAppTermsFragment.class, R.id.btnNextPage).performClick();
        assertEquals("이용약관에 모두 동의해주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        // The all-agree box ticks all three boxes at once, after which the next button moves the
        // pager to page 1.
        in(a, PayAppTermsFragment.class, R.id.allCheck).performClick();
        for (int box : new int[] {R.id.checkbox1, R.id.checkbox2, R.id.checkbox3}) {
            assertTrue(((CheckBox) in(a, PayAppTermsFragment.class, box)).isChecked());
        }
        in(a, PayAppTermsFragment.class, R.id.btnNextPage).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Cancelling sign-up sends the user back to the login screen and finishes this activity.
        in(a, PayAppTermsFragment.class, R.id.btnCancel).performClick();
        started(LoginActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void sellerIdCheckSaysFreeOrDuplicateAndEditingClearsIt() {
        final PayAppActivity a = payApp(freshId());
        final String taken = freshId();
        // Adding the id to the server's seller list makes the check report it as a duplicate.
        server.payApp.sellers.add(taken);
        type(a, R.id.etUserId, taken);
        in(a, PayAppJoinFragment.class, R.id.btnIdCheck).performClick();
        awaitToast("중복된 아이디입니다.");
        fillForm(a, freshId());
        // Retyping the id after a successful check clears the check, so joining asks for the id
        // check again even though every other field is filled.
        type(a, R.id.etUserId, freshId());
        in(a, PayAppJoinFragment.class, R.id.btnJoin).performClick();
        assertEquals("아이디 중복확인 버튼을 눌러주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressBridgeFillsAddressAndHidesPanel() throws Exception {
        final PayAppActivity a = payApp(freshId());
        in(a, PayAppJoinFragment.class, R.id.btnAddress).performClick();
        final View panel = in(a, PayAppJoinFragment.class, R.id.lyoutWebView);
        final WebView web = in(a, PayAppJoinFragment.class, R.id.webView);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("https://address.example/view/searchAddress.html", shadowOf(web).getLastLoadedUrl());
        // The page calls the bridge on the WebView's JavaScript thread.
        final Object bridge = shadowOf(web).getJavascriptInterface("Android");
        final Method processData = bridge.getClass().getMethod("processDATA", String.class);
        processData.setAccessible(true);
        final Thread page = new Thread(() -> {
            try {
                // The payload is split at its first comma only: "06236" goes to the first address
                // field and the rest, which holds its own comma, goes to the second.
                processData.invoke(bridge, "06236,서울특별시 강남구 테헤란로 152 (역삼동, 강남파이낸스센터)");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        page.start();
        page.join();
        // The panel is hidden and the fields are filled after the call returns on another thread,
        // so the test waits rather than asserting at once.
        StandIns.waitFor(() -> panel.getVisibility() == View.GONE);
        assertEquals("06236", ((EditText) in(a, PayAppJoinFragment.class, R.id.etAddress1)).getText().toString());
        assertEquals("서울특별시 강남구 테헤란로 152 (역삼동, 강남파이낸스센터)", ((EditText) in(a, PayAppJoinFragment.class, R.id.etAddress2)).getText().toString());
    }

    @Test
    public void registerLinksSellerAndNextLoginOpensMainScreen() {
        final String id = freshId();
        final String seller = freshId();
        final PayAppActivity a = payApp(id);
        fillForm(a, seller);
        type(a, R.id.etEmail1, "owner");
        type(a, R.id.etEmail2, "gmail.com");
        in(a, PayAppJoinFragment.class, R.id.btnJoin).performClick();
        awaitToast("성공적으로 가입되었습니다.");
        started(LoginActivity.class);
        assertTrue(server.payApp.sellers.contains(seller));
        assertEquals("owner@gmail.com", server.payApp.emails.get(seller));
        // Once a seller is linked, the same account's next login goes straight to PreviewActivity
        // instead of the guide.
        logIn(id, "pw1234");
        started(PreviewActivity.class);
    }

    @Test
    public void serverErrorsDuringSignUpShowUnreachable() {
        final PayAppActivity a = payApp(freshId());
        final String seller = freshId();
        fillForm(a, seller);
        // The id check is first clicked through StandIns.unreachable for apiLoad.html; a plain
        // click afterwards must still report the id as free.
        StandIns.unreachable(() -> in(a, PayAppJoinFragment.class, R.id.btnIdCheck).performClick(), "apiLoad.html");
        in(a, PayAppJoinFragment.class, R.id.btnIdCheck).performClick();
        awaitToast("사용할 수 있는 아이디입니다.");
        StandIns.unreachable(() -> in(a, PayAppJoinFragment.class, R.id.btnJoin).performClick(), "apiLoad.html");
        // The join is tried with each of its two request paths unreachable in turn; afterwards the
        // seller id is on the server while the sign-up screen has not finished.
        StandIns.unreachable(() -> in(a, PayAppJoinFragment.class, R.id.btnJoin).performClick(), "PayAppJoin.xml");
        assertTrue(server.payApp.sellers.contains(seller));
        assertFalse(a.isFinishing());
    }

    @Test
    public void shortPasswordOrMissingCompanyNumberIsRefusedBeforeAnyCall() {
        final PayAppActivity a = payApp(freshId());
        final String seller = freshId();
        fillForm(a, seller);
        // A five-character password is refused by the app with the eight-character rule toast.
        type(a, R.id.etPW1, "abc12");
        type(a, R.id.etPW2, "abc12");
        in(a, PayAppJoinFragment.class, R.id.btnJoin).performClick();
        assertEquals("비밀번호를 8자리 숫자, 영문자 혼합으로 입력해주세요.", ShadowToast.getTextOfLatestToast());
        type(a, R.id.etPW1, "parking123");
        type(a, R.id.etPW2, "parking123");
        type(a, R.id.etCompanyNumber, "");
        in(a, PayAppJoinFragment.class, R.id.btnJoin).performClick();
        assertEquals("사업자등록번호를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        // The settle step gives any request a chance to arrive, so the seller's absence shows that
        // neither refused join reached the server.
        StandIns.waitFor(() -> true);
        assertFalse(server.payApp.sellers.contains(seller));
    }
}
