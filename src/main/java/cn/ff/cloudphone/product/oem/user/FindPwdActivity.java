/*
 * Password-reset screen: the user enters a phone number, requests an SMS code, then submits a new
 * password twice together with the code. ButterKnife binds the views in onCreate, onAppStatusReady
 * sets up the inputs, and two click handlers drive the network calls. The shared countdownSeconds
 * field restarts at 60 on every code request. A self-reposting Runnable on the main looper then
 * decrements it once a second and keeps the send button disabled until it reaches zero. A
 * successful reset closes the activity; every failure only shows a toast.
 */
package cn.ff.cloudphone.product.oem.user;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.uibase.LoadingDialog;
import cn.ff.cloudphone.base.uibase.UserHelper;
import cn.ff.cloudphone.base.util.ErrorHintUtil;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.base.util.UIUtils;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.User;
import cn.ff.cloudphone.core.requester.RequestManager;
import cn.ff.cloudphone.core.requester.interfaces.IUserClient;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;

// 找回登录密码
public class FindPwdActivity extends BaseActivity {
    @BindView(R.id.et_mobile)
    EditText mEtMobile;
    @BindView(R.id.et_pwd)
    EditText mEtPwd;
    @BindView(R.id.et_repeat_pwd)
    EditText mEtRepeatPwd;
    @BindView(R.id.et_verify_code)
    EditText mEtVerifyCode;
    @BindView(R.id.tv_get_verify_code)
    TextView mTvGetVerifyCode;
    @BindView(R.id.oct)
    OemCommonTitleBar mOemCommonTitleBar;
    @BindView(R.id.iv_find_psw_show)
    ImageView mIvFindPswShow;
    @BindView(R.id.iv_find_repeat_psw_show)
    ImageView mIvFindRepeatPswShow;

    /**
     * Seconds left before the send-code button is enabled again; shared by the countdown task and
     * the captcha callback, and set back to 60 at each request and at the end of each countdown.
     */
    private int countdownSeconds = 60;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        // Binding must follow setContentView, since the annotated fields stay null until the
        // layout exists; every later method dereferences them.
        ButterKnife.bind(this);
    }

    @Override
    protected void onAppStatusReady() {
        initPasswordToggles();
    }

    /**
     * 初始化手机号输入框以及两个密码输入框的显示/隐藏切换
     */
    private void initPasswordToggles() {
        // Phone formatting plus one show/hide toggle per password field, each toggle paired with
        // its own eye icon.
        UIUtils.setupMobileInput(mEtMobile);
        UIUtils.setupPasswordToggle(mEtPwd, mIvFindPswShow);
        UIUtils.setupPasswordToggle(mEtRepeatPwd, mIvFindRepeatPswShow);
    }

    @OnClick(R.id.tv_get_verify_code)
    void onClickGetVerifyCode() {
        countdownSeconds = 60;
        // The number is normalized once and the same value is both validated and sent, so the
        // check and the request cannot disagree.
        final String mobile = UserHelper.normalizePhone(mEtMobile.getText().toString());
        String mobileError = UserHelper.checkPhoneError(mobile);
        if (!StringUtils.isEmpty(mobileError)) {
            ToastUtils.showShort(mobileError);
            return;
        }
        // Each run decrements the counter, shows the remaining seconds, greys and disables the
        // button and reposts itself after 1000 ms. When the counter is already 0 it restores the
        // button instead. Example: after a success the first run comes at 1 s and shows 59, the
        // 60th shows 0, and the 61st, about 61 s in, re-enables the button and resets the counter
        // to 60.
        final Runnable taskCountDown = new Runnable() {
            @Override
            public void run() {
                if (countdownSeconds <= 0) {
                    mTvGetVerifyCode.setEnabled(true);
                    mTvGetVerifyCode.setText("发送验证码");
                    mTvGetVerifyCode.setTextColor(ContextCompat.getColor(FindPwdActivity.this, R.color.colorPrimary));
                    countdownSeconds = 60;
                    return;
                }
                mTvGetVerifyCode.setEnabled(false);
                countdownSeconds--;

                mTvGetVerifyCode.setText(String.format("%d秒后重试", countdownSeconds));
                mTvGetVerifyCode.setTextColor(ContextCompat.getColor(FindPwdActivity.this, R.color.grey));
                // A fresh Handler is made each time, but all of them post to the main looper, so
                // every view update runs on the UI thread.
                new Handler(getMainLooper()).postDelayed(this, 1000);
            }
        };

        // ResetPsw selects the reset flow for the code request; the countdown starts only after
        // the server reports success, not when the button is tapped.
        XPhoneManager.getInstance().getUser().sendCaptcha2(mobile, User.OpeType.ResetPsw).subscribe(new ObserverImpl(FindPwdActivity.this) {
            @Override
            public void onNext(Object o) {
                //noinspection unchecked
                handleResult((Result) o);
            }

            public void handleResult(Result result) {
                XLog.i("FindPwdActivity sendCaptcha result: %s", result.toString());
                // Resetting here makes each successful request count down from the full 60
                // seconds, whatever value an earlier countdown left behind.
                countdownSeconds = 60;
                if (result.isSuccess()) {
                    mTvGetVerifyCode.requestFocus();
                    new Handler(getMainLooper()).postDelayed(taskCountDown, 1000);
                } else {
                    // Falls back to a fixed message when the server result carries no error text.
                    ToastUtils.showShort(TextUtils.isEmpty(result.getErrorMessage()) ? "发送验证码失败，请重试" : result.getErrorMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // The base observer's error handling runs first; the toast is added on top of it.
                super.onError(e);
                ToastUtils.showShort("发送验证码失败，请重试");
            }
        });
    }

    /**
     * Checks run in a fixed order: phone, then the password pair (both entries go to one checker),
     * then the verification code. The first failure shows its message and stops before any dialog
     * or request.
     */
    @OnClick(R.id.btn_find_pwd)
    void onClickRegister() {
        String mobile = mEtMobile.getText().toString();
        String pwd = mEtPwd.getText().toString();
        String repeatPwd = mEtRepeatPwd.getText().toString();
        String verifyCode = mEtVerifyCode.getText().toString();
        mobile = UserHelper.normalizePhone(mobile);
        // 检查手机号
        String mobileError = UserHelper.checkPhoneError(mobile);
        if (!StringUtils.isEmpty(mobileError)) {
            ToastUtils.showShort(mobileError);
            return;
        }

        String pwdError = UserHelper.checkPassword(pwd, repeatPwd);
        if (!StringUtils.isEmpty(pwdError)) {
            ToastUtils.showShort(pwdError);
            return;
        }
        String codeError = UserHelper.checkVerifyCodeError(verifyCode);
        if (!TextUtils.isEmpty(codeError)) {
            ToastUtils.showShort(codeError);
            return;
        }
        if (!StringUtils.isEmpty(pwdError)) {
            ToastUtils.showShort(pwdError);
            return;
        }

        // The dialog is shown before the request and dismissed in both the result and the error
        // path, so neither outcome leaves it on screen.
        final LoadingDialog loadingDialog = new LoadingDialog(this, "请稍后...");
        // One attempt event is logged here, and exactly one of the success, business-error or
        // throwable events is logged later, depending on the outcome.
        StatisticsManager.getInstance().onEvent("IUSERCLIENT_RESETPSW");
        loadingDialog.show();
        // 所有检测通过，开始请求
        RequestManager.getInstance().getUserClient().resetPsw(new IUserClient.ResetPswReq("oem", mobile, pwd, mobile, verifyCode))
                .compose(RxTransformer.applySchedulers()).subscribe(new ObserverImpl(FindPwdActivity.this) {
            @Override
            public void onNext(Object o) {
                //noinspection unchecked
                handleResult((Result) o);
            }

            // A server-side rejection keeps the screen open with the server's message, while
            // success closes it so the user can log in with the new password.
            public void handleResult(Result result) {
                loadingDialog.dismiss();
                if (result.isSuccess()) {
                    StatisticsManager.getInstance().onEvent("IUSERCLIENT_RESETPSW_SUCCESS");
                    ToastUtils.showShort("重置密码成功，请登录");
                    finish();
                } else {
                    StatisticsManager.getInstance().onEvent("IUSERCLIENT_RESETPSW_ERROR_BUSINESS");
                    ToastUtils.showShort(result.getErrorMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Base handling runs before the statistics event and the dialog is dismissed, then
                // a hint with a default message is shown for the throwable.
                super.onError(e);
                StatisticsManager.getInstance().onEvent("IUSERCLIENT_RESETPSW_ERROR_THROWABLE");
                loadingDialog.dismiss();
                ErrorHintUtil.showThrowable(e, "重置密码失败，请重试");
            }
        });
    }
}
