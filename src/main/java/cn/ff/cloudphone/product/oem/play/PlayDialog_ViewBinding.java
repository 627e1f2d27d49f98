/*
 * Links each clickable view in the dialog's layout to its PlayDialog handler through ButterKnife's
 * DebouncingOnClickListener. The two-argument constructor finds every view under the source view,
 * keeps it in a field and sets its listener. unbind() clears the target, then each listener and
 * field. Binding fails if any of the seven ids is missing, and unbind() may run only once.
 */
package cn.ff.cloudphone.product.oem.play;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

public class PlayDialog_ViewBinding implements Unbinder {
  private PlayDialog target;

  private View viewDiHigh;

  private View viewDiNormal;

  private View viewDiLow;

  private View viewClose;

  private View viewSysMenu;

  private View viewSysHome;

  private View viewSysBack;

  @UiThread
  public PlayDialog_ViewBinding(PlayDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayDialog_ViewBinding(final PlayDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the string names the handler in that
    // error.
    view = Utils.findRequiredView(source, R.id.di_high, "method 'onClickDefinitionHigh'");
    viewDiHigh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickDefinitionHigh();
      }
    });
    view = Utils.findRequiredView(source, R.id.di_normal, "method 'onClickDefinitionNormal'");
    viewDiNormal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickDefinitionNormal();
      }
    });
    view = Utils.findRequiredView(source, R.id.di_low, "method 'onClickDefinitionLow'");
    viewDiLow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickDefinitionLow();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'onClickClose'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.sys_menu, "method 'onClickSysMenu'");
    viewSysMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSysMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.sys_home, "method 'onClickSysHome'");
    viewSysHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSysHome();
      }
    });
    view = Utils.findRequiredView(source, R.id.sys_back, "method 'onClickSysBack'");
    viewSysBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSysBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared first, so a second call fails this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are removed so the views stop holding references to the dialog through the
    // anonymous listeners.
    viewDiHigh.setOnClickListener(null);
    viewDiHigh = null;
    viewDiNormal.setOnClickListener(null);
    viewDiNormal = null;
    viewDiLow.setOnClickListener(null);
    viewDiLow = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewSysMenu.setOnClickListener(null);
    viewSysMenu = null;
    viewSysHome.setOnClickListener(null);
    viewSysHome = null;
    viewSysBack.setOnClickListener(null);
    viewSysBack = null;
  }
}
