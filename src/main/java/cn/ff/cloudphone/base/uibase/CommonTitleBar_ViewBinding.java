/*
 * ButterKnife binding that fills CommonTitleBar's title field from the view tree and clears it on
 * unbind. The one-argument constructor uses the view itself as both the target and the search
 * root.
 */
package cn.ff.cloudphone.base.uibase;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

public class CommonTitleBar_ViewBinding implements Unbinder {

    private CommonTitleBar target;

    @UiThread
    public CommonTitleBar_ViewBinding(CommonTitleBar target) {
        this(target, target);
    }

    @UiThread
    public CommonTitleBar_ViewBinding(CommonTitleBar target, View source) {
        this.target = target;

        // Throws if the source has no TextView with this id, and names the field in the error
        // message.
        target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommonTitleBar target = this.target;
        // A second unbind fails here, because the first unbind set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mTitleTextView = null;
    }
}
