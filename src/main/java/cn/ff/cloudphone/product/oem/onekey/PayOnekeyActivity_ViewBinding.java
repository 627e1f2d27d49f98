/*
 * Looks up eleven views under a source view and stores them in the fields of a PayOnekeyActivity,
 * then attaches debounced click listeners to five views: four payment-option rows that pass the
 * clicked view to the activity's onClick, and the pay button that calls pay(). The constructor has
 * to run after the activity's layout is in place, or the required lookups throw. unbind reverses
 * every step exactly once, clearing the fields and detaching the listeners.
 */
package cn.ff.cloudphone.product.oem.onekey;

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

public class PayOnekeyActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here means the bindings are already cleared, so a second unbind
   * throws.
   */
  private PayOnekeyActivity target;

  /**
   * The clickable views are kept so that unbind can remove their listeners after the activity's
   * fields are cleared.
   */
  private View viewPayAli;

  private View viewPayAliScan;

  private View viewPayWxScan;

  private View viewPayWx;

  private View viewPay;

  @UiThread
  public PayOnekeyActivity_ViewBinding(PayOnekeyActivity target) {
    // Searches from the window's decor view, so any view in the whole window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayOnekeyActivity_ViewBinding(final PayOnekeyActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view is not of the given class; the quoted
    // text names the field in that error.
    target.tvPayPhoneTitle = Utils.findRequiredViewAsType(source, R.id.tv_pay_name, "field 'tvPayPhoneTitle'", TextView.class);
    target.tvPayPhonePrice = Utils.findRequiredViewAsType(source, R.id.tv_pay_price, "field 'tvPayPhonePrice'", TextView.class);
    target.tvPayPhoneCost = Utils.findRequiredViewAsType(source, R.id.tv_pay_cost, "field 'tvPayPhoneCost'", TextView.class);
    target.ivFlag = Utils.findRequiredViewAsType(source, R.id.iv_pay_flag, "field 'ivFlag'", ImageView.class);
    // The view with id tv_tip is the one stored in tvPayPhoneNumber.
    target.tvPayPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvPayPhoneNumber'", TextView.class);
    target.rbAliPay = Utils.findRequiredViewAsType(source, R.id.rb_ali_pay, "field 'rbAliPay'", RadioButton.class);
    target.rbWxPay = Utils.findRequiredViewAsType(source, R.id.rb_wx_pay, "field 'rbWxPay'", RadioButton.class);
    target.rbAliScanPay = Utils.findRequiredViewAsType(source, R.id.rb_ali_scan_pay, "field 'rbAliScanPay'", RadioButton.class);
    target.rbWxScanPay = Utils.findRequiredViewAsType(source, R.id.rb_wx_sacn_pay, "field 'rbWxScanPay'", RadioButton.class);
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tvTotalPrice'", TextView.class);
    target.tvPayExplain = Utils.findRequiredViewAsType(source, R.id.tv_pay_explain, "field 'tvPayExplain'", TextView.class);
    // All four option rows forward the clicked view, so the activity's onClick has to tell them
    // apart by view id.
    view = Utils.findRequiredView(source, R.id.cl_pay_ali, "method 'onClick'");
    viewPayAli = view;
    // A debouncing listener ignores further clicks on any debounced listener until its posted
    // re-enable step runs, so a quick double tap triggers only one action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_pay_wx, "method 'onClick'");
    viewPayWx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_pay_ali_scan, "method 'onClick'");
    viewPayAliScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_pay_wx_scan, "method 'onClick'");
    viewPayWxScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The pay button calls pay() and does not pass on the view.
    view = Utils.findRequiredView(source, R.id.tv_pay, "method 'pay'");
    viewPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pay();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PayOnekeyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that a failure part way through still leaves the
    // binding marked as cleared.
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

    // Removing each listener drops the anonymous listener's reference to the activity, so the
    // views no longer hold it after unbind.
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
