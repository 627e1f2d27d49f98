/*
 * Login screen: validates the phone number and password locally, then calls login2 and closes with
 * RESULT_OK once login succeeds. Two links open the register and password-reset screens. Each time
 * the screen starts while a session is already valid, it closes itself. A loading dialog covers
 * the request and is dismissed on every outcome.
 */
package cn.ff.cloudphone.product.oem.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.uibase.LoadingDialog;
import cn.ff.cloudphone.base.uibase.UserHelper;
import cn.ff.cloudphone.base.util.ErrorHintUtil;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.base.util.UIUtils;
import cn.ff.cloudphone.core.XPhoneManager;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity {

    @BindView(R.id.mobile)
    EditText mMobileView;
    @BindView(R.id.et_pwd)
    EditText mEtPwd;
    @BindView(R.id.iv_login_psw_show)
    ImageView mIvPswShow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
    }

    @Override
    protected void onAppStatusReady() {
        // Same phone formatting as the reset screen, applied once the base class calls this hook.
        UIUtils.setupMobileInput(mMobileView);
        initPasswordToggle();
    }

    /**
     * 初始化登录密码的显示/隐藏
     */
    private void initPasswordToggle() {
        UIUtils.setupPasswordToggle(mEtPwd, mIvPswShow);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checking in onStart rather than onCreate repeats the test every time the screen becomes
        // visible again, such as on returning from another screen.
        if (XPhoneManager.getInstance().getUser().isSessionValid()) { // 如果已经登录成功，直接退出
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.tv_register)
    void onClickRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.tv_find_pwd)
    void onClickFindPwd() {
        Intent intent = new Intent(this, FindPwdActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.login)
    void onClickLogin() {
        // The keyboard is hidden on every tap, before validation, so it goes away even when a
        // check fails.
        KeyboardUtils.hideSoftInput(mMobileView);
        String mobile = mMobileView.getText().toString();

        //正常化手机号码并检测手机号码
        mobile = UserHelper.normalizePhone(mobile);
        String mobileError = UserHelper.checkPhoneError(mobile);
        if (!StringUtils.isEmpty(mobileError)) {
            ToastUtils.showShort(mobileError);
            return;
        }

        //检测密码
        final String pwd = mEtPwd.getText().toString();
        // Passing the password as both entries reuses the two-field checker for a single field;
        // only its rules on the password itself can fail here.
        String pwdError = UserHelper.checkPassword(pwd, pwd);
        if (!StringUtils.isEmpty(pwdError)) {
            ToastUtils.showShort(pwdError);
            return;
        }

        // Created per tap and captured by the observer below, which dismisses it in both outcomes.
        final LoadingDialog loadingDialog = new LoadingDialog(this, "正在登录...");
        loadingDialog.show();
        XPhoneManager.getInstance().getUser().login2(mobile, pwd).subscribe(new ObserverImpl(LoginActivity.this) {
            @Override
            public void onNext(Object o) {
                //noinspection unchecked
                handleResult((Result) o);
            }

            public void handleResult(Result result) {
                loadingDialog.dismiss();
                if (result.isSuccess()) {
                    ToastUtils.showShort("登录成功");
                    // RESULT_OK lets an activity that started this screen for a result see that
                    // login succeeded.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // Uses a generic failure text when the server supplies no message.
                    if (TextUtils.isEmpty(result.getErrorMessage())) {
                        ToastUtils.showShort("登录失败");
                    } else {
                        ToastUtils.showShort(result.getErrorMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // The base observer handles the error first, then the dialog is closed and a hint
                // with a default message is shown.
                super.onError(e);
                loadingDialog.dismiss();
                ErrorHintUtil.showThrowable(e, "登录失败，请重试");
            }
        });
    }
}
