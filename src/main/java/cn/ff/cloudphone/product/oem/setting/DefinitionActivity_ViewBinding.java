/*
 * Connects DefinitionActivity's three quality rows to its fields when ButterKnife.bind runs in
 * onCreate, and nulls them again on unbind. Each lookup must find a SettingItem with the given id.
 * Otherwise it throws, naming the quoted field in the error.
 */
package cn.ff.cloudphone.product.oem.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

public class DefinitionActivity_ViewBinding implements Unbinder {
  private DefinitionActivity target;

  @UiThread
  public DefinitionActivity_ViewBinding(DefinitionActivity target) {
    // With no root view given, the whole window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DefinitionActivity_ViewBinding(DefinitionActivity target, View source) {
    this.target = target;

    target.mHighItem = Utils.findRequiredViewAsType(source, R.id.di_high, "field 'mHighItem'", SettingItem.class);
    target.mNormalItem = Utils.findRequiredViewAsType(source, R.id.di_normal, "field 'mNormalItem'", SettingItem.class);
    target.mLowItem = Utils.findRequiredViewAsType(source, R.id.di_low, "field 'mLowItem'", SettingItem.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DefinitionActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so any later unbind hits the check above.
    this.target = null;

    target.mHighItem = null;
    target.mNormalItem = null;
    target.mLowItem = null;
  }
}
