/*
 * Links the six annotated view fields of ScanCodePayActivity to views found by id, and clears them
 * again on unbind. The one-argument constructor searches the activity's decor view. Each lookup is
 * required, so a missing id or a wrong view type throws instead of leaving the field null.
 */
package cn.ff.cloudphone.product.oem.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

public class ScanCodePayActivity_ViewBinding implements Unbinder {
  private ScanCodePayActivity target;

  @UiThread
  public ScanCodePayActivity_ViewBinding(ScanCodePayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanCodePayActivity_ViewBinding(ScanCodePayActivity target, View source) {
    this.target = target;

    // The quoted field name is used in the error message if this lookup fails.
    target.tvCodePrice = Utils.findRequiredViewAsType(source, R.id.tv_code_price, "field 'tvCodePrice'", TextView.class);
    target.tvCodeName = Utils.findRequiredViewAsType(source, R.id.tv_code_name, "field 'tvCodeName'", TextView.class);
    target.ivQrCode = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'ivQrCode'", ImageView.class);
    target.tvCodeChannel = Utils.findRequiredViewAsType(source, R.id.tv_code_channel, "field 'tvCodeChannel'", TextView.class);
    target.tvCodeTime = Utils.findRequiredViewAsType(source, R.id.tv_code_time, "field 'tvCodeTime'", TextView.class);
    target.ivQrCodeLogo = Utils.findRequiredViewAsType(source, R.id.iv_qr_code_logo, "field 'ivQrCodeLogo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanCodePayActivity target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields leaves the activity holding no references to these views.
    target.tvCodePrice = null;
    target.tvCodeName = null;
    target.ivQrCode = null;
    target.tvCodeChannel = null;
    target.tvCodeTime = null;
    target.ivQrCodeLogo = null;
  }
}
