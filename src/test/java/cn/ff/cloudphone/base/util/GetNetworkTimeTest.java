package cn.ff.cloudphone.base.util;

import static org.junit.Assert.assertEquals;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.app.ThisApplication;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/**
 * Network time: the app fetches the server's time and keeps how far it is from the
 * local clock, the offset that PlayActivity adds to the local clock.
 */
@RunWith(RobolectricTestRunner.class)
public class GetNetworkTimeTest {
    @Test
    public void theApplicationKeepsTheServerClockOffset() throws Exception {
        final StandIn s = AppTestSupport.standIn();
        s.state.clockSkewMillis = 3600 * 1000L;
        // the start's own sync ran before this test could set the stand-in's clock: run it again
        final int before = s.requests("/0/system/time").size();
        Method sync = ThisApplication.class.getDeclaredMethod("syncNetworkTime");
        sync.setAccessible(true);
        sync.invoke(ThisApplication.getInstance());

        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return s.requests("/0/system/time").size() > before
                        && ThisApplication.getInstance().getTimeOffset() > 3000 * 1000L;
            }
        });
        assertEquals(3600 * 1000L, ThisApplication.getInstance().getTimeOffset(), 5000);
    }
}
