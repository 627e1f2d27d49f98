/*
 * Wires SearchActivity's annotated fields and click handlers to views found under a source view.
 * The required lookups throw if an id is missing or a view has the wrong type. Each clickable view
 * is also kept in a field so that unbind can remove its listener. Unbind nulls the activity's
 * fields and detaches the listeners, and it may run only once.
 */
package cn.ff.cloudphone.product.oem.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

import com.google.android.flexbox.FlexboxLayout;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  private View clearHisView;

  private View cleanTextView;

  private View cancelView;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    // The activity's decor view is used as the source, so lookups cover the whole window content
    // set in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    target.mFblHis = Utils.findRequiredViewAsType(source, R.id.fbl_his, "field 'mFblHis'", FlexboxLayout.class);
    target.mEtSearchText = Utils.findRequiredViewAsType(source, R.id.et_search_text, "field 'mEtSearchText'", EditText.class);
    target.mSvHisBox = Utils.findRequiredViewAsType(source, R.id.sv_his_box, "field 'mSvHisBox'", ScrollView.class);
    target.mRvAutoComplete = Utils.findRequiredViewAsType(source, R.id.rv_auto_complete, "field 'mRvAutoComplete'", RecyclerView.class);
    target.mTvHisLabel = Utils.findRequiredViewAsType(source, R.id.tv_search_his_label, "field 'mTvHisLabel'", TextView.class);
    // The view is fetched untyped first because it serves both a field and a click handler, and it
    // is then cast for the field.
    view = Utils.findRequiredView(source, R.id.iv_clear_his, "field 'mIvClearHis' and method 'onClickHis'");
    target.mIvClearHis = Utils.castView(view, R.id.iv_clear_his, "field 'mIvClearHis'", ImageView.class);
    clearHisView = view;
    // Each handler forwards to the activity through a debouncing listener, which drops rapid
    // repeated taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickHis();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_clean_text, "field 'mIvCleanText' and method 'onClickCleanText'");
    target.mIvCleanText = Utils.castView(view, R.id.iv_clean_text, "field 'mIvCleanText'", ImageView.class);
    cleanTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCleanText();
      }
    });
    // The cancel view is looked up only for its click handler; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClickCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // The target is nulled before the cleanup runs, so a second unbind throws here instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFblHis = null;
    target.mEtSearchText = null;
    target.mSvHisBox = null;
    target.mRvAutoComplete = null;
    target.mTvHisLabel = null;
    target.mIvClearHis = null;
    target.mIvCleanText = null;

    // The listeners are detached so these views no longer hold a reference to the activity through
    // the anonymous handlers.
    clearHisView.setOnClickListener(null);
    clearHisView = null;
    cleanTextView.setOnClickListener(null);
    cleanTextView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
