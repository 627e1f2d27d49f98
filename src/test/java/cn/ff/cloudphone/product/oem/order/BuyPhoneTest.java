/*
 * Tests buying and renewing phones against StandIn's shop. Tests move through the screens by
 * clicking, wait on visible text or toasts, and check the orders recorded in s.state.shop, which
 * is paid from the server side to finish a scan-code payment. Alipay's outcome comes from
 * PayTask's static test flag, which both setup and teardown clear so that no test inherits
 * another's setting. Every test except the last logs in by saving a session before launching.
 */
package cn.ff.cloudphone.product.oem.order;

import static cn.ff.cloudphone.AppTestSupport.click;
import static cn.ff.cloudphone.AppTestSupport.latestToast;
import static cn.ff.cloudphone.AppTestSupport.started;
import static cn.ff.cloudphone.AppTestSupport.visibleTexts;
import static cn.ff.cloudphone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.R;
import cn.ff.cloudphone.core.eventdef.RefreshProductEvent;
import cn.ff.cloudphone.product.oem.main.MainActivity;
import cn.ff.cloudphone.product.oem.user.LoginActivity;
import cn.ff.cloudphone.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Shop;
import standin.StandIn;
import standin.State;

/**
 * Buying and renewing phones against the stand-in: plan tabs and lists, the pay screen, scan-code,
 * Alipay and WeChat payment, the order list, the older plan screens and the login that comes first.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyPhoneTest {
    private StandIn s;
    private State.User user;

    @Before
    public void setUp() throws Exception {
        s = AppTestSupport.standIn();
        user = AppTestSupport.seedUser(s, "13800001111", "secret123", 1);
        // Starts each test with Alipay reporting the payment as not made.
        PayTask.setPaidForTest(false);
    }

    @After
    public void tearDown() {
        PayTask.setPaidForTest(false);
    }

    /**
     * Finds the buy tab whose "ID" argument matches categoryId and whose view exists. It returns
     * null until that fragment has been created, which is why callers poll it inside waitFor.
     */
    private static BuyPhoneFragment page(BuyPhoneActivity buy, int categoryId) {
        for (Fragment f : buy.getSupportFragmentManager().getFragments()) {
            if (f instanceof BuyPhoneFragment && f.getArguments().getInt("ID") == categoryId && f.getView() != null) {
                return (BuyPhoneFragment) f;
            }
        }
        return null;
    }

    /** Opens the buy screen from the main screen's menu and waits for the first tab's plans. */
    private BuyPhoneFragment openFirstTab(MainActivity main) throws Exception {
        click(main.findViewById(R.id.nav_buy));
        BuyPhoneActivity buy = started(BuyPhoneActivity.class);
        // The first tab is ready once its fragment exists and its list holds two plans.
        waitFor(() -> page(buy, 1) != null && plans(page(buy, 1)).getAdapter().getItemCount() == 2);
        assertTrue(visibleTexts(buy).toString(), visibleTexts(buy).containsAll(Arrays.asList("普通云手机", "超级云手机")));
        return page(buy, 1);
    }

    private static RecyclerView plans(BuyPhoneFragment page) {
        return page.getView().findViewById(R.id.recyclerview);
    }

    /** Picks the second plan of the first tab (the 90-day one), names the phone and goes to the pay screen. */
    private PayPhoneActivity payScreen(MainActivity main) throws Exception {
        BuyPhoneFragment page = openFirstTab(main);
        // Adapter position 1 is the second plan of the first tab.
        click(plans(page).findViewHolderForAdapterPosition(1).itemView);
        ((EditText) page.getView().findViewById(R.id.et_buy_phone_nick)).setText("我的新手机");
        click(page.getView().findViewById(R.id.cl_buy_phone_pay));
        return started(PayPhoneActivity.class);
    }

    /**
     * Saving the session before launch is what starts the main screen logged in; the last test
     * skips it and gets the login screen.
     */
    private MainActivity launchLoggedIn() throws Exception {
        AppTestSupport.saveSession(s, user);
        return AppTestSupport.launch();
    }

    @Test
    public void scanCodePayOpensTheNewPhoneOnTheMainScreenAndListsTheOrder() throws Exception {
        MainActivity main = launchLoggedIn();
        PayPhoneActivity pay = payScreen(main);
        click(pay.findViewById(R.id.cl_pay_ali_scan));
        click(pay.findViewById(R.id.tv_pay));
        // The order is created on the server when pay is pressed, before any payment.
        waitFor(() -> s.state.shop.orders.size() == 1);
        Shop.Order order = s.state.shop.orders.get(0);
        assertEquals(12, order.packId);
        assertEquals("我的新手机", order.deviceName);

        ScanCodePayActivity scan = started(ScanCodePayActivity.class);
        // The QR code must be showing before the order is paid.
        waitFor(() -> ((ImageView) scan.findViewById(R.id.iv_qr_code)).getDrawable() != null);
        s.state.shop.pay(order.orderNo);   // the customer scans the code and pays
        waitFor(scan::isFinishing);
        waitFor(() -> visibleTexts(main).contains("我的新手机"));
        // One seeded device plus the one just bought.
        assertEquals(2, user.devices.size());

        click(main.findViewById(R.id.nav_order));
        OrderListActivity orders = started(OrderListActivity.class);
        waitFor(() -> visibleTexts(orders).contains(order.orderNo));
        // addTime is in epoch seconds, so it is multiplied by 1000 before being formatted in the
        // default time zone.
        assertTrue(visibleTexts(orders).containsAll(Arrays.asList("交易成功", "购买云手机",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(order.addTime * 1000)))));
    }

    @Test
    public void aSoldOutPlanOrAQuantityOfZeroCannotBePaid() throws Exception {
        // Zero stock under key 1 makes the first tab's plan sold out, so paying there shows the
        // sold-out toast.
        s.state.shop.stock.put(1, 0);
        MainActivity main = launchLoggedIn();
        BuyPhoneFragment soldOut = openFirstTab(main);
        click(soldOut.getView().findViewById(R.id.cl_buy_phone_pay));
        assertEquals("套餐已售罄，请选择其他套餐", latestToast());

        BuyPhoneFragment page = page((BuyPhoneActivity) soldOut.getActivity(), 2);
        EditText number = page.getView().findViewById(R.id.tv_number);
        // Decreasing from the minimum leaves the quantity at 1.
        click(page.getView().findViewById(R.id.iv_less));
        assertEquals("1", number.getText().toString());
        number.setText("9");   // this plan sells at most 5 at a time
        assertEquals("5", number.getText().toString());
        // Typed values are clamped: 9 becomes the plan's maximum of 5, and 0 becomes the minimum
        // of 1.
        number.setText("0");
        assertEquals("1", number.getText().toString());
        click(page.getView().findViewById(R.id.cl_buy_phone_pay));
        // The pay screen shows the clamped quantity of 1.
        assertTrue(visibleTexts(started(PayPhoneActivity.class)).contains("x 1"));
    }

    @Test
    public void aRefreshShowsTheNewStockWithoutRepeatingThePlans() throws Exception {
        BuyPhoneFragment page = openFirstTab(launchLoggedIn());
        // The stock changes after the plans have loaded, so only a refresh can show it.
        s.state.shop.stock.put(1, 0);
        EventBus.getDefault().post(new RefreshProductEvent());   // as a tap on the screen's error view posts
        waitFor(() -> !page.getView().findViewById(R.id.tv_buy_phone_pay).isEnabled());
        // Still two plans, so the refresh replaced the list instead of appending to it.
        assertEquals(2, plans(page).getAdapter().getItemCount());
    }

    @Test
    public void alipayEndsUnpaidAndWechatAnswersReachThePayScreen() throws Exception {
        MainActivity main = launchLoggedIn();
        PayPhoneActivity pay = payScreen(main);
        // With PayTask unpaid, the payment ends in the cancelled toast and the order stays UNPAID.
        click(pay.findViewById(R.id.tv_pay));   // Alipay is checked first
        waitFor(() -> "支付已取消".equals(latestToast()));
        assertEquals(Shop.UNPAID, s.state.shop.orders.get(0).state);

        PayTask.setPaidForTest(true);   // Alipay says paid, but the server never heard of it
        click(pay.findViewById(R.id.tv_pay));
        // The order check fails because the server still holds the order as unpaid.
        waitFor(() -> PayManager.PayError.ERROR_ORDER.msg.equals(latestToast()));
        // No device is added without a paid order.
        assertEquals(1, user.devices.size());

        click(pay.findViewById(R.id.cl_pay_wx));
        click(pay.findViewById(R.id.tv_pay));
        waitFor(() -> PayManager.PayError.WX_APP_NO_INSTALLED.msg.equals(latestToast()));
        // Built directly so the test can hand it a WeChat response.
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp cancelled = new PayResp();
        // -2 is the WeChat SDK's user-cancel code, which the app reports with the cancelled toast
        // before finishing.
        cancelled.errCode = -2;
        wx.onResp(cancelled);
        assertEquals("支付已取消", latestToast());
        assertTrue(wx.isFinishing());
    }

    @Test
    public void anExpiredPhoneIsRenewedFromItsPage() throws Exception {
        // Expired an hour ago, so the page's control button offers renewal.
        user.devices.get(0).vipEndTime = System.currentTimeMillis() / 1000 - 3600;
        MainActivity main = launchLoggedIn();
        click(main.findViewById(R.id.btn_ctrl));
        BuyPhoneActivity buy = started(BuyPhoneActivity.class);
        waitFor(() -> page(buy, 1) != null && plans(page(buy, 1)).getAdapter().getItemCount() == 2);
        assertTrue(visibleTexts(buy).contains(buy.getString(R.string.renew_buy)));
        click(page(buy, 1).getView().findViewById(R.id.cl_buy_phone_pay));
        PayPhoneActivity pay = started(PayPhoneActivity.class);
        click(pay.findViewById(R.id.cl_pay_wx_scan));
        click(pay.findViewById(R.id.tv_pay));
        ScanCodePayActivity scan = started(ScanCodePayActivity.class);
        Shop.Order order = s.state.shop.orders.get(0);
        // A renewal order names the existing device instead of creating a new one.
        assertEquals(user.devices.get(0).deviceId, order.deviceId);
        s.state.shop.pay(order.orderNo);
        waitFor(scan::isFinishing);
        // After payment, the end time lies more than 29 days past now.
        assertTrue(user.devices.get(0).vipEndTime > System.currentTimeMillis() / 1000 + 29 * 24 * 3600);
    }

    @Test
    public void theOlderPlanScreensPayThroughTheSameManager() throws Exception {
        MainActivity main = launchLoggedIn();
        PayActivity.startWithOpeType(main, OpeType.OpeType_NewDevice.type);
        PayActivity plans = started(PayActivity.class);
        RecyclerView list = plans.findViewById(R.id.rv_list);
        // The older plan screen lists three plans.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        click(plans.findViewById(R.id.btn_pay));
        ChoosePayTypeActivity choose = started(ChoosePayTypeActivity.class);
        click(choose.findViewById(R.id.btn_pay));
        // This payment fails, but the order was already created and stays UNPAID.
        waitFor(() -> "支付失败, 请重试".equals(latestToast()));
        List<Shop.Order> orders = s.state.shop.orders(user);
        assertEquals(1, orders.size());
        assertEquals(Shop.UNPAID, orders.get(0).state);
    }

    @Test
    public void aLoggedOutUserLogsInBeforeBuying() throws Exception {
        // No saved session, so buying first requires a login.
        MainActivity main = AppTestSupport.launch();
        click(main.findViewById(R.id.nav_buy));
        LoginActivity login = started(LoginActivity.class);
        ((EditText) login.findViewById(R.id.mobile)).setText(user.phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(user.password);
        click(login.findViewById(R.id.login));
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The login result is delivered to the main screen by hand, and the main screen then goes
        // on to open the buy screen.
        shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), Activity.RESULT_OK, null);
        assertNotNull(started(BuyPhoneActivity.class));
    }
}
