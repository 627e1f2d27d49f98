/*
 * Runs CloudAppMgr against StandIn with a logged-in user who owns two devices, each seeded with
 * one app, so any mix-up between devices shows in the counts. Each manager call returns an
 * Observable of Result. The await helper subscribes to it, polls until the first Result arrives
 * and returns that Result. The checks compare the manager's local list with StandIn's app state
 * and with how many requests each path received.
 */
package cn.ff.cloudphone.core.datadef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.core.requester.RequestManager;
import cn.ff.cloudphone.core.requester.interfaces.IAppClient;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.State;

/**
 * CloudAppMgr's jobs against the stand-in: a device's app list, start, uninstall, custom install.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAppMgrTest {
    private StandIn s;
    private String deviceId;
    private CloudAppMgr mgr;

    @Before
    public void setUp() throws Exception {
        s = AppTestSupport.standIn();
        // The last argument is the number of devices, which is why devices.get(1) below exists.
        State.User user = AppTestSupport.seedUser(s, "13800002222", "secret123", 2);
        s.state.login(user);
        // Later requests are signed with this uid and token, so they must be set before any
        // manager call.
        RequestManager.getInstance().setUserInfo(user.uid, user.token);
        deviceId = user.devices.get(0).deviceId;
        // Version 3 is the value that fetchAppList has to carry back into the manager's list.
        s.state.apps.install(deviceId, "icon/a.png", "Notes", "com.example.notes", 3);
        // An app on the second device, which the first device's list must not include.
        s.state.apps.install(user.devices.get(1).deviceId, "icon/b.png", "Other", "com.example.other", 1);
        mgr = CloudDevice.fromId(deviceId).getAppMgr();
    }

    /**
     * Subscribes once, then polls until something is emitted. Only the first Result is returned,
     * and a request that never emits leaves the outcome to waitFor.
     */
    private static Result await(Observable<Result> request) throws Exception {
        final List<Result> results = new ArrayList<>();
        request.subscribe(new io.reactivex.functions.Consumer<Result>() {
            public void accept(Result r) {
                results.add(r);
            }
        });
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        return results.get(0);
    }

    @Test
    public void fetchesTheDevicesAppList() throws Exception {
        assertTrue(await(mgr.fetchAppList()).isSuccess());
        // One app, not two: the list belongs to this device only.
        assertEquals(1, mgr.size());
        assertEquals("com.example.notes", mgr.get(0).getPackName());
        assertEquals("Notes", mgr.get(0).getAppName());
        assertEquals(3, mgr.get(0).getVersion());
    }

    @Test
    public void startsAndUninstallsAnInstalledApp() throws Exception {
        await(mgr.fetchAppList());
        assertTrue(await(mgr.startApp("com.example.notes", 3)).isSuccess());
        // Status 1 in StandIn's state marks the app as started.
        assertEquals(1, s.state.apps.appsOf(deviceId).get(0).status);
        // An unlisted package ends in ITEM_NOT_FOUND rather than success.
        assertEquals(Result.ITEM_NOT_FOUND.getReturnCode(), await(mgr.startApp("com.example.none", 1)).getReturnCode());

        assertTrue(await(mgr.uninstallApp("com.example.notes")).isSuccess());
        // A successful uninstall also drops the app from the manager's local list.
        assertNull(mgr.findByPackName("com.example.notes"));
        assertTrue(s.state.apps.appsOf(deviceId).isEmpty());
        // an app the device does not list is refused before any request
        assertEquals(Result.ITEM_NOT_FOUND, await(mgr.uninstallApp("com.example.notes")));
        // One uninstall request in total: the second call was refused locally.
        assertEquals(1, s.requests("/0/pro/app/uninstall").size());
    }

    @Test
    public void customInstallPutsTheAppOnTheDevice() throws Exception {
        assertTrue(await(mgr.customInstallApp("Maps", "https://cdn.example/maps.png", "com.example.maps",
                "https://cdn.example/maps.apk")).isSuccess());
        // Index 1 because the seeded Notes app is index 0, so the new app is appended after it.
        IAppClient.AppInfo app = s.state.apps.appsOf(deviceId).get(1);
        assertEquals("com.example.maps", app.packName);
        assertEquals("Maps", app.appName);
        assertEquals("https://cdn.example/maps.png", app.icon);
        // The local list learns of the new app only after a fresh fetch.
        await(mgr.fetchAppList());
        assertEquals("Maps", mgr.findByPackName("com.example.maps").getAppName());
    }
}
