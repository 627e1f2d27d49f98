/*
 * Connects RegisterActivity's annotated fields to views found by id under a root view, and routes
 * the get-code and register buttons to the activity's click methods through debouncing listeners.
 * The one-argument constructor uses the window's decor view as the root, so it needs
 * setContentView to have run first. unbind reverses everything: it nulls the fields, detaches both
 * listeners and clears target, and a second call throws IllegalStateException.
 */
package cn.ff.cloudphone.product.oem.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;

public class RegisterActivity_ViewBinding implements Unbinder {
    /**
     * Set to null in unbind, where it doubles as the flag that detects a repeated unbind.
     */
    private RegisterActivity target;

    /**
     * Held only so unbind can detach the listener later. The register button has no activity
     * field, so viewRegister is its only reference here.
     */
    private View viewGetVerifyCode;
    private View viewRegister;

    @UiThread
    public RegisterActivity_ViewBinding(RegisterActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with an exception if the id is missing or the view has the
        // wrong type. The description string names the field in that message.
        target.mEtMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mEtMobile'", EditText.class);
        target.mEtPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'mEtPwd'", EditText.class);
        target.mEtRepeatPwd = Utils.findRequiredViewAsType(source, R.id.et_repeat_pwd, "field 'mEtRepeatPwd'", EditText.class);
        target.mEtVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'mEtVerifyCode'", EditText.class);
        // A single lookup serves both the field and the click handler, and castView then checks
        // the type with a message that names just the field.
        view = Utils.findRequiredView(source, R.id.tv_get_verify_code, "field 'mTvGetVerifyCode' and method 'onClickGetVerifyCode'");
        target.mTvGetVerifyCode = Utils.castView(view, R.id.tv_get_verify_code, "field 'mTvGetVerifyCode'", TextView.class);
        viewGetVerifyCode = view;
        // The debouncing listener filters rapid repeated taps, so a burst fires
        // onClickGetVerifyCode once instead of sending several captcha requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickGetVerifyCode();
            }
        });
        target.mOemCommonTitleBar = Utils.findRequiredViewAsType(source, R.id.oct, "field 'mOemCommonTitleBar'", OemCommonTitleBar.class);
        target.mIvRegistPswShow = Utils.findRequiredViewAsType(source, R.id.iv_regist_psw_show, "field 'mIvRegistPswShow'", ImageView.class);
        target.mIvRegistRepeatPswShow = Utils.findRequiredViewAsType(source, R.id.iv_regist_repeat_psw_show, "field 'mIvRegistRepeatPswShow'", ImageView.class);
        // btn_register is bound only for its click method, with no field on the activity.
        view = Utils.findRequiredView(source, R.id.btn_register, "method 'onClickRegister'");
        viewRegister = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickRegister();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        RegisterActivity target = this.target;
        // Guards against a double unbind, which would otherwise fail later on the already nulled
        // listener views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEtMobile = null;
        target.mEtPwd = null;
        target.mEtRepeatPwd = null;
        target.mEtVerifyCode = null;
        target.mTvGetVerifyCode = null;
        target.mOemCommonTitleBar = null;
        target.mIvRegistPswShow = null;
        target.mIvRegistRepeatPswShow = null;

        // Clearing the listeners stops the views from keeping the activity reachable through the
        // anonymous listeners that capture target.
        viewGetVerifyCode.setOnClickListener(null);
        viewGetVerifyCode = null;
        viewRegister.setOnClickListener(null);
        viewRegister = null;
    }
}
