/*
 * Runs the speed test end to end. In the first case, a launch with a saved session makes
 * MainActivity measure the servers named at register, and the report on /0/system/report_isp must
 * name the local echo server. In the second case, a single server that never answers is fed to
 * NetSpeedManager, and no report may be sent. Each test first waits until any run left by an
 * earlier MainActivity has ended.
 */
package cn.ff.cloudphone.base.qc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.ff.cloudphone.AppTestSupport;

import com.garretix.sdk.QCNetTestItem;
import com.garretix.sdk.network.base.HttpRequester;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;
import standin.State;
import standin.UdpEcho;

/**
 * The network speed test: MainActivity measures the test servers that the streaming
 * server's register named over UDP and reports the best one.
 */
@RunWith(RobolectricTestRunner.class)
public class NetSpeedTest {
    /**
     * Reads NetSpeedManager's private running flag by reflection, so renaming that field breaks
     * this check.
     */
    private final Callable<Boolean> notRunning = new Callable<Boolean>() {
        public Boolean call() {
            return !(Boolean) ReflectionHelpers.getField(NetSpeedManager.getInstance(), "running");
        }
    };
    private StandIn s;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.waitFor(notRunning); // a test that an earlier MainActivity started
        s = AppTestSupport.standIn();
        // the sdk's https client, if built before the stand-in ran, does not trust its certificate
        ReflectionHelpers.setField(HttpRequester.getInstance(), "httpsClient", null);
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAnsweringServerIsReportedAsTheBest() throws Exception {
        final State.User user = AppTestSupport.seedUser(s, "13800004444", "secret123", 1);
        AppTestSupport.saveSession(s, user);
        AppTestSupport.launch();

        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // ispSection turning non-null on the server user shows that the report has
                // arrived.
                return user.ispSection != null;
            }
        });
        JsonObject report = s.requests("/0/system/report_isp").get(0).json();
        assertEquals("local", report.get("best_section").getAsString());
        assertEquals("127.0.0.1", report.get("best_ip").getAsString());
        assertTrue(report.get("best_delay").getAsLong() < NetSpeedTask.NO_ANSWER_DELAY);
        // A positive echoed count shows that packets really made the UDP round trip through
        // UdpEcho.
        assertTrue(UdpEcho.start().echoed.get() > 0);
        assertEquals("local", user.ispSection);
    }

    @Test
    public void noAnsweringServerReportsNone() throws Exception {
        AppTestSupport.saveSession(s, AppTestSupport.seedUser(s, "13800005555", "secret123", 1));
        // silentPort echoes nothing, so this only item gets no answer.
        QCNetTestItem silent = new QCNetTestItem("127.0.0.1", UdpEcho.silentPort(), "far");
        NetSpeedManager.getInstance().setItems(Collections.singletonList(silent));
        // startTest is called directly, without a launch, so this item is the only one measured.
        NetSpeedManager.getInstance().startTest();
        // The run must have begun before the wait for its end; otherwise that wait would pass at
        // once.
        assertTrue(!notRunning.call());
        AppTestSupport.waitFor(notRunning);
        AppTestSupport.settle();
        // With no host answering, no report may reach the server.
        assertTrue(s.requests("/0/system/report_isp").isEmpty());
    }
}
