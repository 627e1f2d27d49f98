/*
 * Connects SettingActivity's title bar and setting rows, and attaches click handlers for the push,
 * update, developer-mode and quality rows, each calling the matching activity method. Three of
 * those views are SettingItem, so setOnClickListener lands in SettingItem's override. The
 * debounced handler therefore becomes the row's own listener and runs after the row has toggled
 * its switch. The views given listeners are kept in fields so unbind can detach them.
 */
package cn.ff.cloudphone.product.oem.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  /**
   * Kept only so unbind can remove its click listener. The quality row has no field on the
   * activity.
   */
  private View viewDefinition;

  private View viewCheckUpdate;

  private View viewDevMode;

  private View viewPush;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    target.mOemCommonTitleBar = Utils.findRequiredViewAsType(source, R.id.oct, "field 'mOemCommonTitleBar'", OemCommonTitleBar.class);
    // One lookup serves both the field and the click handler, and the description names both for
    // the error message.
    view = Utils.findRequiredView(source, R.id.push, "field 'mPushItem' and method 'onClickPush'");
    target.mPushItem = Utils.castView(view, R.id.push, "field 'mPushItem'", SettingItem.class);
    viewPush = view;
    // DebouncingOnClickListener drops a repeated click that arrives before the main thread has
    // handled the first, so a quick double tap runs onClickPush once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPush();
      }
    });
    // The GPS row has no click handler. Its switch is toggled by SettingItem alone and read back
    // in onDestroy.
    target.mSyncGpsItem = Utils.findRequiredViewAsType(source, R.id.sync_gps, "field 'mSyncGpsItem'", SettingItem.class);
    view = Utils.findRequiredView(source, R.id.check_update, "field 'mCheckUpdateItem' and method 'onClickCheckUpdate'");
    target.mCheckUpdateItem = Utils.castView(view, R.id.check_update, "field 'mCheckUpdateItem'", SettingItem.class);
    viewCheckUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCheckUpdate();
      }
    });
    // Bound even when the row is hidden, because the layout always contains it.
    view = Utils.findRequiredView(source, R.id.dev_mode, "field 'mDevModeItem' and method 'onClickDevMode'");
    target.mDevModeItem = Utils.castView(view, R.id.dev_mode, "field 'mDevModeItem'", SettingItem.class);
    viewDevMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDevMode();
      }
    });
    // Only a method is bound here, so the view is not cast and may be of any View type.
    view = Utils.findRequiredView(source, R.id.definition, "method 'onClickDefinition'");
    viewDefinition = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDefinition();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // Unbinding twice throws instead of silently returning.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOemCommonTitleBar = null;
    target.mPushItem = null;
    target.mSyncGpsItem = null;
    target.mCheckUpdateItem = null;
    target.mDevModeItem = null;

    // Listeners are detached so the views stop calling into the activity after unbind.
    viewPush.setOnClickListener(null);
    viewPush = null;
    viewCheckUpdate.setOnClickListener(null);
    viewCheckUpdate = null;
    viewDevMode.setOnClickListener(null);
    viewDevMode = null;
    viewDefinition.setOnClickListener(null);
    viewDefinition = null;
  }
}
