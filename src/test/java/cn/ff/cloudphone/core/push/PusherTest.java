/*
 * Logs a saved user in through MainActivity and waits until the push token reaches StandIn's user
 * record. It then delivers custom push messages through PushAgent and checks how MainActivity
 * reacts. A refresh message makes the device list reload. A device-exception message selects the
 * named device, reloads the list and starts MainActivity again. The main looper is idled after
 * each test so queued work does not leak into the next one.
 */
package cn.ff.cloudphone.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.product.oem.main.MainActivity;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import standin.State;

/**
 * Push: the alias and device token of a logged-in user, and the custom messages that
 * reach MainActivity through the Umeng stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PusherTest {
    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps a custom string in a UMessage and hands it to PushAgent as if the push service had
     * delivered it.
     */
    private static void push(String custom) {
        UMessage message = new UMessage();
        message.custom = custom;
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliverMessage(message);
    }

    @Test
    public void theTokenIsReportedAndCustomMessagesReachTheDeviceList() throws Exception {
        final StandIn s = AppTestSupport.standIn();
        final State.User user = AppTestSupport.seedUser(s, "13800003333", "secret123", 1);
        AppTestSupport.saveSession(s, user);
        MainActivity main = AppTestSupport.launch();

        // The token upload happens some time after launch; polling avoids reading the record too
        // early.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return user.deviceToken != null;
            }
        });
        PushAgent agent = PushAgent.getInstance(main);
        assertEquals(agent.getRegistrationId(), user.deviceToken);
        // The alias set on the push agent is the session id.
        assertEquals(XPhoneManager.getInstance().getUser().getSessionId(), agent.getAlias());

        // refresh_device_list: MainActivity loads the list again and shows the new phone
        final String added = s.state.addDevice(user, "pushed-phone", user.devices.get(0).vipEndTime).deviceId;
        push(Pusher.refreshDeviceList);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return XPhoneManager.getInstance().getDeviceMgr().size() == 2;
            }
        });
        AppTestSupport.settle();
        // The new device is listed second, after the seeded one.
        assertEquals(added, XPhoneManager.getInstance().getDeviceMgr().get(1).getDeviceId());

        // a device exception: MainActivity turns to that phone and comes to the front
        int lists = s.requests("/0/pro/device/list").size();
        // The Java escapes leave a backslash before each quote in the custom string. The checks
        // below show the handler still reads the action and device id from that text.
        push("{\\\"action_type\\\":\\\"device_exception\\\",\\\"device_list\\\":[{\\\"device_id\\\":\\\"" + added + "\\\"}]}");
        AppTestSupport.settle();
        assertEquals(added, XPhoneManager.getInstance().getDevice().getDeviceId());
        assertTrue(s.requests("/0/pro/device/list").size() > lists);
        Intent intent;
        // Intents without a component are skipped until the explicit MainActivity intent; a null
        // means no such start happened.
        do {
            intent = shadowOf(main).getNextStartedActivity();
            assertNotNull(intent);
        } while (intent.getComponent() == null);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }
}
