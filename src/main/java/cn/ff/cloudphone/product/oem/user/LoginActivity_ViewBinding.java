/*
 * Connects LoginActivity to its layout for ButterKnife: three views become fields, and three
 * clickable views forward debounced taps to onClickRegister, onClickFindPwd and onClickLogin.
 * unbind nulls the fields, detaches all three listeners, and throws if called a second time.
 */
package cn.ff.cloudphone.product.oem.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

// 登录界面
public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; null marks the bindings as cleared.
   */
  private LoginActivity target;

  /**
   * These three views have method bindings only, so they are stored just for unbinding.
   */
  private View viewRegister;

  private View viewFindPwd;

  private View viewLogin;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view is the lookup root, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has the wrong type.
    target.mMobileView = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'mMobileView'", EditText.class);
    target.mEtPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'mEtPwd'", EditText.class);
    target.mIvPswShow = Utils.findRequiredViewAsType(source, R.id.iv_login_psw_show, "field 'mIvPswShow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_register, "method 'onClickRegister'");
    viewRegister = view;
    // Debouncing keeps a quick double tap from opening the register screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_find_pwd, "method 'onClickFindPwd'");
    viewFindPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFindPwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.login, "method 'onClickLogin'");
    viewLogin = view;
    // The same debouncing keeps a double tap from starting two login requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMobileView = null;
    target.mEtPwd = null;
    target.mIvPswShow = null;

    // Detaching listeners releases the views' references to the activity.
    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewFindPwd.setOnClickListener(null);
    viewFindPwd = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
  }
}
