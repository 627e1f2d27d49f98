/*
 * Checks that launching the app sets Umeng's app key to the current config's app id. It also
 * checks that MainActivity's resume and a click on its menu button are recorded through
 * MobclickAgent.
 */
package cn.ff.cloudphone.base.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.R;
import cn.ff.cloudphone.core.AppConfig;
import cn.ff.cloudphone.product.oem.main.MainActivity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Statistics: the app's start gives StatisticsManager its Umeng backend, so the
 * screens' events and page resumes reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eventsOfTheScreensReachTheUmengBackend() throws Exception {
        AppTestSupport.standIn();
        // Counted before launch, so only entries recorded from this launch on are checked.
        int before = MobclickAgent.getRecorded().size();
        MainActivity main = AppTestSupport.launch();
        assertEquals(AppConfig.getCurrent().getAppId(), UMConfigure.getAppKey());

        main.findViewById(R.id.menu_button).performClick();
        List<String> recorded = MobclickAgent.getRecorded();
        recorded = recorded.subList(before, recorded.size());
        assertTrue(recorded.toString(), recorded.contains("resume:" + MainActivity.class.getName()));
        // The menu click must be the last event recorded, coming after the resume.
        assertEquals("MAIN_MENU_CLICK", recorded.get(recorded.size() - 1));
    }
}
