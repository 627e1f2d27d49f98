/*
 * Shows a bottom-anchored, full-width dialog that asks for a new name for the current cloud
 * device. Tapping OK checks that the field is not empty, shows a non-cancelable loading dialog,
 * and calls rename on the device that XPhoneManager reports as current. A successful result
 * notifies the callback with the new name and closes the dialog, while a failure shows the
 * result's error text or a default message. Cancel just closes it.
 */
package cn.ff.cloudphone.product.oem.main;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.uibase.LoadingDialog;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.core.XPhoneManager;

import com.blankj.utilcode.util.ToastUtils;

public class ModifyDeviceNameDialog extends AppCompatDialog {

    @BindView(R.id.et_device_name)
    EditText mEtDeviceName;

    /**
     * Only the first constructor sets this; dialogs built through the others rename without
     * notifying anyone.
     */
    private OnModifyNameCallback callback;

    public ModifyDeviceNameDialog(Context context, OnModifyNameCallback callback) {
        super(context);
        this.callback = callback;
        // initWindow runs in the constructor because requestFeature must be called before content
        // is set in onCreate.
        initWindow();
    }

    public ModifyDeviceNameDialog(Context context, int themeResId) {
        super(context, themeResId);
        initWindow();
    }

    protected ModifyDeviceNameDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_modify_device_name);

        // Binding after setContentView lets the view lookups find et_device_name and the OK and
        // cancel views in the inflated layout.
        ButterKnife.bind(this);

    }

    private void initWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Removing the decor padding together with the MATCH_PARENT width lets the content reach
        // both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;

        window.setAttributes(wlp);
        // A transparent window background means only the layout's own drawables show.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @OnClick(R.id.tv_ok)
    void onClickOk() {
        String deviceName = mEtDeviceName.getText().toString();
        // Empty input is rejected with a toast before any loading dialog or rename call.
        if (TextUtils.isEmpty(deviceName)) {
            ToastUtils.showShort("请输入设备名");
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(getContext(), "请稍后");
        loadingDialog.show();
        // The user cannot dismiss the loading dialog; here it is closed only in handleResult.
        loadingDialog.setCancelable(false);
        XPhoneManager.getInstance().getDeviceMgr().getCurrentDevice().rename(deviceName).subscribe(new ObserverImpl() {
            @Override
            public void onNext(Object o) {
                // The observer is untyped, so each emitted item is cast to Result.
                Result result = (Result) o;
                handleResult(result);
            }

            public void handleResult(Result result) {
                loadingDialog.dismiss();

                if (result.isSuccess()) {
                    ToastUtils.showShort("修改设备名称成功!");
                    if (callback != null) {
                        callback.onNameModified(deviceName);
                    }
                    ModifyDeviceNameDialog.this.dismiss();
                } else {
                    // Falls back to a fixed message when the result carries no error description.
                    if (TextUtils.isEmpty(result.getErrorDesc())) {
                        ToastUtils.showShort("修改设备名称失败!");
                    } else {
                        ToastUtils.showShort(result.getErrorDesc());
                    }
                }

            }
        });
    }

    @OnClick(R.id.tv_cancel)
    void onClickCancel() {
        dismiss();
    }

    public interface OnModifyNameCallback {
        void onNameModified(String name);
    }
}
