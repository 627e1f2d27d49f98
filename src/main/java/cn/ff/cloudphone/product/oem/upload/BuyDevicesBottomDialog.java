/*
 * Shows a bottom sheet that asks for a device count and a device name. Confirming checks that both
 * fields are non-empty, toasting the hint of the first empty one, and then hands the dialog to the
 * listener. Confirm does not dismiss the sheet; only cancel does. The listener reads the values
 * through getDeviceNumber and getDeviceName.
 */
package cn.ff.cloudphone.product.oem.upload;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.ff.cloudphone.R;

import com.blankj.utilcode.util.ToastUtils;

/**
 * 购买设备
 */
public class BuyDevicesBottomDialog extends BottomSheetDialog implements View.OnClickListener {

    private OnSureListener sureListener;
    private EditText deviceNumberEdit;
    private EditText deviceNameEdit;
    public BuyDevicesBottomDialog(@NonNull Context context,OnSureListener sureListener) {
        super(context);
        this.sureListener = sureListener;
        // The layout must be set before bindViews, because findViewById searches it.
        setContentView(R.layout.dialog_buy_devices);
        bindViews();
        init();
    }

    private void bindViews() {
        findViewById(R.id.tv_sure).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        deviceNameEdit = (EditText)findViewById(R.id.et_device_name);
        deviceNumberEdit = (EditText)findViewById(R.id.et_device_number);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_sure:
                // The number is checked first, so when both fields are empty only its hint is
                // shown.
                if(TextUtils.isEmpty(deviceNumberEdit.getText().toString())){
                    ToastUtils.showShort((deviceNumberEdit.getHint()));
                    return;
                }
                if(TextUtils.isEmpty(deviceNameEdit.getText().toString())){
                    ToastUtils.showShort((deviceNameEdit.getHint()));
                    return;
                }
                // The listener receives this dialog to read the inputs and decide whether to close
                // it.
                if(sureListener != null){
                    sureListener.onSure(this);
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not a decimal int, such as
     * "abc" or "3000000000". It is reliably non-empty only when called from onSure.
     */
    public int getDeviceNumber(){
        return Integer.parseInt(deviceNumberEdit.getText().toString());
    }
    public String getDeviceName(){
        return deviceNameEdit.getText().toString();
    }
    private void init() {
    }

    /**
     * Called only after both fields pass the empty check.
     */
    public interface OnSureListener{
        public void onSure(BuyDevicesBottomDialog dialog);
    }
}
