/*
 * Binds PayResultActivity's single title-bar field under the given root view and clears it again
 * in unbind. No click listeners are attached, so unbinding only nulls the field and throws if
 * bindings are already cleared.
 */
package cn.ff.cloudphone.product.oem.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;

// 充值结果界面
public class PayResultActivity_ViewBinding implements Unbinder {
  private PayResultActivity target;

  @UiThread
  public PayResultActivity_ViewBinding(PayResultActivity target) {
    // The decor view serves as the root, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayResultActivity_ViewBinding(PayResultActivity target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or the view is not an OemCommonTitleBar.
    target.mOemCommonTitleBar = Utils.findRequiredViewAsType(source, R.id.oct, "field 'mOemCommonTitleBar'", OemCommonTitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayResultActivity target = this.target;
    // A second unbind throws here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOemCommonTitleBar = null;
  }
}
