/*
 * Checks, against the StandIn servers, that the built-in entries in a device's app list act on the
 * device the pager shows. A user with two devices is seeded and logged in, and MainActivity's
 * pager moves to the second device. That device's processor yields two entries: the first starts
 * the device on the server and gives it a session, and the second opens PlayActivity with the
 * device id and that session.
 */
package cn.ff.cloudphone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.R;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.BuildInAppProcessor;
import cn.ff.cloudphone.core.datadef.CloudApp;
import cn.ff.cloudphone.core.datadef.CloudDevice;
import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;
import cn.ff.cloudphone.product.oem.main.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.State;

/** The built-in entries that each device's app list offers act on that device. */
@RunWith(RobolectricTestRunner.class)
public class XPhoneBuildInAppProcessorTest {
    @Test
    public void startDeviceAndOpenStreamActOnTheChosenDevice() throws Exception {
        StandIn s = AppTestSupport.standIn();
        State.User user = AppTestSupport.seedUser(s, "13800006666", "secret123", 2);
        AppTestSupport.saveSession(s, user);
        MainActivity main = AppTestSupport.launch();
        ((ViewPager) main.findViewById(R.id.device_view_pager)).setCurrentItem(1, false);
        // Lets the page change take effect before getDevice is read, so the chosen device is the
        // second one.
        AppTestSupport.settle();

        CloudDevice chosen = XPhoneManager.getInstance().getDevice();
        BuildInAppProcessor processor = chosen.getAppMgr().getProcessor();
        List<CloudApp> entries = processor.loadBuiltInApps(chosen.getAppMgr());
        assertEquals(2, entries.size());
        assertTrue(processor.isBuildInApp(entries.get(0).getPackName()));

        processor.showInstallDialog(main, chosen.getDeviceId(), entries.get(0).getPackName()); // start device
        IDeviceClient.DeviceInfo second = user.devices.get(1);
        // The server gives a device a session when it starts, so waiting on the session shows that
        // the start request arrived.
        AppTestSupport.waitFor(() -> !second.sessionId.isEmpty());
        AppTestSupport.settle();
        assertEquals(second.sessionId, chosen.getSessionId());
        // An empty session on the first device shows the start reached only the chosen device.
        assertTrue(user.devices.get(0).sessionId.isEmpty());

        processor.showInstallDialog(main, chosen.getDeviceId(), entries.get(1).getPackName()); // open the stream
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals("cn.ff.cloudphone.product.oem.play.PlayActivity", play.getComponent().getClassName());
        assertEquals(chosen.getDeviceId(), play.getStringExtra("DeviceId"));
        assertEquals(second.sessionId, play.getStringExtra("Session"));
        // A package that is not one of the built-in entries must not count as one.
        assertFalse(processor.isBuildInApp("com.example.game"));
    }
}
