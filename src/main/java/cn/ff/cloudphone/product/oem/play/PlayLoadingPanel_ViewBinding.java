/*
 * Binds the loading panel's text, image and cover views by id into the panel's own fields, and
 * clears those fields again on unbind. A required view that is missing or of the wrong type makes
 * the constructor throw. The target is kept only until unbind runs.
 */
package cn.ff.cloudphone.product.oem.play;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

public class PlayLoadingPanel_ViewBinding implements Unbinder {
  private PlayLoadingPanel target;

  @UiThread
  public PlayLoadingPanel_ViewBinding(PlayLoadingPanel target) {
    // The panel is passed as both target and source, so it must itself be a View and the three ids
    // are looked up among its descendants.
    this(target, target);
  }

  @UiThread
  public PlayLoadingPanel_ViewBinding(PlayLoadingPanel target, View source) {
    this.target = target;

    target.m_loadingContent = Utils.findRequiredViewAsType(source, R.id.tv_loading_content, "field 'm_loadingContent'", TextView.class);
    target.m_loadImage = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'm_loadImage'", ImageView.class);
    target.m_loadCover = Utils.findRequiredViewAsType(source, R.id.v_anim_cover, "field 'm_loadCover'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayLoadingPanel target = this.target;
    // Unbind may run only once: it nulls the target first, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_loadingContent = null;
    target.m_loadImage = null;
    target.m_loadCover = null;
  }
}
