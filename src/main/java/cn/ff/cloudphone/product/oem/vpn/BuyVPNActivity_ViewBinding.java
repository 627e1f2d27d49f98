/*
 * Connects BuyVPNActivity's annotated fields to views found by id under a root view, and routes
 * taps on the buy button and the tip icon to onBuyVPN and onTipClick through debouncing listeners.
 * The one-argument constructor uses the window's decor view, so it needs the layout to be set
 * first. unbind nulls all ten fields, detaches both listeners and clears target, and calling it
 * twice throws IllegalStateException.
 */
package cn.ff.cloudphone.product.oem.vpn;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;

import com.kennyc.view.MultiStateView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class BuyVPNActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind, and a null value is what marks the bindings as already released.
   */
  private BuyVPNActivity target;

  /**
   * Kept alongside target.viewBuy so unbind can still reach the view to detach its listener after
   * the activity fields are nulled.
   */
  private View viewVpnBuy;

  private View viewTip;

  @UiThread
  public BuyVPNActivity_ViewBinding(BuyVPNActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BuyVPNActivity_ViewBinding(final BuyVPNActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has the wrong type, naming the
    // field in the message.
    target.tvVpnTime = Utils.findRequiredViewAsType(source, R.id.tv_vpn_time, "field 'tvVpnTime'", TextView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.multiStateView = Utils.findRequiredViewAsType(source, R.id.multiStateView, "field 'multiStateView'", MultiStateView.class);
    target.swipeVpnList = Utils.findRequiredViewAsType(source, R.id.swipe_vpn_list, "field 'swipeVpnList'", SmartRefreshLayout.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvDeviceExpirationTime = Utils.findRequiredViewAsType(source, R.id.tv_device_expiration_time, "field 'tvDeviceExpirationTime'", TextView.class);
    // The buy view is stored as a plain View on the activity, so no cast is needed, and the same
    // view also gets the click listener.
    view = Utils.findRequiredView(source, R.id.btn_vpn_buy, "field 'viewBuy' and method 'onBuyVPN'");
    target.viewBuy = view;
    viewVpnBuy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBuyVPN();
      }
    });
    // The tip icon is likewise both a field and a click target, and its debouncing listener
    // ignores rapid repeated taps so one burst opens one dialog.
    view = Utils.findRequiredView(source, R.id.iv_tip, "field 'tip' and method 'onTipClick'");
    target.tip = view;
    viewTip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTipClick();
      }
    });
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.oct, "field 'titleBar'", OemCommonTitleBar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    BuyVPNActivity target = this.target;
    // A repeated unbind is rejected before any field or listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVpnTime = null;
    target.rvList = null;
    target.multiStateView = null;
    target.swipeVpnList = null;
    target.tvEmpty = null;
    target.tvDeviceName = null;
    target.tvDeviceExpirationTime = null;
    target.viewBuy = null;
    target.tip = null;
    target.titleBar = null;

    // Detaching the listeners removes the views' references to the anonymous listeners that hold
    // the activity.
    viewVpnBuy.setOnClickListener(null);
    viewVpnBuy = null;
    viewTip.setOnClickListener(null);
    viewTip = null;
  }
}
