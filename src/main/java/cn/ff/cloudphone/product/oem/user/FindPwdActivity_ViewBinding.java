/*
 * Connects FindPwdActivity to its layout for ButterKnife. The constructor looks up each view by id
 * under the given root, stores it in the activity's field, and attaches debounced listeners that
 * forward taps to onClickGetVerifyCode and onClickRegister. unbind undoes this by nulling the
 * fields and detaching both listeners, and it may be called only once.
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

public class FindPwdActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to detect a second call.
   */
  private FindPwdActivity target;

  /**
   * Both clickable views are kept here only so unbind can remove their listeners.
   */
  private View viewGetVerifyCode;

  private View viewFindPwd;

  @UiThread
  public FindPwdActivity_ViewBinding(FindPwdActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FindPwdActivity_ViewBinding(final FindPwdActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type throws, and the quoted field name identifies the
    // binding in that error.
    target.mEtMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mEtMobile'", EditText.class);
    target.mEtPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'mEtPwd'", EditText.class);
    target.mEtRepeatPwd = Utils.findRequiredViewAsType(source, R.id.et_repeat_pwd, "field 'mEtRepeatPwd'", EditText.class);
    target.mEtVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'mEtVerifyCode'", EditText.class);
    // This view is both a field and a click target, so it is found once, cast for the field and
    // reused for the listener.
    view = Utils.findRequiredView(source, R.id.tv_get_verify_code, "field 'mTvGetVerifyCode' and method 'onClickGetVerifyCode'");
    target.mTvGetVerifyCode = Utils.castView(view, R.id.tv_get_verify_code, "field 'mTvGetVerifyCode'", TextView.class);
    viewGetVerifyCode = view;
    // The debounced listener drops a rapid second tap, so one quick double tap does not send two
    // code requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGetVerifyCode();
      }
    });
    target.mOemCommonTitleBar = Utils.findRequiredViewAsType(source, R.id.oct, "field 'mOemCommonTitleBar'", OemCommonTitleBar.class);
    target.mIvFindPswShow = Utils.findRequiredViewAsType(source, R.id.iv_find_psw_show, "field 'mIvFindPswShow'", ImageView.class);
    target.mIvFindRepeatPswShow = Utils.findRequiredViewAsType(source, R.id.iv_find_repeat_psw_show, "field 'mIvFindRepeatPswShow'", ImageView.class);
    // The submit button has only a method binding and no field, so it is kept solely for listener
    // removal.
    view = Utils.findRequiredView(source, R.id.btn_find_pwd, "method 'onClickRegister'");
    viewFindPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRegister();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FindPwdActivity target = this.target;
    // A second unbind fails loudly instead of silently dereferencing already-cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtMobile = null;
    target.mEtPwd = null;
    target.mEtRepeatPwd = null;
    target.mEtVerifyCode = null;
    target.mTvGetVerifyCode = null;
    target.mOemCommonTitleBar = null;
    target.mIvFindPswShow = null;
    target.mIvFindRepeatPswShow = null;

    // Removing the listeners drops the views' references back to the activity.
    viewGetVerifyCode.setOnClickListener(null);
    viewGetVerifyCode = null;
    viewFindPwd.setOnClickListener(null);
    viewFindPwd = null;
  }
}
