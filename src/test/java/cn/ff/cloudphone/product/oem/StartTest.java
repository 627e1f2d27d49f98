/*
 * Launches the app from StartActivity against StandIn in four cases. A saved session auto-logs in
 * and shows only that user's devices. With no session, the splash waits about 1.8 s before
 * MainActivity offers login. Back pressed during the splash means no main screen follows. With an
 * unreachable server, the launch ends on the main screen with an error toast. The main-thread
 * clock is moved by hand with idleFor, and StandIn's request counts show whether auto-login was
 * tried.
 */
package cn.ff.cloudphone.product.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.requester.RequestManager;
import cn.ff.cloudphone.product.oem.main.MainActivity;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandIn;
import standin.State;

/**
 * The start from the launcher: the splash, then the main screen with the saved account's devices
 * (the README's start command, which prints that screen), the login offer without a session, and
 * the error toast with the server down.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StandIn s;

    @Before
    public void setUp() throws Exception {
        s = AppTestSupport.standIn();
    }

    @Test
    public void savedSessionLogsInWithItsTicketAndShowsThatAccountsDevices() throws Exception {
        // A second user whose device must not appear, which proves the shown list is per account.
        State.User other = AppTestSupport.seedUser(s, "13900002222", "other123", 1);
        State.User user = AppTestSupport.seedUser(s, "13800001111", "secret123", 2);
        // Saving the session makes the launch below go through auto-login.
        AppTestSupport.saveSession(s, user);

        MainActivity main = AppTestSupport.launch();

        // Exactly one auto-login call for the saved session.
        assertEquals(1, s.requests("/0/user/auto_login").size());
        assertTrue(XPhoneManager.getInstance().getUser().isSessionValid());
        List<String> texts = AppTestSupport.visibleTexts(main);
        // Prints the visible texts, so a run shows what the main screen held.
        System.out.println("Screen reached: " + main.getClass().getSimpleName());
        for (String text : texts) System.out.println("  " + text);
        // The phone number appears masked, with its middle four digits starred.
        assertTrue(texts.toString(), texts.contains("138****1111"));
        assertTrue(texts.toString(), texts.contains(user.devices.get(0).deviceName));
        assertTrue(texts.toString(), texts.contains(user.devices.get(1).deviceName));
        assertFalse(texts.toString(), texts.contains(other.devices.get(0).deviceName));
    }

    @Test
    public void withoutSessionTheSplashWaits1800msThenTheMainScreenOffersLoginAndPurchase() throws Exception {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        // setup() itself moves the clock a frame on, so look a little before and after 1.8 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1750));
        // At 1750 ms plus setup's frame the splash is still open; 100 ms more crosses 1800 ms.
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        MainActivity main = (MainActivity) AppTestSupport.next(splash);
        AppTestSupport.settle();

        // Without a session, nothing tries auto-login.
        assertTrue(s.requests("/0/user/auto_login").isEmpty());
        List<String> texts = AppTestSupport.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("点击登录"));
        assertTrue(texts.toString(), texts.contains("体验云手机"));
    }

    @Test
    public void backDuringTheSplashStartsNoMainScreenLater() throws Exception {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Back at 500 ms, then destroy, so the start of MainActivity that is due later must not
        // happen.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // 3000 ms is well past the 1.8 s delay, so any pending start would have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void serverDownEndsOnTheMainScreenWithTheErrorToast() throws Exception {
        State.User user = AppTestSupport.seedUser(s, "13800001111", "secret123", 2);
        AppTestSupport.saveSession(s, user);
        String http = System.getProperty("http.proxyPort");
        String https = System.getProperty("https.proxyPort");
        int closed;
        // Binds a free port and closes it at once, leaving a port number that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Field field = RequestManager.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        ((OkHttpClient) field.get(RequestManager.getInstance())).connectionPool().evictAll();
        // Both proxy ports now point at the closed port, so new connections fail.
        System.setProperty("http.proxyPort", String.valueOf(closed));
        System.setProperty("https.proxyPort", String.valueOf(closed));
        try {
            MainActivity main = AppTestSupport.launch();
            // The auto-login failure toast is the latest toast.
            assertEquals("自动登录失败", AppTestSupport.latestToast());
            assertFalse(XPhoneManager.getInstance().getUser().isSessionValid());
            // The user name view is shown, so the failed login still ends on the main screen.
            assertTrue(AppTestSupport.visibleTexts(main).toString(), main.findViewById(cn.ff.cloudphone.R.id.user_name).isShown());
        } finally {
            // Puts the earlier port values back whatever the outcome of the checks above.
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
        }
    }
}
