package cn.ff.cloudphone;

import static org.junit.Assert.assertTrue;

import cn.ff.cloudphone.product.oem.main.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.State;

/**
 * The README's start command: with the stand-in running and a user whose session the app has
 * saved, starts the app from its launcher and prints what the screen it reaches shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @Test
    public void startFromLauncherShowsTheDevices() throws Exception {
        StandIn s = AppTestSupport.standIn();
        State.User user = AppTestSupport.seedUser(s, "13800001111", "secret123", 2);
        AppTestSupport.saveSession(s, user);

        MainActivity main = AppTestSupport.launch();
        List<String> texts = AppTestSupport.visibleTexts(main);
        System.out.println("Screen reached: " + main.getClass().getSimpleName());
        for (String text : texts) System.out.println("  " + text);

        assertTrue(texts.toString(), texts.contains(user.devices.get(0).deviceName));
    }
}
