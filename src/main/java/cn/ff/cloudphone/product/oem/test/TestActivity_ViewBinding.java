/*
 * Connects TestActivity's four buttons, found by id under a root view, to its click handlers. It
 * keeps each button so that unbind can detach them later.
 */
package cn.ff.cloudphone.product.oem.test;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  private View viewButton;

  private View viewButton2;

  private View viewButton3;

  private View viewButton4;

  @UiThread
  public TestActivity_ViewBinding(TestActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestActivity_ViewBinding(final TestActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception that names the handler if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.button, "method 'onClickButtoon'");
    viewButton = view;
    // DebouncingOnClickListener collapses rapid repeated clicks, so a quick double tap reaches the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButtoon();
      }
    });
    view = Utils.findRequiredView(source, R.id.button2, "method 'onClickButtoon2'");
    viewButton2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButtoon2();
      }
    });
    view = Utils.findRequiredView(source, R.id.button3, "method 'onClickButtoon3'");
    viewButton3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButtoon3();
      }
    });
    view = Utils.findRequiredView(source, R.id.button4, "method 'onClickButtoon4'");
    viewButton4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButtoon4();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener drops the anonymous class that holds the activity, and nulling the
    // field releases the view.
    viewButton.setOnClickListener(null);
    viewButton = null;
    viewButton2.setOnClickListener(null);
    viewButton2 = null;
    viewButton3.setOnClickListener(null);
    viewButton3 = null;
    viewButton4.setOnClickListener(null);
    viewButton4 = null;
  }
}
