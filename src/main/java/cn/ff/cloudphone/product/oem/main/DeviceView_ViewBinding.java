/*
 * Wires DeviceView's layout by looking up the required child views by id and casting them into
 * DeviceView's bound fields. It also attaches debouncing click listeners that call DeviceView's
 * three click handlers. unbind reverses this by nulling the fields and removing the listeners, and
 * it can run only once. ButterKnife.bind in DeviceView.initView reaches this class through the
 * DeviceView_ViewBinding naming convention.
 */
package cn.ff.cloudphone.product.oem.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;

public class DeviceView_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, which uses the null value to reject a second call.
     */
    private DeviceView target;

    /**
     * These views are kept only so unbind can remove the listeners they carry.
     */
    private android.view.View screenShotView;
    private android.view.View ctrlView;
    private android.view.View nameView;

    @UiThread
    public DeviceView_ViewBinding(DeviceView view) {
        // The view is both target and source, so ids are searched among its own children.
        this(view, view);
    }

    @UiThread
    public DeviceView_ViewBinding(final DeviceView target, View source) {
        this.target = target;

        // Each required lookup throws when the id is missing from the inflated layout, and the
        // description string names the field in that error.
        target.mCl = Utils.findRequiredViewAsType(source, R.id.device_view_bkg, "field 'mCl'", ViewGroup.class);
        View view = Utils.findRequiredView(source, R.id.screen_shot, "field 'mScreenShot' and method 'onClickScreenShot'");
        target.mScreenShot = Utils.castView(view, R.id.screen_shot, "field 'mScreenShot'", ImageView.class);
        screenShotView = view;
        // The debouncing listener drops repeated clicks that arrive before the previous one is
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickScreenShot();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_ctrl, "field 'mBtnCtrl' and method 'onClickCtrl'");
        target.mBtnCtrl = Utils.castView(view, R.id.btn_ctrl, "field 'mBtnCtrl'", Button.class);
        ctrlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCtrl();
            }
        });
        target.mTvDeviceTips = Utils.findRequiredViewAsType(source, R.id.tv_device_tips, "field 'mTvDeviceTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_device_name, "field 'mTvDeviceName' and method 'onClickDeviceName'");
        target.mTvDeviceName = Utils.castView(view, R.id.tv_device_name, "field 'mTvDeviceName'", TextView.class);
        nameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDeviceName();
            }
        });
        target.rootView = Utils.findRequiredView(source,R.id.root_screen_shot,"field 'rootView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceView target = this.target;
        // A second call throws here before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCl = null;
        target.mScreenShot = null;
        target.mBtnCtrl = null;
        target.mTvDeviceTips = null;
        target.mTvDeviceName = null;
        target.rootView = null;

        screenShotView.setOnClickListener(null);
        screenShotView = null;
        ctrlView.setOnClickListener(null);
        ctrlView = null;
        nameView.setOnClickListener(null);
        nameView = null;
    }
}
