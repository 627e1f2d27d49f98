/*
 * Connects ModifyDeviceNameDialog's layout to its code. It stores the name EditText on the dialog
 * and sends clicks on the OK and cancel views to onClickOk and onClickCancel through debouncing
 * listeners. unbind clears the field and both listeners and may run only once.
 */
package cn.ff.cloudphone.product.oem.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

public class ModifyDeviceNameDialog_ViewBinding implements Unbinder {
    private ModifyDeviceNameDialog target;

    private View okView;
    private View cancelView;

    @UiThread
    public ModifyDeviceNameDialog_ViewBinding(ModifyDeviceNameDialog target) {
        // Uses the dialog window's decor view, so the content view must be set first or the
        // required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ModifyDeviceNameDialog_ViewBinding(final ModifyDeviceNameDialog target, View source) {
        this.target = target;

        // Throws if et_device_name is missing from the layout or is not an EditText.
        target.mEtDeviceName = Utils.findRequiredViewAsType(source, R.id.et_device_name, "field 'mEtDeviceName'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.tv_ok, "method 'onClickOk'");
        okView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickOk();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClickCancel'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCancel();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ModifyDeviceNameDialog target = this.target;
        // A second unbind throws because target was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEtDeviceName = null;

        // Listeners are removed because each one holds the dialog through the captured target.
        okView.setOnClickListener(null);
        okView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
