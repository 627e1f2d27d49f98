/*
 * Checks that connectivity changes show and hide the no-network tip on MainActivity. The network
 * helper sets the active NetworkInfo on the shadow ConnectivityManager, broadcasts
 * CONNECTIVITY_ACTION and idles the main looper, so the receiver and the UI update run before each
 * assertion. Before each test, the Helper singleton's receiver and posted fields are cleared by
 * reflection, because the singleton outlives each test's Application. The second test uses a
 * sticky broadcast, so the receiver registered at launch gets the offline state at once.
 */
package cn.ff.cloudphone.core.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.R;
import cn.ff.cloudphone.product.oem.main.MainActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Network loss: the connectivity broadcast reaches NetWorkChangReceiver, and every
 * screen shows the no-network mask until the network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkChangReceiverTest {
    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void network(NetworkInfo info) {
        Context app = RuntimeEnvironment.getApplication();
        // A null NetworkInfo means there is no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void newProcess() throws Exception {
        AppTestSupport.standIn();
        // a new process has no receiver yet; the helper's static one belongs to an earlier test's app
        for (String name : new String[] {"receiver", "posted"}) {
            // Each field is read with access turned on and set to null, which leaves the helper as
            // if no receiver had been registered yet.
            Field field = NetWorkChangReceiver.Helper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(NetWorkChangReceiver.Helper.getInstance(), null);
        }
    }

    @Test
    public void theMaskShowsWhileTheNetworkIsLost() throws Exception {
        MainActivity main = AppTestSupport.launch();
        String tip = main.getString(R.string.base_no_available_network_tip);
        // The app is online at launch, so the tip is not on screen.
        assertFalse(AppTestSupport.visibleTexts(main).contains(tip));

        network(null);
        // Going offline must show the tip on a screen that is already open.
        assertTrue(AppTestSupport.visibleTexts(main).contains(tip));

        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(AppTestSupport.visibleTexts(main).contains(tip));
        // The last broadcast described a Wi-Fi network, so the helper reports Wi-Fi.
        assertTrue(NetWorkChangReceiver.Helper.getInstance().isWifi());
    }

    @Test
    public void anAppStartedOfflineLosesTheMaskWhenTheNetworkIsBack() throws Exception {
        // the system keeps the last connectivity broadcast and hands it to a new receiver
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Sticky, so the receiver that launching MainActivity registers gets this offline intent
        // as it registers.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainActivity main = AppTestSupport.launch();
        String tip = main.getString(R.string.base_no_available_network_tip);
        assertTrue(AppTestSupport.visibleTexts(main).contains(tip));

        // A mobile connection is enough to hide the tip; Wi-Fi is not required.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(AppTestSupport.visibleTexts(main).contains(tip));
    }
}
