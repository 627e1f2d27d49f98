/*
 * Checks that a line logged through XLog, after a launch with a saved session, reaches the StandIn
 * server as JSON on /0/system/log. The JSON must carry the message, the client name, the device id
 * as client_id and the session id as uid.
 */
package cn.ff.cloudphone.base.log;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.core.XPhoneManager;

import com.elvishew.xlog.XLog;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/**
 * Remote log: each line that the app logs is sent as a PrintLogReq, tagged with the
 * client, the device and, once logged in, the session.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudLogPrinterTest {
    @After
    public void tearDown() {
        // Runs whatever the main looper still holds, so posted work does not carry over into the
        // next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logLinesAreSentWithTheClientAndSession() throws Exception {
        final StandIn s = AppTestSupport.standIn();
        AppTestSupport.saveSession(s, AppTestSupport.seedUser(s, "13800006666", "secret123", 1));
        AppTestSupport.launch();

        // nanoTime makes the marker unique, so lines from earlier launches cannot match.
        final String marker = "remote-log-" + System.nanoTime();
        XLog.i(marker);
        final JsonObject[] line = new JsonObject[1];
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Other log lines arrive on the same path, so every request is scanned on each
                // poll.
                for (StandIn.Req req : s.requests("/0/system/log")) {
                    if (req.body.contains(marker)) line[0] = req.json();
                }
                return line[0] != null;
            }
        });
        assertEquals(marker, line[0].get("msg").getAsString());
        assertEquals("oem", line[0].get("client").getAsString());
        assertEquals(XPhoneManager.getInstance().getDeviceId(), line[0].get("client_id").getAsString());
        assertEquals(XPhoneManager.getInstance().getUser().getSessionId(), line[0].get("uid").getAsString());
    }
}
