/*
 * Connects UploadingActivity's annotated fields to the views in its layout and routes clicks on
 * the cancel button to cancle. The constructor looks each view up by id under a root view, checks
 * its type and assigns it to the activity field. unbind later clears those fields and the click
 * listener, and it may run only once per binding.
 */
package cn.ff.cloudphone.product.oem.upload;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;

public class UploadingActivity_ViewBinding implements Unbinder {
    private UploadingActivity target;
    private View cancelView;

    @UiThread
    public UploadingActivity_ViewBinding(UploadingActivity uploadingActivity) {
        // Uses the window's decor view as the root, so every id is searched across the activity's
        // whole view tree.
        this(uploadingActivity, uploadingActivity.getWindow().getDecorView());
    }

    @UiThread
    public UploadingActivity_ViewBinding(final UploadingActivity uploadingActivity, View view) {
        this.target = uploadingActivity;
        uploadingActivity.ivIcon = Utils.findRequiredViewAsType(view, R.id.iv_uploading_icon, "field 'ivIcon'", ImageView.class);
        uploadingActivity.tvName = Utils.findRequiredViewAsType(view, R.id.iv_uploading_name, "field 'tvName'", TextView.class);
        uploadingActivity.tvVersion = Utils.findRequiredViewAsType(view, R.id.tv_uploading_version, "field 'tvVersion'", TextView.class);
        uploadingActivity.tvProcess = Utils.findRequiredViewAsType(view, R.id.tv_uploading_progress, "field 'tvProcess'", TextView.class);
        // One lookup serves both the field and the click handler; the required lookup fails with
        // the given description if the id is missing from the layout.
        View findRequiredView = Utils.findRequiredView(view, R.id.bt_cancel, "field 'btCancel' and method 'cancle'");
        uploadingActivity.btCancel = Utils.castView(findRequiredView, R.id.bt_cancel, "field 'btCancel'", TextView.class);
        // Kept so unbind can detach the listener from the same view.
        this.cancelView = findRequiredView;
        // DebouncingOnClickListener drops clicks that follow each other too quickly, so one fast
        // double tap does not run cancle twice.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                uploadingActivity.cancle();
            }
        });
        uploadingActivity.progressBar = Utils.findRequiredViewAsType(view, R.id.progress_uploading, "field 'progressBar'", ProgressBar.class);
        uploadingActivity.mOemCommonTitleBar = Utils.findRequiredViewAsType(view, R.id.oct, "field 'mOemCommonTitleBar'", OemCommonTitleBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UploadingActivity uploadingActivity = this.target;
        // A second unbind finds target already null and throws, so each binding is released only
        // once.
        if (uploadingActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        uploadingActivity.ivIcon = null;
        uploadingActivity.tvName = null;
        uploadingActivity.tvVersion = null;
        uploadingActivity.tvProcess = null;
        uploadingActivity.btCancel = null;
        uploadingActivity.progressBar = null;
        uploadingActivity.mOemCommonTitleBar = null;
        this.cancelView.setOnClickListener(null);
        this.cancelView = null;
    }
}
