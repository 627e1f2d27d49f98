/*
 * Exercises the IP proxy screens for one seeded device under Robolectric against StandIn. In the
 * first test the main screen's vpn button opens BuyVPNActivity for the fresh device, and after a
 * paid order it opens VPNLinkActivity. There a change of city goes through SelectVPNLinkDialog and
 * a confirm dialog. Tests set fields on the server's DeviceInfo before launch, then check those
 * fields, the shop's orders and changes left, and what the screens show. Helpers read the visible
 * change count and click a list row once it is bound.
 */
package cn.ff.cloudphone.product.oem.vpn;

import static cn.ff.cloudphone.AppTestSupport.click;
import static cn.ff.cloudphone.AppTestSupport.latestToast;
import static cn.ff.cloudphone.AppTestSupport.started;
import static cn.ff.cloudphone.AppTestSupport.visibleTexts;
import static cn.ff.cloudphone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;
import cn.ff.cloudphone.product.oem.main.MainActivity;
import cn.ff.cloudphone.product.oem.order.ScanCodePayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Shop;
import standin.StandIn;
import standin.State;

/**
 * The IP proxy of a device against the stand-in: buying a proxy plan, switching it on and off,
 * changing its city within the changes left, and the expired device that may not use it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyTest {
    private StandIn s;
    private State.User user;
    /**
     * This is the server's own record of the device, so changes the app makes are read back from
     * its fields.
     */
    private IDeviceClient.DeviceInfo device;

    @Before
    public void setUp() throws Exception {
        s = AppTestSupport.standIn();
        user = AppTestSupport.seedUser(s, "13800001111", "secret123", 1);
        device = user.devices.get(0);
        AppTestSupport.saveSession(s, user);
    }

    /** The remaining line changes as the screen shows them (nothing while hidden). */
    private static String changesShown(VPNLinkActivity link) {
        TextView changes = link.findViewById(R.id.tv_retain_time);
        // isShown is false when the view or any ancestor is hidden, so a hidden count reads as an
        // empty string.
        return changes.isShown() ? changes.getText().toString() : "";
    }

    private static void clickRow(Dialog dialog, int list, int position) throws Exception {
        RecyclerView rows = dialog.findViewById(list);
        // The row at the given adapter position may not be bound yet, so the click waits until a
        // view holder exists.
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        click(rows.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void buyAProxySwitchItOnInAnotherCityAndOff() throws Exception {
        MainActivity main = AppTestSupport.launch();
        click(main.findViewById(R.id.vpn));
        BuyVPNActivity buy = started(BuyVPNActivity.class);
        waitFor(() -> visibleTexts(buy).contains("90天"));
        RecyclerView plans = buy.findViewById(R.id.rv_list);
        // The plan row at position 1 is expected to create an order with packId 32.
        click(plans.findViewHolderForAdapterPosition(1).itemView);
        click(buy.findViewById(R.id.btn_vpn_buy));
        PayVPNActivity pay = started(PayVPNActivity.class);
        click(pay.findViewById(R.id.cl_pay_wx_scan));
        click(pay.findViewById(R.id.tv_pay));
        ScanCodePayActivity scan = started(ScanCodePayActivity.class);
        Shop.Order order = s.state.shop.orders.get(0);
        assertEquals(32, order.packId);
        // Paying the order on the server is what lets the scan screen finish.
        s.state.shop.pay(order.orderNo);
        waitFor(scan::isFinishing);
        // After payment the device has a proxy that is still switched off.
        waitFor(() -> XPhoneManager.getInstance().getDevice().getVpn().isDisabled());

        click(main.findViewById(R.id.vpn));
        VPNLinkActivity link = started(VPNLinkActivity.class);
        // A freshly bought plan is expected to show 10 changes.
        waitFor(() -> changesShown(link).equals("10次"));
        click(link.findViewById(R.id.cl_default_link));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectVPNLinkDialog);
        Dialog cities = ShadowDialog.getLatestDialog();
        clickRow(cities, R.id.rv_link_group, 0);
        // Group 0 and then child 1 are chosen; the assertions expect this to show 广东  深圳 and to
        // save link 102.
        clickRow(cities, R.id.rv_link_child, 1);
        assertTrue(visibleTexts(link).toString(), visibleTexts(link).contains("广东  深圳"));
        click(link.findViewById(R.id.btn_save));
        // btn_positive on the confirm dialog sends the change.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        waitFor(link::isFinishing);
        assertEquals(102, device.defaultVpnLink);
        assertEquals(IDeviceClient.VpnStatus.Enable, device.vpnStatus);
        // The city change uses one of the changes left, taking it from 10 to 9.
        assertEquals(9, s.state.shop.changesLeft(device.deviceId));

        click(main.findViewById(R.id.vpn));
        VPNLinkActivity again = started(VPNLinkActivity.class);
        waitFor(() -> changesShown(again).equals("9次"));
        // Toggling the switch and saving only turns the proxy off.
        click(again.findViewById(R.id.switch_setting));
        click(again.findViewById(R.id.btn_save));
        waitFor(again::isFinishing);
        assertEquals(IDeviceClient.VpnStatus.Disable, device.vpnStatus);
    }

    @Test
    public void aChangePastTheChangesLeftIsRefused() throws Exception {
        device.vpnStatus = IDeviceClient.VpnStatus.Disable;
        // The end time is in seconds, one hour (3600 s) from now, so the plan is still valid while
        // the change count shows 0次.
        device.vpnEndTime = System.currentTimeMillis() / 1000 + 3600;
        device.defaultVpnLink = 101;
        MainActivity main = AppTestSupport.launch();
        click(main.findViewById(R.id.vpn));
        VPNLinkActivity link = started(VPNLinkActivity.class);
        waitFor(() -> visibleTexts(link).contains("0次"));
        assertTrue(link.findViewById(R.id.ll_tip).isShown());
        click(link.findViewById(R.id.cl_default_link));
        AppTestSupport.settle();
        // With no changes left, tapping the link row opens no picker.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SelectVPNLinkDialog);

        Result[] result = {null};
        // Calling changeLink directly skips the screen and checks that the server also refuses the
        // change, leaving link 101.
        XPhoneManager.getInstance().getDevice().getVpn().changeLink(201).subscribe(r -> result[0] = r);
        waitFor(() -> result[0] != null);
        assertEquals(30028, result[0].getReturnCode());
        assertEquals(101, device.defaultVpnLink);
    }

    @Test
    public void anExpiredDeviceCannotUseTheProxy() throws Exception {
        // vipEndTime is in seconds and set 60 s in the past, so the device has expired.
        device.vipEndTime = System.currentTimeMillis() / 1000 - 60;
        MainActivity main = AppTestSupport.launch();
        click(main.findViewById(R.id.vpn));
        assertEquals("设备已过期，续费后才能使用IP代理", latestToast());
        AppTestSupport.settle();
        Intent intent;
        // Every intent started so far is drained, and none may open an activity from a .vpn.
        // package.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(intent.toString(), String.valueOf(intent.getComponent()).contains(".vpn."));
        }
    }
}
