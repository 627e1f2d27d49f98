/*
 * Connects PayActivity's fields to its views, wires the pay button, and clears both again in
 * unbind. Views are looked up in the given source view, which the one-argument constructor takes
 * from the activity's decor view. The pay button's DebouncingOnClickListener drops rapid repeat
 * clicks before calling onClickPay.
 */
package cn.ff.cloudphone.product.oem.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;

/**
 * Binds PayActivity's plan list, pay button and title bar; the pay button calls onClickPay.
 */
public class PayActivity_ViewBinding implements Unbinder {
  private PayActivity target;

  /**
   * Kept only so unbind can remove the click listener from the pay button.
   */
  private View viewPay;

  @UiThread
  public PayActivity_ViewBinding(PayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayActivity_ViewBinding(final PayActivity target, View source) {
    this.target = target;

    View view;
    target.mRvPlanList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRvPlanList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_pay, "field 'btnPay' and method 'onClickPay'");
    target.btnPay = Utils.castView(view, R.id.btn_pay, "field 'btnPay'", Button.class);
    viewPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPay();
      }
    });
    target.mOemCommonTitleBar = Utils.findRequiredViewAsType(source, R.id.oct, "field 'mOemCommonTitleBar'", OemCommonTitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayActivity target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvPlanList = null;
    target.btnPay = null;
    target.mOemCommonTitleBar = null;

    viewPay.setOnClickListener(null);
    viewPay = null;
  }
}
