/*
 * Saves app lists for two device ids through CloudAppStorage, whose calls return Observables that
 * blockingFirst waits on. Each list is then loaded back to check that a later save for one device
 * replaces that device's rows and leaves the other device's rows alone.
 */
package cn.ff.cloudphone.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.ff.cloudphone.core.datadef.CloudApp;
import cn.ff.cloudphone.core.datadef.CloudAppMgr;
import cn.ff.cloudphone.core.datadef.CloudDevice;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * CloudAppStorage keeps each device's app list in SQLite: a save replaces that device's list only.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAppStorageTest {
    @Test
    public void savedListsComeBackPerDevice() {
        CloudAppStorage storage = CloudAppStorage.getInstance();
        CloudAppMgr first = CloudDevice.fromId("dev-a").getAppMgr();
        CloudAppMgr second = CloudDevice.fromId("dev-b").getAppMgr();
        storage.saveApps("dev-a", Arrays.asList(new CloudApp(first, "icon/1.png", "One", "com.example.one", 1),
                new CloudApp(first, "icon/2.png", "Two", "com.example.two", 2))).blockingFirst();
        storage.saveApps("dev-b", Arrays.asList(new CloudApp(second, "icon/3.png", "Three", "com.example.three", 3)))
                .blockingFirst();
        // This second save for "dev-a" drops "com.example.one" and moves "com.example.two" from
        // version 2 to 5.
        storage.saveApps("dev-a", Arrays.asList(new CloudApp(first, "icon/2.png", "Two", "com.example.two", 5)))
                .blockingFirst();

        // Loading takes the manager rather than the id, and the loaded apps belong to that
        // manager.
        List<CloudApp> apps = storage.loadApps(first).blockingFirst();
        assertEquals(1, apps.size());
        assertEquals("com.example.two", apps.get(0).getPackName());
        assertEquals(5, apps.get(0).getVersion());
        // The icon path passed first to the constructor comes back through getAppId.
        assertEquals("icon/2.png", apps.get(0).getAppId());
        // "dev-b" still has its one app after both saves for "dev-a".
        assertEquals("Three", storage.loadApps(second).blockingFirst().get(0).getAppName());
    }
}
