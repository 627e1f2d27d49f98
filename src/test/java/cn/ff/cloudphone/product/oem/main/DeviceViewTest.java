/*
 * Tests one device's page in the pager: starting a stopped device and then seeing its captured
 * picture, periodic polling of a running device's picture, and renaming through a dialog. Before
 * each test, the setup seeds two devices and saves a session. Each test checks the page's widgets
 * together with the screencap and rename requests that StandIn recorded.
 */
package cn.ff.cloudphone.product.oem.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.R;
import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;

import android.graphics.drawable.BitmapDrawable;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;
import standin.State;

/** A device's page: start the device, its polled picture, rename it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceViewTest {
    private StandIn s;
    private State.User user;

    @Before
    public void seed() throws Exception {
        s = AppTestSupport.standIn();
        user = AppTestSupport.seedUser(s, "13800003333", "secret123", 2);
        AppTestSupport.saveSession(s, user);
    }

    @Test
    public void startButtonStartsTheDeviceAndItsPictureAppears() throws Exception {
        IDeviceClient.DeviceInfo device = user.devices.get(0);
        MainActivity main = AppTestSupport.launch();
        DeviceView page = MainScreen.page(main, device.deviceId);
        // The first device starts out stopped, so its page shows the stopped tip.
        assertEquals("云手机已关闭", page.mTvDeviceTips.getText().toString());

        // Starting gives the device a session, and the first screencap with that session sets a
        // bitmap on the page; the test waits for that bitmap.
        page.mBtnCtrl.performClick();
        AppTestSupport.waitFor(() -> page.mScreenShot.getDrawable() instanceof BitmapDrawable);

        // The session id was empty before the start and is filled by the start.
        assertFalse(device.sessionId.isEmpty());
        assertEquals(View.GONE, page.mBtnCtrl.getVisibility());
        // The first screencap request uses the session the start produced.
        assertEquals(device.sessionId, s.requests("/0/screencap").get(0).query("session_id"));
    }

    @Test
    public void aRunningDevicesPictureIsPolled() throws Exception {
        IDeviceClient.DeviceInfo running = user.devices.get(0);
        running.sessionId = "session-running";
        MainActivity main = AppTestSupport.launch();
        AppTestSupport.waitFor(() -> MainScreen.page(main, running.deviceId).mScreenShot.getDrawable() instanceof BitmapDrawable);
        // Count of captures so far, the baseline for showing that a later poll happened.
        int shots = s.requests("/0/screencap").size();

        // Advances the main looper clock by ten seconds so the scheduled picture polls run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppTestSupport.waitFor(() -> s.requests("/0/screencap").size() > shots);
        for (StandIn.Req shot : s.requests("/0/screencap")) {
            // Every capture, including the polled ones, names the running device's qcDeviceId as
            // client_id.
            assertEquals(running.qcDeviceId, shot.query("client_id"));
        }
        // the device that is not running shows no picture
        assertEquals(null, MainScreen.page(main, user.devices.get(1).deviceId).mScreenShot.getDrawable());
    }

    @Test
    public void renamingTheCurrentDeviceShowsTheNewName() throws Exception {
        IDeviceClient.DeviceInfo device = user.devices.get(0);
        MainActivity main = AppTestSupport.launch();
        DeviceView page = MainScreen.page(main, device.deviceId);

        // Tapping the device name opens the rename dialog.
        page.mTvDeviceName.performClick();
        ModifyDeviceNameDialog dialog = (ModifyDeviceNameDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok).performClick(); // an empty name is not sent
        // Runs the tasks posted on the main thread, so that a rename sent for the empty name would
        // already be recorded before the count below.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) dialog.findViewById(R.id.et_device_name)).setText("work phone");
        dialog.findViewById(R.id.tv_ok).performClick();
        // The dialog closes once the rename succeeds.
        AppTestSupport.waitFor(() -> !dialog.isShowing());

        assertEquals("work phone", device.deviceName);
        assertEquals("work phone", page.mTvDeviceName.getText().toString());
        // Exactly one rename request, which shows that the earlier empty name was not sent.
        assertEquals(1, s.requests("/0/pro/device/rename").size());
    }
}
