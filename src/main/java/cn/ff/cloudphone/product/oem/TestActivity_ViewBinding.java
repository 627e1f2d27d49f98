/*
 * Connects TestActivity's four buttons to its click methods and disconnects them later. The
 * one-argument constructor searches from the activity's decor view. Each button is found by id
 * through findRequiredView and given a DebouncingOnClickListener that calls the matching method.
 * The button views are kept so that unbind can clear their listeners and drop the references, and
 * unbind may be called only once.
 */
package cn.ff.cloudphone.product.oem;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  private View buttonView;

  private View button2View;

  private View button3View;

  private View button4View;

  @UiThread
  public TestActivity_ViewBinding(TestActivity target) {
    // The decor view is the window's root, so any of the four ids in the activity's layout is
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestActivity_ViewBinding(final TestActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the bound method in the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.button, "method 'onClickButtoon'");
    buttonView = view;
    // The debouncing wrapper collapses rapid repeat clicks into a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButtoon();
      }
    });
    view = Utils.findRequiredView(source, R.id.button2, "method 'onClickButtoon2'");
    button2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButtoon2();
      }
    });
    view = Utils.findRequiredView(source, R.id.button3, "method 'onClickButtoon3'");
    button3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButtoon3();
      }
    });
    view = Utils.findRequiredView(source, R.id.button4, "method 'onClickButtoon4'");
    button4View = view;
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
    // A second unbind throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing each listener drops the anonymous listeners that refer to target, so the views no
    // longer hold the activity.
    buttonView.setOnClickListener(null);
    buttonView = null;
    button2View.setOnClickListener(null);
    button2View = null;
    button3View.setOnClickListener(null);
    button3View = null;
    button4View.setOnClickListener(null);
    button4View = null;
  }
}
