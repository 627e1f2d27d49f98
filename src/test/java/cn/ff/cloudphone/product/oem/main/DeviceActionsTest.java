/*
 * Tests the main screen's actions on the current device against StandIn. Before each test, the
 * setup seeds a user with two devices and saves a session, so that launching opens the main screen
 * already logged in. Tests change device fields before launching, then press action buttons and
 * confirm or cancel each dialog. They check three things: the ops recorded per device in
 * user.deviceOps, the requests StandIn received, and the device XPhoneManager holds as current.
 */
package cn.ff.cloudphone.product.oem.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.PathManager;
import cn.ff.cloudphone.base.util.LocationUtils;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.CloudDeviceType;
import cn.ff.cloudphone.core.requester.RequestManager;
import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;
import standin.State;

/** The main screen's actions on the current device, each through its confirm dialog where it has one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActionsTest {
    /**
     * Handle on the server state and its recorded requests; replaced by each setup run.
     */
    private StandIn s;
    private State.User user;

    @Before
    public void seed() throws Exception {
        s = AppTestSupport.standIn();
        // Seeds exactly two devices, so index 0 is the page shown first and index 1 its neighbour.
        user = AppTestSupport.seedUser(s, "13800004444", "secret123", 2);
        AppTestSupport.saveSession(s, user);
    }

    @Test
    public void restartResetAndClearActOnTheCurrentDeviceOnceConfirmed() throws Exception {
        // The target device is the second one, so the test shows that the actions follow the pager
        // rather than the first device.
        IDeviceClient.DeviceInfo second = user.devices.get(1);
        second.sessionId = "session-before";
        MainActivity main = AppTestSupport.launch();
        // Switches pages without animation; the settle lets the app make this device current
        // before any button acts on it.
        MainScreen.pager(main).setCurrentItem(1, false);
        AppTestSupport.settle();

        // Each button opens a confirm dialog and each pass settles before the next click. That
        // keeps the recorded ops in click order, which the first assertion expects: restart, then
        // reset, then clear_data for the clean button.
        for (int button : new int[]{R.id.restart, R.id.reset, R.id.clean}) {
            main.findViewById(button).performClick();
            MainScreen.confirm();
            AppTestSupport.settle();
        }

        assertEquals(Arrays.asList("restart", "reset", "clear_data"), user.deviceOps.get(second.deviceId));
        // The first device has no entry at all, which proves the actions reach only the current
        // page's device.
        assertNull(user.deviceOps.get(user.devices.get(0).deviceId));
        // the restart's new session is the one the app now holds
        assertFalse(second.sessionId.equals("session-before"));
        assertEquals(second.sessionId, XPhoneManager.getInstance().getDevice().getSessionId());
    }

    @Test
    public void aCancelledConfirmSendsNothing() throws Exception {
        // vipEndTime is in epoch seconds, hence the division by 1000; 60 seconds in the past makes
        // the device expired.
        user.devices.get(0).vipEndTime = System.currentTimeMillis() / 1000 - 60; // so delete is offered
        MainActivity main = AppTestSupport.launch();

        for (int button : new int[]{R.id.restart, R.id.reset, R.id.clean, R.id.delelte}) {
            main.findViewById(button).performClick();
            // Cancelling dismisses the dialog without pressing its main button, so no request
            // should follow.
            ShadowDialog.getLatestDialog().cancel();
            AppTestSupport.settle();
        }

        for (String op : new String[]{"restart", "reset", "clear_data", "delete"}) {
            // Passing op as the message names the endpoint that unexpectedly received a request.
            assertTrue(op, s.requests("/0/pro/device/" + op).isEmpty());
        }
        // The cancelled delete leaves both seeded devices in place.
        assertEquals(2, user.devices.size());
    }

    @Test
    public void deletingAnExpiredDeviceRemovesItsPage() throws Exception {
        IDeviceClient.DeviceInfo expired = user.devices.get(0);
        expired.vipEndTime = System.currentTimeMillis() / 1000 - 60;
        MainActivity main = AppTestSupport.launch();
        // Three pages: the two devices plus the add entry.
        assertEquals(3, MainScreen.pager(main).getAdapter().getCount());

        main.findViewById(R.id.delelte).performClick();
        MainScreen.confirm();
        // Deleting completes asynchronously, so the test waits for the adapter to drop to two
        // pages before it settles.
        AppTestSupport.waitFor(() -> MainScreen.pager(main).getAdapter().getCount() == 2);
        AppTestSupport.settle();

        assertFalse(user.devices.contains(expired));
        // page() returns null because no pager child shows the deleted device's id any more.
        assertNull(MainScreen.page(main, expired.deviceId));
        // After the deletion, the device now first in the user's list becomes the app's current
        // device.
        assertEquals(user.devices.get(0).deviceId, XPhoneManager.getInstance().getDevice().getDeviceId());
    }

    @Test
    public void screenshotSavesTheRunningDevicesScreenToThePicturesFolder() throws Exception {
        // Giving the device a session id makes it the running device whose screen is captured.
        user.devices.get(0).sessionId = "session-running";
        // the app's HTTP client, built once per process, trusts the stand-in's HTTPS only if built after it started
        RequestManager.getInstance().init(XPhoneManager.getInstance().getDeviceId(), XPhoneManager.getInstance().getServerType());
        MainActivity main = AppTestSupport.launch();
        File folder = new File(PathManager.getInstance().getDcimDir()); // new for each test

        main.findViewById(R.id.screenshotn).performClick();
        // Waits for exactly one file, so an empty folder or a second capture would fail the test.
        AppTestSupport.waitFor(() -> folder.listFiles().length == 1);

        File shot = folder.listFiles()[0];
        // The file name is expected to start with the first four characters of the device id.
        assertTrue(shot.getName(), shot.getName().startsWith(user.devices.get(0).deviceId.substring(0, 4)));
        byte[] png = Files.readAllBytes(shot.toPath());
        // Checks the first four bytes against the standard PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        // Takes the last screencap request, because page polling can send earlier ones before the
        // screenshot.
        StandIn.Req request = s.requests("/0/screencap").get(s.requests("/0/screencap").size() - 1);
        assertEquals("https", request.url.scheme());
        assertEquals("session-running", request.query("session_id"));
    }

    @Test
    public void locationIsSyncedToTheRunningVipDevices() throws Exception {
        IDeviceClient.DeviceInfo vip = user.devices.get(0);
        vip.deviceType = CloudDeviceType.Vip;
        vip.sessionId = "session-running";
        // A Vip device with no session is not running, so it must receive no location.
        user.devices.get(1).deviceType = CloudDeviceType.Vip; // not running: not synced
        // Grants fine location so the app can listen for updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = AppTestSupport.launch();

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.39);
        here.setLatitude(39.91);
        here.setTime(System.currentTimeMillis());
        // LocationUtils keeps the manager of the first Application of this JVM
        Field manager = LocationUtils.class.getDeclaredField("locationManager");
        manager.setAccessible(true);
        // Simulating on that exact manager's shadow delivers the fix to the listener the app
        // registered.
        shadowOf((LocationManager) manager.get(null)).simulateLocation(here);
        AppTestSupport.waitFor(() -> user.deviceOps.containsKey(vip.deviceId));

        // The single op carries longitude first and then latitude, as "gps lon,lat".
        assertEquals(Arrays.asList("gps 116.39,39.91"), user.deviceOps.get(vip.deviceId));
        assertFalse(user.deviceOps.containsKey(user.devices.get(1).deviceId));
    }
}
