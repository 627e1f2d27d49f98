/*
 * Walks through the one-key purchase from the main screen: the overview, the quantity screen, the
 * pay screen and the scan-code screen. The test checks the order that StandIn's shop records, pays
 * that order on the server side, and relays each activity result by hand. It then checks that the
 * user's device count and the shop's remaining machines have both changed by the quantity bought.
 */
package cn.ff.cloudphone.product.oem.onekey;

import static cn.ff.cloudphone.AppTestSupport.click;
import static cn.ff.cloudphone.AppTestSupport.started;
import static cn.ff.cloudphone.AppTestSupport.visibleTexts;
import static cn.ff.cloudphone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.R;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.product.oem.main.MainActivity;
import cn.ff.cloudphone.product.oem.order.ScanCodePayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Shop;
import standin.StandIn;
import standin.State;

/** The one-key purchase: phones left and price from the server, a number of them, a ONEKEY order paid by scan code. */
@RunWith(RobolectricTestRunner.class)
public class OnekeyTest {
    @Test
    public void oneKeyOpensTheChosenNumberOfPhonesOnceThePaidOrderIsSeen() throws Exception {
        StandIn s = AppTestSupport.standIn();
        // One device is seeded, so the two phones bought make three.
        State.User user = AppTestSupport.seedUser(s, "13800001111", "secret123", 1);
        AppTestSupport.saveSession(s, user);
        MainActivity main = AppTestSupport.launch();

        click(main.findViewById(R.id.onekey));
        OnekeyActivity overview = started(OnekeyActivity.class);
        waitFor(() -> visibleTexts(overview).contains("当前可开通 5 台云手机"));
        click(overview.findViewById(R.id.tv_onekey_buy));
        BuyOnekeyActivity buy = started(BuyOnekeyActivity.class);
        // Waits for both the count of phones on offer and the price for one phone (30) to load.
        waitFor(() -> visibleTexts(buy).contains("当前可开通 5 台云手机") && visibleTexts(buy).contains("30"));
        // Raising the quantity to 2 doubles the price to 60, which becomes the order's amount.
        click(buy.findViewById(R.id.iv_add));
        assertTrue(visibleTexts(buy).contains("60"));
        click(buy.findViewById(R.id.tv_onekey_buy));

        PayOnekeyActivity pay = started(PayOnekeyActivity.class);
        click(pay.findViewById(R.id.cl_pay_ali_scan));
        click(pay.findViewById(R.id.tv_pay));
        ScanCodePayActivity scan = started(ScanCodePayActivity.class);
        Shop.Order order = s.state.shop.orders.get(0);
        assertEquals(2, order.count);
        assertEquals(60f, order.amount, 0.001);
        // Marks the order paid on the server; the scan screen then finishes with RESULT_OK.
        s.state.shop.pay(order.orderNo);
        waitFor(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // The scan screen's result is not passed to the pay screen automatically here, so the test
        // delivers it; the pay screen then starts MainActivity.
        shadowOf(pay).receiveResult(scan.getIntent(), Activity.RESULT_OK, null);
        started(MainActivity.class);
        assertEquals(3, user.devices.size());
        String opened = user.devices.get(2).deviceId;
        // Waits until the app's device manager has loaded the newly opened device.
        waitFor(() -> XPhoneManager.getInstance().getDeviceMgr().indexOfDeviceId(opened) >= 0);
        // Five machines on offer minus the two bought leaves three.
        assertEquals(3, s.state.shop.machinesLeft);
    }
}
