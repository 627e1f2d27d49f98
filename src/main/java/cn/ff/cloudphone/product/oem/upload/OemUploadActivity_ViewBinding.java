/*
 * Connects OemUploadActivity's RecyclerView and title bar fields to their views by id and releases
 * them again. The one-argument constructor binds against the activity's window decor view, and
 * findRequiredViewAsType throws if a view is missing or of another type. unbind nulls both fields
 * and may run only once; a second call throws IllegalStateException because target was already
 * cleared.
 */
package cn.ff.cloudphone.product.oem.upload;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;

public class OemUploadActivity_ViewBinding implements Unbinder {
  private OemUploadActivity target;

  @UiThread
  public OemUploadActivity_ViewBinding(OemUploadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OemUploadActivity_ViewBinding(OemUploadActivity target, View source) {
    this.target = target;

    target.mRvAppList = Utils.findRequiredViewAsType(source, R.id.rv_app_list, "field 'mRvAppList'", RecyclerView.class);
    target.mOemCommonTitleBar = Utils.findRequiredViewAsType(source, R.id.oct, "field 'mOemCommonTitleBar'", OemCommonTitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OemUploadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvAppList = null;
    target.mOemCommonTitleBar = null;
  }
}
