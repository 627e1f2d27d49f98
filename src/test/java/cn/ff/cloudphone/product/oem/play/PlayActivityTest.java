package cn.ff.cloudphone.product.oem.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.R;
import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;
import cn.ff.cloudphone.product.oem.main.MainActivity;
import cn.ff.cloudphone.product.oem.order.BuyPhoneActivity;

import com.garretix.sdk.network.base.HttpRequester;
import com.garretix.sdk.protobuf.ClientMessage;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import standin.PlayApi;
import standin.StandIn;
import standin.State;
import standin.StreamAgent;

/**
 * Playing a cloud phone: from DeviceView the player attaches to the device's session on the
 * streaming server's stand-in, keys and touches reach its agent, leaving closes the session; a
 * refused attach shows its error and an expired device is offered renewal.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    private StandIn s;
    private IDeviceClient.DeviceInfo device;

    @Before
    public void startStandIn() throws Exception {
        s = AppTestSupport.standIn();
        // the app's start (Application.onCreate) registered with the streaming server before the
        // stand-in ran: the sdk's https client built then does not trust the stand-in's certificate
        ReflectionHelpers.setField(HttpRequester.getInstance(), "httpsClient", null);
    }

    /** Logs in a user whose one device has a session (paid until the given time) and reaches MainActivity. */
    private MainActivity launchWithDevice(long vipEndTime) throws Exception {
        // One device, so user.devices.get(0) below is the device every test plays.
        State.User user = AppTestSupport.seedUser(s, "13800000077", "secret77", 1);
        device = user.devices.get(0);
        // Seconds since the epoch, as the callers' System.currentTimeMillis() / 1000 arithmetic
        // shows; it is set before the session is opened and the login is saved.
        device.vipEndTime = vipEndTime;
        PlayApi.openSession(device);
        AppTestSupport.saveSession(s, user);
        MainActivity main = AppTestSupport.launch();
        // Waits until the device's name is on screen, so the device list has loaded before a test
        // clicks btn_ctrl.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).contains(device.deviceName));
        return main;
    }

    private static Intent playIntent(MainActivity main) {
        // Robolectric records starts without running them, so the PlayActivity intent is taken
        // from MainActivity and the tests build the activity from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private List<Message> sent(String session, int type) {
        // The tests cast messages of type 1003 to key events and type 1004 to touch events.
        return StreamAgent.get().messages(session, type);
    }

    @Test
    public void playsTheDeviceSendsKeysAndTouchesAndClosesOnLeaving() throws Exception {
        // Paid for one more hour (3600 s), so the attach is accepted.
        MainActivity main = launchWithDevice(System.currentTimeMillis() / 1000 + 3600);
        // Kept before playing, because closing the session empties device.sessionId.
        final String session = device.sessionId;
        main.findViewById(R.id.btn_ctrl).performClick();
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, playIntent(main)).setup();
        final PlayActivity play = controller.get();

        // Waits for ready and for at least one type-1001 message on the session before the counts
        // below are checked.
        AppTestSupport.waitFor(() -> play.isPlayerReady() && !sent(session, 1001).isEmpty());
        // Exactly one attach, because the session opened in launchWithDevice still exists.
        assertEquals(1, s.requests("/0/app/attach").size());
        assertFalse(play.findViewById(R.id.tv_loading_content).isShown());

        // Back goes through onKeyDown and Home through the sys_home button; they must arrive in
        // this order for the get(0) and get(1) asserts.
        play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        play.findViewById(R.id.sys_home).performClick();
        // The touch has to reach the video view, which is found by its tag.
        View video = play.getWindow().getDecorView().findViewWithTag("play_view_tag");
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 20), so the touch message must carry exactly one point.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        AppTestSupport.waitFor(() -> sent(session, 1003).size() == 2 && sent(session, 1004).size() == 1);
        assertEquals(KeyEvent.KEYCODE_BACK, ((ClientMessage.SendKeyEvent) sent(session, 1003).get(0)).getEvent().getKeyCode());
        assertEquals(KeyEvent.KEYCODE_HOME, ((ClientMessage.SendKeyEvent) sent(session, 1003).get(1)).getEvent().getKeyCode());
        assertEquals(1, ((ClientMessage.SendTouchEvent) sent(session, 1004).get(0)).getEvent().getPointsCount());

        // Only pause and stop are driven; the wait for an empty sessionId and the single close
        // request show that leaving closed the session.
        controller.pause().stop();
        AppTestSupport.waitFor(() -> device.sessionId.isEmpty());
        assertEquals(1, s.requests("/0/app/close").size());
        assertTrue(play.isFinishing());
    }

    @Test
    public void aSessionThatTheServerNoLongerHasIsStartedAgainAndAttached() throws Exception {
        MainActivity main = launchWithDevice(System.currentTimeMillis() / 1000 + 3600);
        final String stale = device.sessionId;
        device.sessionId = "";
        main.findViewById(R.id.btn_ctrl).performClick();
        final PlayActivity play = Robolectric.buildActivity(PlayActivity.class, playIntent(main)).setup().get();

        AppTestSupport.waitFor(() -> play.isPlayerReady());
        // The stale attach fails, the device is started once and attached again: one start and two
        // attaches.
        assertEquals(1, s.requests("/0/pro/device/start").size());
        assertEquals(2, s.requests("/0/app/attach").size());
        // The new session is neither empty nor the stale one.
        assertFalse(device.sessionId.isEmpty() || device.sessionId.equals(stale));
        assertFalse(play.isFinishing());
    }

    @Test
    public void theStreamReachesTheDecodersAndALandscapeScreenTurnsThePlayer() throws Exception {
        // the host's H.264 decoder records what it is given; the audio output counts what it plays
        final List<byte[]> decoded = Collections.synchronizedList(new ArrayList<byte[]>());
        // Registers a fake H.264 decoder whose callback copies every input buffer it is given into
        // decoded.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {
            byte[] unit = new byte[in.remaining()];
            in.get(unit);
            decoded.add(unit);
        }));
        // A one-element array, because a lambda can only capture effectively final locals.
        final int[] played = {0};
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played[0] += data.length);
        // A 1280 by 720 stream is wider than tall, so the player is expected to ask for landscape.
        StreamAgent.width = 1280;
        StreamAgent.height = 720;
        MainActivity main = launchWithDevice(System.currentTimeMillis() / 1000 + 3600);
        main.findViewById(R.id.btn_ctrl).performClick();
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, playIntent(main)).setup();
        final PlayActivity play = controller.get();

        // the window system creates the video view's surface
        SurfaceView video = (SurfaceView) play.getWindow().getDecorView().findViewWithTag("play_view_tag");
        // Iterates over a copy of the callbacks, so a callback that changes the holder's list does
        // not break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView) Shadow.extract(video)).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(video.getHolder());
        }
        // Both NAL unit kinds must reach the decoder, some audio must be played and the screen
        // must be landscape before the turn is tried.
        AppTestSupport.waitFor(() -> unit(decoded, 0x67) && unit(decoded, 0x65) && played[0] > 0
                && play.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // the screen turns: the player stays, and so does its session
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange recreates the activity unless the activity handles the change
        // itself; assertSame checks that the instance survived.
        controller.configurationChange();
        assertSame(play, controller.get());
        assertTrue(s.requests("/0/app/close").isEmpty());
    }

    /** Whether the decoder was given an Annex B unit (start code 0 0 0 1) of the given NAL header. */
    private static boolean unit(List<byte[]> decoded, int nalHeader) {
        // A synchronizedList still needs a manual lock to iterate, since the decoder callback may
        // add to it meanwhile.
        synchronized (decoded) {
            for (byte[] unit : decoded) {
                // Byte 3 ends the start code and byte 4 is the NAL header; for {0,0,0,1,h,...}
                // this matches h, and the length check guards index 4.
                if (unit.length > 4 && unit[3] == 1 && unit[4] == (byte) nalHeader) return true;
            }
        }
        return false;
    }

    @Test
    public void theExpiryTimerRechecksTheDeviceAndOffersRenewalOnceItHasRunOut() throws Exception {
        // the timer's clock is the test's
        final TestScheduler clock = new TestScheduler();
        // The computation scheduler is routed to the TestScheduler before launch, so the expiry
        // timer fires only when advanceTimeBy moves the clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            MainActivity main = launchWithDevice(System.currentTimeMillis() / 1000 + 3600);
            main.findViewById(R.id.btn_ctrl).performClick();
            final PlayActivity play = Robolectric.buildActivity(PlayActivity.class, playIntent(main)).setup().get();
            AppTestSupport.waitFor(() -> play.isPlayerReady());

            // renewed meanwhile to two hours from now: the recheck at the old expiry plays on
            device.vipEndTime = System.currentTimeMillis() / 1000 + 7200;
            // 3600 s reaches the expiry that was known at the start of play, which triggers one
            // device fetch.
            clock.advanceTimeBy(3600, TimeUnit.SECONDS);
            AppTestSupport.waitFor(() -> s.requests("/0/pro/device/get").size() == 1);
            // Lets the fetch's answer be handled, so a renewal dialog would already be showing if
            // one were coming.
            AppTestSupport.settle();
            assertNull(ShadowDialog.getLatestDialog());

            // not renewed again: the next recheck finds it run out and offers renewal
            device.vipEndTime = System.currentTimeMillis() / 1000 - 1;
            // Another 7200 s reaches the renewed expiry, and the second fetch now finds vipEndTime
            // in the past.
            clock.advanceTimeBy(7200, TimeUnit.SECONDS);
            AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("续费", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive)).getText().toString());
            assertEquals(2, s.requests("/0/pro/device/get").size());
        } finally {
            // Restores the default schedulers so that later tests get real timers.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void anExpiredDeviceIsRefusedWithItsErrorAndOfferedRenewal() throws Exception {
        MainActivity main = launchWithDevice(System.currentTimeMillis() / 1000 - 60);
        // Play is started directly with the device id and session rather than through btn_ctrl.
        PlayActivity.attachPlayActivity(main, device.deviceId, device.sessionId);
        final PlayActivity play = Robolectric.buildActivity(PlayActivity.class, playIntent(main)).setup().get();

        AppTestSupport.waitFor(() -> play.isFinishing());
        assertEquals("打开失败", AppTestSupport.latestToast());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView renew = dialog.findViewById(R.id.btn_positive);
        assertEquals("续费", renew.getText().toString());
        renew.performClick();
        Intent buy = shadowOf(play).getNextStartedActivity();
        while (buy != null && !buy.hasExtra("buy_phone_key")) buy = shadowOf(play).getNextStartedActivity();
        assertEquals(BuyPhoneActivity.class.getName(), buy.getComponent().getClassName());
        // The device id travels inside that bundle under xp_device_id.
        assertEquals(device.deviceId, buy.getBundleExtra("buy_phone_key").getString("xp_device_id"));
    }
}
