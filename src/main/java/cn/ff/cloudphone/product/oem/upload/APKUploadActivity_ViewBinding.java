/*
 * Fills APKUploadActivity's @BindView fields by looking up each view id under a root view, and
 * nulls them all again in unbind. No listeners are attached here, because the activity wires its
 * own.
 */
package cn.ff.cloudphone.product.oem.upload;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

public class APKUploadActivity_ViewBinding implements Unbinder {
  private APKUploadActivity target;

  @UiThread
  public APKUploadActivity_ViewBinding(APKUploadActivity target) {
    // Searches from the decor view, so this constructor must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public APKUploadActivity_ViewBinding(APKUploadActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field if the id is missing, or if
    // the view is not of the given type.
    target.tvInstallNumber = Utils.findRequiredViewAsType(source, R.id.tv_install_number, "field 'tvInstallNumber'", TextView.class);
    target.tvUninstallNumber = Utils.findRequiredViewAsType(source, R.id.tv_uninstall_number, "field 'tvUninstallNumber'", TextView.class);
    target.instllrecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview_installed, "field 'instllrecyclerView'", RecyclerView.class);
    target.uninstllrecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview_uninstall, "field 'uninstllrecyclerView'", RecyclerView.class);
    // These two headers are used only as plain Views, so no cast is needed.
    target.rlUninstall = Utils.findRequiredView(source, R.id.rl_top_uninstall, "field 'rlUninstall'");
    target.rlInstalled = Utils.findRequiredView(source, R.id.rl_top_installed, "field 'rlInstalled'");
    target.ivInstallArrow = Utils.findRequiredViewAsType(source, R.id.iv_install_arrow, "field 'ivInstallArrow'", ImageView.class);
    target.ivUnInstallArrow = Utils.findRequiredViewAsType(source, R.id.iv_uninstall_arrow, "field 'ivUnInstallArrow'", ImageView.class);
    target.rlLoading = Utils.findRequiredViewAsType(source, R.id.rl_loading, "field 'rlLoading'", ViewGroup.class);
    target.ivLoading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'ivLoading'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies target to a local, so this.target can be cleared first and a repeated call fails the
    // null check.
    APKUploadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the views held by the activity.
    target.tvInstallNumber = null;
    target.tvUninstallNumber = null;
    target.instllrecyclerView = null;
    target.uninstllrecyclerView = null;
    target.rlUninstall = null;
    target.rlInstalled = null;
    target.ivInstallArrow = null;
    target.ivUnInstallArrow = null;
    target.rlLoading = null;
    target.ivLoading = null;
  }
}
