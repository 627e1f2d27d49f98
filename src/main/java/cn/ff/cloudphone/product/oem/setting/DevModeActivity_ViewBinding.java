/*
 * Connects DevModeActivity's three switch rows to its fields from the window's view tree, and
 * nulls them on unbind. A missing or wrongly typed row makes the constructor throw, naming the
 * field in the quoted description.
 */
package cn.ff.cloudphone.product.oem.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

public class DevModeActivity_ViewBinding implements Unbinder {
  private DevModeActivity target;

  @UiThread
  public DevModeActivity_ViewBinding(DevModeActivity target) {
    // With no root view given, the lookups search the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DevModeActivity_ViewBinding(DevModeActivity target, View source) {
    this.target = target;

    target.mDevModeItem = Utils.findRequiredViewAsType(source, R.id.dev_mode, "field 'mDevModeItem'", SettingItem.class);
    target.mTestServerItem = Utils.findRequiredViewAsType(source, R.id.use_test_server, "field 'mTestServerItem'", SettingItem.class);
    target.mUseNewSdk = Utils.findRequiredViewAsType(source, R.id.use_new_sdk, "field 'mUseNewSdk'", SettingItem.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DevModeActivity target = this.target;
    // Unbinding twice throws rather than being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated call fails at the check above.
    this.target = null;

    target.mDevModeItem = null;
    target.mTestServerItem = null;
    target.mUseNewSdk = null;
  }
}
