/*
 * Tests the main screen's device pager: browsing between pages, switching the current device,
 * pull-to-refresh of the device list, and how an expired device is shown. Before each test, the
 * setup seeds three devices and saves a session. Each test then launches MainActivity and checks
 * the pager, the widgets shown with it, and XPhoneManager's current device.
 */
package cn.ff.cloudphone.product.oem.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.uibase.TabIndicator;
import cn.ff.cloudphone.base.util.Util;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.CloudDeviceType;
import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;
import cn.ff.cloudphone.product.oem.order.BuyPhoneActivity;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.State;

/** The main screen's device pager: browsing, switching, the list refresh and an expired device. */
@RunWith(RobolectricTestRunner.class)
public class DevicePagerTest {
    private StandIn s;
    private State.User user;

    @Before
    public void seed() throws Exception {
        s = AppTestSupport.standIn();
        // Three devices, so the pager holds four pages once the add entry is counted.
        user = AppTestSupport.seedUser(s, "13800002222", "secret123", 3);
        AppTestSupport.saveSession(s, user);
    }

    @Test
    public void swipingSwitchesTheDeviceAndTappingANeighbourPageGoesBack() throws Exception {
        // Adds five days (5 * 24 * 3600 = 432000 seconds) to the third device's end time. The
        // expiration text checked below must then show this device's own date.
        user.devices.get(2).vipEndTime += 5 * 24 * 3600;
        MainActivity main = AppTestSupport.launch();
        ViewPager pager = MainScreen.pager(main);
        assertEquals(4, pager.getAdapter().getCount()); // three devices and the add entry

        // Moves to the third device without animation; the settle lets the current device and the
        // tab indicator follow.
        pager.setCurrentItem(2, false);
        AppTestSupport.settle();
        assertEquals(user.devices.get(2).deviceId, XPhoneManager.getInstance().getDevice().getDeviceId());
        assertEquals(2, ((TabIndicator) main.findViewById(R.id.tab_indicator)).getCurrentTab(0));
        // The neighbouring, non-current page is expected to be scaled to 0.9.
        assertEquals(0.9f, MainScreen.page(main, user.devices.get(1).deviceId).getScaleX(), 0.001f);
        assertTrue(MainScreen.text(main, R.id.expiration_time).contains(Util.formatDate(user.devices.get(2).vipEndTime)));

        // Tapping the picture of a page that is not current scrolls back to that page and makes
        // its device current.
        MainScreen.page(main, user.devices.get(0).deviceId).mScreenShot.performClick(); // a page that is not current
        AppTestSupport.settle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(user.devices.get(0).deviceId, XPhoneManager.getInstance().getDevice().getDeviceId());
    }

    @Test
    public void pullToRefreshShowsADeviceAddedOnTheServer() throws Exception {
        MainActivity main = AppTestSupport.launch();
        // The device is added on the server after launch, so the pager shows it only after a
        // refresh; its end time is one hour ahead.
        s.state.addDevice(user, "bought-later", System.currentTimeMillis() / 1000 + 3600);

        SmartRefreshLayout refresh = main.findViewById(R.id.swipe_mai_list);
        long t = SystemClock.uptimeMillis();
        // The drag starts at y = 10. Moves run from y = 20 to 1170 in steps of 50, which is 24
        // moves, and the lift is at y = 1200. That pull is long enough to trigger the refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y < 1200; y += 50) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
        // Five pages: four devices plus the add entry.
        AppTestSupport.waitFor(() -> MainScreen.pager(main).getAdapter().getCount() == 5);
        AppTestSupport.settle();

        // A state back at None shows the refresh finished rather than staying stuck.
        assertEquals(RefreshState.None, refresh.getState());
        assertTrue(AppTestSupport.visibleTexts(main).contains("bought-later"));
    }

    @Test
    public void anExpiredDeviceOffersRenewalInsteadOfStart() throws Exception {
        IDeviceClient.DeviceInfo expired = user.devices.get(1);
        // Ended an hour ago, in epoch seconds.
        expired.vipEndTime = System.currentTimeMillis() / 1000 - 3600;
        expired.deviceType = CloudDeviceType.Vip;
        MainActivity main = AppTestSupport.launch();
        MainScreen.pager(main).setCurrentItem(1, false);
        AppTestSupport.settle();

        DeviceView page = MainScreen.page(main, expired.deviceId);
        assertEquals("设备已过期", page.mTvDeviceTips.getText().toString());
        assertEquals("续费", page.mBtnCtrl.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.delelte).getVisibility());
        // For this expired Vip device, the expiration text is expected to show a date seven days
        // after vipEndTime.
        assertTrue(MainScreen.text(main, R.id.expiration_time).contains(Util.formatDate(expired.vipEndTime + 7 * 24 * 3600)));
        page.mBtnCtrl.performClick();
        AppTestSupport.settle();

        // The control button opens the buy screen instead of starting the device.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyPhoneActivity.class.getName(), next.getComponent().getClassName());
        // No start request reached the server.
        assertTrue(s.requests("/0/pro/device/start").isEmpty());
        // a device still paid for shows start, not renewal
        assertEquals("云手机已关闭", MainScreen.page(main, user.devices.get(0).deviceId).mTvDeviceTips.getText().toString());
    }
}
