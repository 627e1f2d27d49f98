/*
 * Binds ChoosePayTypeActivity to its layout. The constructor looks up each view under a root,
 * stores it in the activity's fields and attaches debouncing click listeners that call
 * selectwxPay, selectAliPay and onClickPay. unbind reverses this, nulling the fields and detaching
 * the listeners. It can run only once per binding.
 */
package cn.ff.cloudphone.product.oem.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.Group;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;

public class ChoosePayTypeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A second unbind then throws.
   */
  private ChoosePayTypeActivity target;

  /**
   * Kept only so unbind can detach their click listeners.
   */
  private View wxPayView;
  private View aliPayView;
  private View payButtonView;

  @UiThread
  public ChoosePayTypeActivity_ViewBinding(ChoosePayTypeActivity target) {
    // Uses the window's decor view as the root, so every lookup searches the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChoosePayTypeActivity_ViewBinding(final ChoosePayTypeActivity target, View source) {
    this.target = target;

    // A required lookup fails with an error naming the given field if the id is absent or the view
    // has another type.
    target.tvPlan = Utils.findRequiredViewAsType(source, R.id.tv_plan, "field 'tvPlan'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_feature_amount, "field 'tvAmount'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_create_time, "field 'tvTime'", TextView.class);
    View view;
    // These views are both fields and click targets, so each is found once, then cast and given a
    // listener.
    view = Utils.findRequiredView(source, R.id.iv_wx_pay, "field 'ivWxPay' and method 'selectwxPay'");
    target.ivWxPay = Utils.castView(view, R.id.iv_wx_pay, "field 'ivWxPay'", RadioButton.class);
    wxPayView = view;
    // The debouncing listener ignores repeated clicks that arrive before the first has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectwxPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_ali_pay, "field 'ivAliPay' and method 'selectAliPay'");
    target.ivAliPay = Utils.castView(view, R.id.iv_ali_pay, "field 'ivAliPay'", RadioButton.class);
    aliPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectAliPay();
      }
    });
    target.etNumber = Utils.findRequiredViewAsType(source, R.id.et_number, "field 'etNumber'", EditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.group = Utils.findRequiredViewAsType(source, R.id.group, "field 'group'", Group.class);
    target.mOemCommonTitleBar = Utils.findRequiredViewAsType(source, R.id.oct, "field 'mOemCommonTitleBar'", OemCommonTitleBar.class);
    // The pay button is not stored on the activity. Only its listener and this reference are kept.
    view = Utils.findRequiredView(source, R.id.btn_pay, "method 'onClickPay'");
    payButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPay();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChoosePayTypeActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clears the target first, so the guard above rejects a repeated call.
    this.target = null;

    target.tvPlan = null;
    target.tvAmount = null;
    target.tvTime = null;
    target.ivWxPay = null;
    target.ivAliPay = null;
    target.etNumber = null;
    target.etName = null;
    target.group = null;
    target.mOemCommonTitleBar = null;

    // Detaching the listeners drops the views' references to the activity through the click
    // lambdas.
    wxPayView.setOnClickListener(null);
    wxPayView = null;
    aliPayView.setOnClickListener(null);
    aliPayView = null;
    payButtonView.setOnClickListener(null);
    payButtonView = null;
  }
}
