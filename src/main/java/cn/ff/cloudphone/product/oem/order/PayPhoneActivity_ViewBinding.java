/*
 * Binds the views of the checkout layout into PayPhoneActivity's fields and routes clicks on the
 * four payment rows and the pay button to the activity. Each field lookup and each listener view
 * is required, so a layout that lacks any of these ids fails during binding rather than at first
 * use. Listener views are kept in fields so unbind can detach them later. Unbind also nulls every
 * view field on the activity and may run only once.
 */
package cn.ff.cloudphone.product.oem.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

public class PayPhoneActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; a null value marks the bindings as cleared.
   */
  private PayPhoneActivity target;

  private View viewPayAli;

  private View viewPayWx;

  private View viewPayAliScan;

  private View viewPayWxScan;

  private View viewPay;

  /**
   * Uses the window's decor view as the root, so each id is searched across the whole window.
   */
  @UiThread public PayPhoneActivity_ViewBinding(PayPhoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public PayPhoneActivity_ViewBinding(final PayPhoneActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup casts the found view to the given class, and the quoted field name appears in
    // the failure message.
    target.tvPayPhoneTitle = Utils.findRequiredViewAsType(source, R.id.tv_pay_name,
        "field 'tvPayPhoneTitle'", TextView.class);
    target.tvPayPhonePrice = Utils.findRequiredViewAsType(source, R.id.tv_pay_price,
        "field 'tvPayPhonePrice'", TextView.class);
    target.tvPayPhoneCost = Utils.findRequiredViewAsType(source, R.id.tv_pay_cost,
        "field 'tvPayPhoneCost'", TextView.class);
    target.ivFlag = Utils.findRequiredViewAsType(source, R.id.iv_pay_flag, "field 'ivFlag'",
        ImageView.class);
    target.tvPayPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tv_tip,
        "field 'tvPayPhoneNumber'", TextView.class);
    target.rbAliPay = Utils.findRequiredViewAsType(source, R.id.rb_ali_pay, "field 'rbAliPay'",
        RadioButton.class);
    target.rbWxPay = Utils.findRequiredViewAsType(source, R.id.rb_wx_pay, "field 'rbWxPay'",
        RadioButton.class);
    target.rbAliScanPay = Utils.findRequiredViewAsType(source, R.id.rb_ali_scan_pay,
        "field 'rbAliScanPay'", RadioButton.class);
    target.rbWxScanPay = Utils.findRequiredViewAsType(source, R.id.rb_wx_sacn_pay,
        "field 'rbWxScanPay'", RadioButton.class);
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_total_price,
        "field 'tvTotalPrice'", TextView.class);
    target.tvPayExplain = Utils.findRequiredViewAsType(source, R.id.tv_pay_explain,
        "field 'tvPayExplain'", TextView.class);
    // All four rows share onClick, which tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.cl_pay_ali, "method 'onClick'");
    viewPayAli = view;
    // The debounced listener suppresses repeated clicks that arrive in quick succession, so one
    // rapid double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_pay_wx, "method 'onClick'");
    viewPayWx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_pay_ali_scan, "method 'onClick'");
    viewPayAliScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_pay_wx_scan, "method 'onClick'");
    viewPayWxScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The pay button goes to pay(), which reads whichever radio button onClick left checked.
    view = Utils.findRequiredView(source, R.id.tv_pay, "method 'pay'");
    viewPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.pay();
      }
    });
  }

  @Override @CallSuper public void unbind() {
    PayPhoneActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPayPhoneTitle = null;
    target.tvPayPhonePrice = null;
    target.tvPayPhoneCost = null;
    target.ivFlag = null;
    target.tvPayPhoneNumber = null;
    target.rbAliPay = null;
    target.rbWxPay = null;
    target.rbAliScanPay = null;
    target.rbWxScanPay = null;
    target.tvTotalPrice = null;
    target.tvPayExplain = null;

    // Clearing the listeners drops the anonymous listeners' reference to the activity.
    viewPayAli.setOnClickListener(null);
    viewPayAli = null;
    viewPayWx.setOnClickListener(null);
    viewPayWx = null;
    viewPayAliScan.setOnClickListener(null);
    viewPayAliScan = null;
    viewPayWxScan.setOnClickListener(null);
    viewPayWxScan = null;
    viewPay.setOnClickListener(null);
    viewPay = null;
  }
}
