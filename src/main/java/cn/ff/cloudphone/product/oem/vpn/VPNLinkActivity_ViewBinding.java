/*
 * Connects VPNLinkActivity's annotated fields and click handlers to the views under a root view,
 * and undoes that in unbind. The one-argument constructor uses the window's decor view as the
 * root. The three clickable views get DebouncingOnClickListeners that call onBuy, onSetVPN and
 * onSave, and those views are kept in fields so unbind can remove their listeners. Bindings can be
 * cleared only once.
 */
package cn.ff.cloudphone.product.oem.vpn;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.product.oem.setting.SettingItem;

public class VPNLinkActivity_ViewBinding implements Unbinder {
    private VPNLinkActivity target;

    /**
     * Held only so unbind can detach the click listeners from these views.
     */
    private View viewVpnLinkBuy;
    private View viewDefaultLink;
    private View viewSave;

    @UiThread
    public VPNLinkActivity_ViewBinding(VPNLinkActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VPNLinkActivity_ViewBinding(final VPNLinkActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails with an exception naming the field if the id is absent or the
        // view has another type.
        target.switchButton = Utils.findRequiredViewAsType(source, R.id.switch_setting, "field 'switchButton'", SettingItem.class);
        target.tvVpnSettingExpire = Utils.findRequiredViewAsType(source, R.id.tv_vpn_link_expire, "field 'tvVpnSettingExpire'", TextView.class);
        // The description names both the field and the handler method so a failed lookup reports
        // which binding broke.
        view = Utils.findRequiredView(source, R.id.tv_vpn_link_buy, "field 'tvVpnLinkBuy' and method 'onBuy'");
        target.tvVpnLinkBuy = Utils.castView(view, R.id.tv_vpn_link_buy, "field 'tvVpnLinkBuy'", TextView.class);
        viewVpnLinkBuy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBuy();
            }
        });
        target.tvVpnSelectDefault = Utils.findRequiredViewAsType(source, R.id.tv_vpn_select_default, "field 'tvVpnSelectDefault'", TextView.class);
        target.tvRetainTime = Utils.findRequiredViewAsType(source, R.id.tv_retain_time, "field 'tvRetainTime'", TextView.class);
        target.viewTip = Utils.findRequiredView(source, R.id.ll_tip, "field 'viewTip'");
        view = Utils.findRequiredView(source, R.id.cl_default_link, "field 'clDefaultLink' and method 'onSetVPN'");
        target.clDefaultLink = view;
        viewDefaultLink = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSetVPN();
            }
        });
        target.ivGo = Utils.findRequiredView(source, R.id.iv_go, "field 'ivGo'");
        target.tvVpnSelectTimeOverTip = Utils.findRequiredViewAsType(source, R.id.tv_vpn_select_time_over_tip, "field 'tvVpnSelectTimeOverTip'", TextView.class);
        target.tvDeviceExpire = Utils.findRequiredViewAsType(source, R.id.tv_device_expire, "field 'tvDeviceExpire'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onSave'");
        target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", TextView.class);
        viewSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSave();
            }
        });
        target.viewLoading = Utils.findRequiredView(source, R.id.view_loading, "field 'viewLoading'");
    }

    @Override
    @CallSuper
    public void unbind() {
        VPNLinkActivity target = this.target;
        // The target is cleared on the first call, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.switchButton = null;
        target.tvVpnSettingExpire = null;
        target.tvVpnLinkBuy = null;
        target.tvVpnSelectDefault = null;
        target.tvRetainTime = null;
        target.viewTip = null;
        target.clDefaultLink = null;
        target.ivGo = null;
        target.tvVpnSelectTimeOverTip = null;
        target.tvDeviceExpire = null;
        target.btnSave = null;
        target.viewLoading = null;

        // Removes the listeners so the views no longer call into the activity after unbinding.
        viewVpnLinkBuy.setOnClickListener(null);
        viewVpnLinkBuy = null;
        viewDefaultLink.setOnClickListener(null);
        viewDefaultLink = null;
        viewSave.setOnClickListener(null);
        viewSave = null;
    }
}
