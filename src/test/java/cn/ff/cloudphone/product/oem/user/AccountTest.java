/*
 * Runs the account flows of MainActivity under Robolectric against StandIn. Two users are seeded
 * with different phones and passwords, so each check can confirm that one account's devices are
 * shown and the other's are not. Small helpers type into fields, click, tap with real touch
 * events, and wait for an activity to finish. openLogin and login chain these from the user name
 * on the main screen. Assertions read the requests the server recorded and its state, the id,
 * ticket and name stored in SettingManager, and the in-memory User held by XPhoneManager.
 */
package cn.ff.cloudphone.product.oem.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.R;
import cn.ff.cloudphone.core.SettingManager;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.User;
import cn.ff.cloudphone.product.oem.main.MainActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;
import standin.State;

/**
 * The account jobs from the main screen against the stand-in: login, register, reset password,
 * logout, auto-login at the next start, and an expired session.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Two accounts let each assertion also check that the other account's devices are absent.
     */
    private StandIn s;
    private State.User alice;
    private State.User bob;

    @Before
    public void setUp() throws Exception {
        s = AppTestSupport.standIn();
        alice = AppTestSupport.seedUser(s, "13800001111", "secret123", 2);
        bob = AppTestSupport.seedUser(s, "13900002222", "other456", 1);
    }

    /**
     * The in-memory user whose session flags, token and phone the tests check.
     */
    private static User user() {
        return XPhoneManager.getInstance().getUser();
    }

    /**
     * setText replaces any earlier text, so the loop over bad inputs can reuse the same fields.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        AppTestSupport.click(a.findViewById(id));
    }

    /** A finger's tap (down, up), which a disabled view ignores, unlike performClick. */
    private static void tap(View view) {
        // Both events share the down time t, and the up event comes 50 ms after it.
        long t = SystemClock.uptimeMillis();
        // The touch lands at (1, 1) inside the view, with no meta keys.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // View posts its click from the up event, so idling the main looper runs that click before
        // the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * After the activity finishes, settle lets the screen underneath resume and handle what the
     * finished one reported.
     */
    private static void waitFinished(final Activity a) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        AppTestSupport.settle();
    }

    private static LoginActivity openLogin(MainActivity main) throws Exception {
        click(main, R.id.user_name);
        return (LoginActivity) AppTestSupport.next(main);
    }

    /**
     * Because this waits for LoginActivity to finish, it returns only after a successful login; a
     * refused one would leave the wait to time out.
     */
    private static void login(MainActivity main, State.User who, String password) throws Exception {
        LoginActivity login = openLogin(main);
        type(login, R.id.mobile, who.phone);
        type(login, R.id.et_pwd, password);
        click(login, R.id.login);
        waitFinished(login);
    }

    /**
     * The phone is expected masked as its first three digits, four stars and the digits from index
     * 7; for example 13800001111 becomes 138****1111.
     */
    private void assertShowsDevicesOf(MainActivity main, State.User who, State.User notWho) {
        List<String> texts = AppTestSupport.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains(who.phone.substring(0, 3) + "****" + who.phone.substring(7)));
        for (int i = 0; i < who.devices.size(); i++) {
            assertTrue(texts.toString(), texts.contains(who.devices.get(i).deviceName));
        }
        // Only the other account's first device is checked for absence.
        assertFalse(texts.toString(), texts.contains(notWho.devices.get(0).deviceName));
    }

    private static void logoutFromDrawer(MainActivity main) throws Exception {
        click(main, R.id.menu_button);
        // the drawer slides in on draw passes, which Robolectric does not run: run them here
        final DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll calls computeScroll, which advances the drawer's slide by one step
                // until it reports open.
                drawer.computeScroll();
                return drawer.isDrawerOpen(Gravity.START);
            }
        });
        click(main, R.id.iv_logout);
        // The logout icon opens a dialog, and clicking cl_main_btn_box in that latest dialog
        // carries the logout through.
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_main_btn_box).performClick();
        AppTestSupport.settle();
    }

    @Test
    public void loginShowsThatAccountsDevicesForEachOfTwoUsers() throws Exception {
        MainActivity main = AppTestSupport.launch();
        // The count is taken after launch, because the launch may already have requested the
        // device list.
        int listed = s.requests("/0/pro/device/list").size();

        login(main, alice, "secret123");
        assertEquals("登录成功", AppTestSupport.latestToast());
        // one login event, so the devices are loaded once
        assertEquals(listed + 1, s.requests("/0/pro/device/list").size());
        assertEquals(alice.uid, SettingManager.getInstance().getUserId());
        assertEquals(alice.ticket, SettingManager.getInstance().getUserTicket());
        assertEquals(alice.phone, SettingManager.getInstance().getUserName());
        assertShowsDevicesOf(main, alice, bob);

        // Logging out between the two logins makes the second device check show bob's data rather
        // than anything left over from alice.
        logoutFromDrawer(main);
        login(main, bob, "other456");
        assertEquals(bob.ticket, SettingManager.getInstance().getUserTicket());
        assertShowsDevicesOf(main, bob, alice);
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndBadInputSendsNothing() throws Exception {
        MainActivity main = AppTestSupport.launch();
        LoginActivity login = openLogin(main);
        // Each row holds a phone, a password and the toast expected for it. Every row is rejected
        // on the device, so no login request is sent.
        String[][] cases = {
                {"", "secret123", "请输入手机号"},
                {"1380000", "secret123", "请输入正确的手机号"},
                {alice.phone, "", "请输入密码"},
                {alice.phone, "12345", "密码应该是6~16位"},
        };
        for (String[] c : cases) {
            type(login, R.id.mobile, c[0]);
            type(login, R.id.et_pwd, c[1]);
            click(login, R.id.login);
            assertEquals(c[2], AppTestSupport.latestToast());
        }
        // settle runs any queued work first, so the empty check also catches a request that was
        // sent late.
        AppTestSupport.settle();
        assertTrue(s.requests("/0/user/login").isEmpty());

        type(login, R.id.mobile, alice.phone);
        type(login, R.id.et_pwd, "other456");
        click(login, R.id.login);
        AppTestSupport.settle();
        // Exactly one request reaches the server. Its error text is shown, and the screen stays
        // open without a session.
        assertEquals(1, s.requests("/0/user/login").size());
        assertEquals("密码错误", AppTestSupport.latestToast());
        assertFalse(login.isFinishing());
        assertFalse(user().isSessionValid());
    }

    @Test
    public void registerWithTheSentCaptchaLogsIn() throws Exception {
        MainActivity main = AppTestSupport.launch();
        LoginActivity login = openLogin(main);
        click(login, R.id.tv_register);
        RegisterActivity register = (RegisterActivity) AppTestSupport.next(login);
        String phone = "13700003333";
        type(register, R.id.et_mobile, phone);
        // two quick taps with a finger: the second finds the button off and sends nothing
        tap(register.findViewById(R.id.tv_get_verify_code));
        // tap idles the looper after each event, so the first tap has already disabled the button
        // when the second one arrives.
        tap(register.findViewById(R.id.tv_get_verify_code));
        AppTestSupport.settle();
        TextView code = register.findViewById(R.id.tv_get_verify_code);
        assertEquals(1, s.requests("/0/user/send_captcha").size());
        assertFalse(code.isEnabled());
        assertTrue(code.getText().toString(), code.getText().toString().endsWith("秒后重试"));
        // The register flow's captcha is read under phone + ":0", while the reset test reads under
        // phone + ":1".
        String captcha = s.state.captchas.get(phone + ":0");

        type(register, R.id.et_pwd, "newpass1");
        type(register, R.id.et_repeat_pwd, "newpass1");
        // This picks a code that is sure to differ from the real one: 111111 if the captcha is
        // 000000, and 000000 otherwise.
        type(register, R.id.et_verify_code, captcha.equals("000000") ? "111111" : "000000");
        click(register, R.id.btn_register);
        AppTestSupport.settle();
        assertEquals("验证码错误", AppTestSupport.latestToast());
        // A wrong code creates no account on the server.
        assertFalse(s.state.usersByPhone.containsKey(phone));

        type(register, R.id.et_verify_code, captcha);
        click(register, R.id.btn_register);
        waitFinished(register);
        assertEquals("newpass1", s.state.usersByPhone.get(phone).password);
        assertTrue(user().isSessionValid());
        assertEquals(phone, user().getPhone());
        // The new phone 13700003333 is expected masked as 137****3333.
        assertTrue(AppTestSupport.visibleTexts(main).contains("137****3333"));
    }

    @Test
    public void resetPasswordWithTheCaptchaMakesTheNewPasswordLogIn() throws Exception {
        MainActivity main = AppTestSupport.launch();
        LoginActivity login = openLogin(main);
        click(login, R.id.tv_find_pwd);
        FindPwdActivity find = (FindPwdActivity) AppTestSupport.next(login);
        type(find, R.id.et_mobile, bob.phone);
        click(find, R.id.tv_get_verify_code);
        AppTestSupport.settle();
        type(find, R.id.et_pwd, "renewed99");
        type(find, R.id.et_repeat_pwd, "renewed99");
        type(find, R.id.et_verify_code, s.state.captchas.get(bob.phone + ":1"));
        click(find, R.id.btn_find_pwd);
        // FindPwdActivity finishes back to the still-open LoginActivity, which the test then
        // reuses.
        waitFinished(find);
        assertEquals("重置密码成功，请登录", AppTestSupport.latestToast());

        type(login, R.id.mobile, bob.phone);
        // The old password is expected to fail after the reset.
        type(login, R.id.et_pwd, "other456");
        click(login, R.id.login);
        AppTestSupport.settle();
        assertEquals("密码错误", AppTestSupport.latestToast());
        type(login, R.id.et_pwd, "renewed99");
        click(login, R.id.login);
        waitFinished(login);
        assertShowsDevicesOf(main, bob, alice);
    }

    @Test
    public void logoutFromTheDrawerClearsTheSessionAndOffersLogin() throws Exception {
        AppTestSupport.saveSession(s, alice);
        MainActivity main = AppTestSupport.launch();
        assertTrue(user().isSessionValid());

        logoutFromDrawer(main);
        assertEquals(1, s.requests("/0/user/logout").size());
        assertFalse(user().isSessionValid());
        // Logout clears both the session and the auto-login ticket on the client, and the server
        // drops alice's token.
        assertFalse(user().isAutoLoginReady());
        assertEquals("", SettingManager.getInstance().getUserTicket());
        assertEquals("", alice.token);
        List<String> texts = AppTestSupport.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("点击登录"));
        assertFalse(texts.toString(), texts.contains(alice.devices.get(0).deviceName));
    }

    @Test
    public void loginIsKeptForTheNextStartThroughTheTicket() throws Exception {
        login(AppTestSupport.launch(), bob, "other456");
        String ticket = bob.ticket;

        // After freshAppUser, the relaunch is expected to send exactly one auto_login request that
        // carries the saved ticket.
        AppTestSupport.freshAppUser();
        MainActivity main = AppTestSupport.launch();
        assertEquals(1, s.requests("/0/user/auto_login").size());
        assertTrue(s.requests("/0/user/auto_login").get(0).body.contains(ticket));
        assertTrue(user().isSessionValid());
        assertShowsDevicesOf(main, bob, alice);
    }

    @Test
    public void verifyErrorEndsTheSessionAndOutOfDateLogsInAgain() throws Exception {
        AppTestSupport.saveSession(s, alice);
        MainActivity main = AppTestSupport.launch();

        // 30014: the token ran out; the converter logs in again with the ticket
        alice.tokenExpires = 0;
        String oldToken = alice.token;
        // loadDevices is called directly with an empty observer, so any re-login or session end
        // comes from the request path and not from a screen.
        XPhoneManager.getInstance().getDeviceMgr().loadDevices().subscribe(new cn.ff.cloudphone.base.util.EmptyObserver());
        AppTestSupport.settle();
        // The count of 2 is the auto_login made at launch from the saved session plus the one set
        // off by the expired token.
        assertEquals(2, s.requests("/0/user/auto_login").size());
        assertFalse(oldToken.equals(alice.token));
        // The client adopts the new token that the re-login issued.
        assertEquals(alice.token, user().getToken());
        assertShowsDevicesOf(main, alice, bob);

        // 30015: the server no longer knows the session
        alice.token = "revoked";
        XPhoneManager.getInstance().getDeviceMgr().loadDevices().subscribe(new cn.ff.cloudphone.base.util.EmptyObserver());
        AppTestSupport.settle();
        assertEquals("登录已过期，请重新登录", AppTestSupport.latestToast());
        assertFalse(user().isSessionValid());
        // Ending the session also clears the stored ticket, so the next start cannot log in
        // automatically.
        assertEquals("", SettingManager.getInstance().getUserTicket());
        assertTrue(AppTestSupport.visibleTexts(main).contains("点击登录"));
    }
}
