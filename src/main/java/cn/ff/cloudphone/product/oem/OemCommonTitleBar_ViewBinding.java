/*
 * Fills the three view fields of an OemCommonTitleBar from a view tree and clears them again on
 * unbind; the one-argument constructor searches the title bar itself.
 */
package cn.ff.cloudphone.product.oem;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

public class OemCommonTitleBar_ViewBinding implements Unbinder {
    private OemCommonTitleBar target;

    @UiThread
    public OemCommonTitleBar_ViewBinding(OemCommonTitleBar target) {
        this(target, target);
    }

    @UiThread
    public OemCommonTitleBar_ViewBinding(OemCommonTitleBar target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing or the view has another type, naming the field
        // in the message.
        target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
        target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleTextView'", TextView.class);
        target.mCenterTitleTextView = Utils.findRequiredViewAsType(source, R.id.tv_center_title, "field 'mCenterTitleTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OemCommonTitleBar target = this.target;
        // A second unbind call lands here because the first one nulled target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mIvIcon = null;
        target.mTitleTextView = null;
        target.mCenterTitleTextView = null;
    }
}
