/*
 * Looks up the five views of one plan row and assigns them to a PlanListAdapter.PlanItemHolder.
 * Binding fails if the row layout lacks any of these ids or holds a different view type there.
 * Unbind nulls them again and rejects a second call.
 */
package cn.ff.cloudphone.product.oem.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

public class PlanListAdapter$PlanItemHolder_ViewBinding implements Unbinder {
  private PlanListAdapter.PlanItemHolder target;

  @UiThread
  public PlanListAdapter$PlanItemHolder_ViewBinding(PlanListAdapter.PlanItemHolder target,
      View source) {
    this.target = target;

    // Looked up as a RadioButton so the adapter can drive it with setChecked.
    target.mIvSelect = Utils.findRequiredViewAsType(source, R.id.iv_select, "field 'mIvSelect'", RadioButton.class);
    target.mTvRecommend = Utils.findRequiredViewAsType(source, R.id.tv_recommend, "field 'mTvRecommend'", TextView.class);
    target.mTvPlanTitle = Utils.findRequiredViewAsType(source, R.id.tv_plan_title, "field 'mTvPlanTitle'", TextView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    target.mTvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'mTvAmount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlanListAdapter.PlanItemHolder target = this.target;
    // A null target means unbind already ran, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvSelect = null;
    target.mTvRecommend = null;
    target.mTvPlanTitle = null;
    target.mTvDesc = null;
    target.mTvAmount = null;
  }
}
