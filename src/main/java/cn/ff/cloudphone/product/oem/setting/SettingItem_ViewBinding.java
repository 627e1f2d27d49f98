/*
 * Connects SettingItem's title, subtitle, switch, radio button and divider from the views the row
 * inflated into itself, and nulls them on unbind. Each view must exist with the right type, or the
 * constructor throws, naming the field.
 */
package cn.ff.cloudphone.product.oem.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

public class SettingItem_ViewBinding implements Unbinder {
  private SettingItem target;

  @UiThread
  public SettingItem_ViewBinding(SettingItem target) {
    // The row is its own root, because init inflates the layout with attachToRoot true, so the
    // lookups search the row's children.
    this(target, target);
  }

  @UiThread
  public SettingItem_ViewBinding(SettingItem target, View source) {
    this.target = target;

    target.mTextView = Utils.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", TextView.class);
    target.mSubTextView = Utils.findRequiredViewAsType(source, R.id.sub_text, "field 'mSubTextView'", TextView.class);
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.switch_button, "field 'mSwitch'", Switch.class);
    target.mRadioButton = Utils.findRequiredViewAsType(source, R.id.radio_button, "field 'mRadioButton'", RadioButton.class);
    // The divider is bound as a plain View, so its type is not checked.
    target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingItem target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated unbind fails at the check above.
    this.target = null;

    target.mTextView = null;
    target.mSubTextView = null;
    target.mSwitch = null;
    target.mRadioButton = null;
    target.viewLine = null;
  }
}
