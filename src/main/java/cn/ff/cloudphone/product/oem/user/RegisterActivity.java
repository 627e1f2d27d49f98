/*
 * A registration screen that takes a phone number, a password typed twice and an SMS verification
 * code. Tapping the get-code button validates the phone, disables the button and asks the user
 * service for a registration captcha. On success it starts a one-second countdown on a main-looper
 * Handler that re-enables the button when it runs out, and on failure onCaptchaFailed restores the
 * button at once. Tapping register reads all four fields, and checkAndRegister validates them
 * before it calls register2 behind a loading dialog and closes the screen on success. The
 * countdown is cancelled in onDestroy.
 */
package cn.ff.cloudphone.product.oem.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.uibase.LoadingDialog;
import cn.ff.cloudphone.base.uibase.UserHelper;
import cn.ff.cloudphone.base.util.ErrorHintUtil;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.base.util.UIUtils;
import cn.ff.cloudphone.core.AppConfig;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.User;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;

public class RegisterActivity extends BaseActivity {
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
    @BindView(R.id.iv_regist_psw_show)
    ImageView mIvRegistPswShow;
    @BindView(R.id.iv_regist_repeat_psw_show)
    ImageView mIvRegistRepeatPswShow;
    private int countdownSeconds = 60;
    /**
     * Bound to the main looper so the posted countdown ticks run on the UI thread and may touch
     * views. Sharing one handler lets onDestroy cancel every pending tick with one call.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // The null token matches every callback and message. This stops the self-reposting
        // countdown runnable before the activity is torn down, so it cannot keep updating views
        // afterwards.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onAppStatusReady() {
        // Runs after onCreate's ButterKnife.bind, so the input and toggle fields used here are
        // already filled.
        setupPasswordToggles();
    }

    private void setupPasswordToggles() {
        UIUtils.setupMobileInput(mEtMobile);
        UIUtils.setupPasswordToggle(mEtPwd, mIvRegistPswShow);
        UIUtils.setupPasswordToggle(mEtRepeatPwd, mIvRegistRepeatPswShow);
    }

    @OnClick(R.id.tv_get_verify_code)
    void onClickGetVerifyCode() {
        countdownSeconds = 60;
        // The number is normalized before it is checked, so the value that is validated is the
        // same value that is sent to the server.
        final String mobile = UserHelper.normalizePhone(mEtMobile.getText().toString());
        String checkError = UserHelper.checkPhoneError(mobile);
        // An empty string from the check means the number is valid. Any message is shown and the
        // method returns before the button is disabled, so the user can correct the number and tap
        // again.
        if(!StringUtils.isEmpty(checkError)) {
            ToastUtils.showShort(checkError);
            return;
        }

        // Disabling the button at the tap blocks a second request while the first is in flight.
        // The countdown's final tick or onCaptchaFailed turns it back on.
        mTvGetVerifyCode.setEnabled(false);

        // Ticks once per second until the button can be used again
        final Runnable countdownTask = new Runnable() {
            // Each tick decrements before it draws, so the first label shows 59. Run 60 shows 0.
            // Run 61 finds 0, re-enables the button and resets to 60. The button is disabled at the
            // tap, and the first run is posted one second after success, so it stays disabled
            // until about 61 s.
            private int remainingSeconds = 60;

            @Override
            public void run() {
                if (remainingSeconds <= 0) {
                    mTvGetVerifyCode.setEnabled(true);
                    mTvGetVerifyCode.setText("获取验证码");
                    mTvGetVerifyCode.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.colorPrimary));

                    remainingSeconds = 60;
                } else {
                    mTvGetVerifyCode.setEnabled(false);
                    remainingSeconds = remainingSeconds - 1;
                    mTvGetVerifyCode.setText(String.format("%d秒后重试", remainingSeconds));
                    mTvGetVerifyCode.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.grey));
                    // Reposting itself is what keeps the countdown going. The zero branch does not
                    // repost, which ends the loop.
                    mHandler.postDelayed(this, 1000);
                }
            }
        };


        // No scheduler is composed onto this chain, unlike the plan request in the VPN screen. The
        // observer touches views, so it relies on whatever thread sendCaptcha2 delivers on.
        XPhoneManager.getInstance().getUser()
                .sendCaptcha2(mobile, User.OpeType.Register)
                .subscribe(new ObserverImpl(this) {
                    @Override
                    public void onNext(Object o) {
                        // onNext receives an untyped Object and casts it to Result. Any other type
                        // would throw ClassCastException.
                        handleResult((cn.ff.cloudphone.base.Result) o);
                    }

                    void handleResult(Result result) {
                        XLog.i("RegisterActivity sendCaptcha result: %s", result.toString());
                        countdownSeconds = 60;
                        if (result.isSuccess()) {
                            mTvGetVerifyCode.requestFocus();
                            mHandler.postDelayed(countdownTask, 1000);
                        } else {
                            // A business failure restores the button immediately and shows the
                            // server's description instead of starting the countdown.
                            onCaptchaFailed(result.getErrorDesc());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Passing null makes onCaptchaFailed fall back to its generic retry text.
                        onCaptchaFailed(null);
                    }
                });
    }

    /**
     * Restores the button to the same enabled label and colour that the countdown's final tick
     * sets, then toasts the given message.
     */
    private void onCaptchaFailed(final String message) {
        mTvGetVerifyCode.setEnabled(true);
        mTvGetVerifyCode.setText("获取验证码");
        mTvGetVerifyCode.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.colorPrimary));
        countdownSeconds = 60;

        // TextUtils.isEmpty treats null and "" alike, so both give the default text.
        ToastUtils.showShort(TextUtils.isEmpty(message) ? "发送验证码失败，请重试" : message);
    }

    @OnClick(R.id.btn_register)
    void onClickRegister() {
        // Uses the same normalization as the get-code path, so the number that was sent a code is
        // the one validated here.
        final String mobile = UserHelper.normalizePhone(mEtMobile.getText().toString());
        final String password = mEtPwd.getText().toString();
        final String repeatPassword = mEtRepeatPwd.getText().toString();
        final String verifyCode = mEtVerifyCode.getText().toString();
        checkAndRegister(mobile, password, repeatPassword, verifyCode);
    }

    /**
     * The checks run in order (phone, then the password pair, then the code) and stop at the first
     * failure, so only one toast appears. For example, a bad phone together with mismatched
     * passwords shows only the phone error.
     */
    private void checkAndRegister(String mobile, String password, String repeatPassword, String verifyCode) {
        String checkError = UserHelper.checkPhoneError(mobile);
        if(!StringUtils.isEmpty(checkError)) {
            ToastUtils.showShort(checkError);
            return;
        }

        checkError = UserHelper.checkPassword(password, repeatPassword);
        if(!StringUtils.isEmpty(checkError)) {
            ToastUtils.showShort(checkError);
            return;
        }

        checkError = UserHelper.checkVerifyCodeError(verifyCode);
        if(!StringUtils.isEmpty(checkError)) {
            ToastUtils.showShort(checkError);
            return;
        }

        // The dialog is dismissed on both paths: in handleResult for any Result and in onError for
        // a throwable.
        final LoadingDialog loadingDialog = new LoadingDialog(this, "请稍后...");
        loadingDialog.show();
        // The normalized mobile fills both the second and the fourth argument. The environment
        // comes from the current AppConfig.
        XPhoneManager.getInstance().getUser().register2(AppConfig.getCurrent().getEnv(),
                mobile, password, mobile, verifyCode)
                .subscribe(new ObserverImpl(this) {
                    @Override
                    public void onNext(Object o) {
                        handleResult((Result) o);
                    }

                    void handleResult(Result result) {
                        loadingDialog.dismiss();
                        if (result.isSuccess()) {
                            ToastUtils.showShort("注册成功，请登录");
                            // Finishing returns the user to the previous screen, where the toast
                            // asks them to log in.
                            finish();
                        } else {
                            ToastUtils.showShort(result.getErrorDesc());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is dismissed before the base error handling and the hint run.
                        loadingDialog.dismiss();
                        super.onError(e);
                        ErrorHintUtil.showThrowable(e, "注册失败，请重试");
                    }
                });
    }
}
