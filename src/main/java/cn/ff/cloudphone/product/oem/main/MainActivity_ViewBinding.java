/*
 * Wires MainActivity's layout to its fields and click handlers. The constructor looks up each view
 * by id, stores it on the activity, and attaches a debouncing listener that forwards the click to
 * the matching activity method. Views that carry a listener are also kept in private fields here
 * so unbind can detach them. unbind reverses this work once, nulling the activity's view fields
 * and removing every listener it added; a second call throws. Both steps are marked for the UI
 * thread.
 */
package cn.ff.cloudphone.product.oem.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.Group;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.uibase.TabIndicator;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private MainActivity target;

    /**
     * Each of these keeps a view that received a listener, so unbind can clear the listener even
     * for views the activity never stores.
     */
    private View userNameView;
    private View vpnView;
    private View iv_nav_search;
    private View menuButtonView;
    private View cleanView;
    private View onekeyView;
    private View uploadView;
    private View moreOptionsView;
    private View resetView;
    private View restartView;
    private View payView;
    private View screenshotView;
    private View deleteView;
    private View settingNavView;
    private View orderNavView;
    private View buyNavView;
    private View onekeyNavView;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // Binds against the activity window's decor view, so the content view must already be set
        // when this runs, otherwise the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view has another type, with
        // the quoted description in the message, so a layout mismatch surfaces here rather than as
        // a later null.
        target.mDeviceViewPager = Utils.findRequiredViewAsType(source, R.id.device_view_pager, "field 'mDeviceViewPager'", ViewPager.class);
        target.mTabIndicator = Utils.findRequiredViewAsType(source, R.id.tab_indicator, "field 'mTabIndicator'", TabIndicator.class);
        // This view is both stored on the activity as a TextView and given a click listener, so it
        // is fetched untyped first, then cast, then remembered in userNameView.
        View view = Utils.findRequiredView(source, R.id.user_name, "field 'mUserNameView' and method 'onClickLogin'");
        target.mUserNameView = Utils.castView(view, R.id.user_name, "field 'mUserNameView'", TextView.class);
        userNameView = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
        // debounced, so a quick double tap calls onClickLogin once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLogin();
            }
        });
        target.mExpirationTimeView = Utils.findRequiredViewAsType(source, R.id.expiration_time, "field 'mExpirationTimeView'", TextView.class);
        target.mSv = Utils.findRequiredViewAsType(source, R.id.sv, "field 'mSv'", ScrollView.class);
        // Stored as a plain View because no narrower type is requested.
        target.mWnd = Utils.findRequiredView(source, R.id.wnd, "field 'mWnd'");
        target.rlDevicePanel = Utils.findRequiredViewAsType(source, R.id.device_panel, "field 'rlDevicePanel'", RelativeLayout.class);
        target.llBottom = Utils.findRequiredView(source, R.id.ll_bottom, "field 'llBottom'");
        view = Utils.findRequiredView(source, R.id.vpn, "field 'ivVpn' and method 'onClickVpn'");
        target.ivVpn = Utils.castView(view, R.id.vpn, "field 'ivVpn'", ImageView.class);
        vpnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickVpn();
            }
        });
        target.tvVpn = Utils.findRequiredViewAsType(source, R.id.tv_vpn, "field 'tvVpn'", TextView.class);
        target.deleteGroup = Utils.findRequiredViewAsType(source, R.id.group_delete, "field 'deleteGroup'", Group.class);
        target.mTvServerType = Utils.findRequiredViewAsType(source, R.id.server_type, "field 'mTvServerType'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_nav_search, "field 'iv_nav_search' and method 'onClickNavSearch'");
        // The activity field is a plain View here, so no cast is needed; the same reference also
        // goes into the local field for unbind.
        target.iv_nav_search = view;
        iv_nav_search = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickNavSearch();
            }
        });
        target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_mai_list, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
        // From here on, views only get listeners and the activity keeps no field for them, so the
        // local fields are the only references unbind can use.
        view = Utils.findRequiredView(source, R.id.menu_button, "method 'onClickMenu'");
        menuButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMenu();
            }
        });
        view = Utils.findRequiredView(source, R.id.clean, "method 'onClickClean'");
        cleanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickClean();
            }
        });
        view = Utils.findRequiredView(source, R.id.onekey, "method 'onClickOnekey'");
        onekeyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickOnekey();
            }
        });
        view = Utils.findRequiredView(source, R.id.upload, "method 'onClickUpload'");
        uploadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickUpload();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_more_options, "method 'onClickMoreMenu'");
        moreOptionsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMoreMenu();
            }
        });
        view = Utils.findRequiredView(source, R.id.reset, "method 'onClickResetDevice'");
        resetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickResetDevice();
            }
        });
        view = Utils.findRequiredView(source, R.id.restart, "method 'onClickRestart'");
        restartView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickRestart();
            }
        });
        view = Utils.findRequiredView(source, R.id.pay, "method 'onClickPay'");
        payView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPay();
            }
        });
        // The id and method name must match the resource and MainActivity exactly as spelled, or
        // the lookup or the call fails.
        view = Utils.findRequiredView(source, R.id.screenshotn, "method 'onClicScreenshotn'");
        screenshotView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClicScreenshotn();
            }
        });
        view = Utils.findRequiredView(source, R.id.delelte, "method 'onClickDelete'");
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDelete();
            }
        });
        // The four navigation items share clickMenu and pass the clicked view, so MainActivity
        // must tell them apart by the view it receives, for example by its id.
        view = Utils.findRequiredView(source, R.id.nav_setting, "method 'clickMenu'");
        settingNavView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMenu(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_order, "method 'clickMenu'");
        orderNavView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMenu(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_buy, "method 'clickMenu'");
        buyNavView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMenu(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_onekey, "method 'clickMenu'");
        onekeyNavView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMenu(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // Makes unbind one-shot: a second call finds target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields below so the guard holds even if a later step throws.
        this.target = null;

        // Nulling the activity's fields drops its references to the view hierarchy; MainActivity
        // code that reads them after unbind sees null.
        target.mDeviceViewPager = null;
        target.mTabIndicator = null;
        target.mUserNameView = null;
        target.mExpirationTimeView = null;
        target.mSv = null;
        target.mWnd = null;
        target.rlDevicePanel = null;
        target.llBottom = null;
        target.ivVpn = null;
        target.tvVpn = null;
        target.deleteGroup = null;
        target.mTvServerType = null;
        target.iv_nav_search = null;
        target.smartRefreshLayout = null;

        // Listeners are detached before the references are dropped, since each anonymous listener
        // holds the activity through the captured target.
        userNameView.setOnClickListener(null);
        userNameView = null;
        vpnView.setOnClickListener(null);
        vpnView = null;
        iv_nav_search.setOnClickListener(null);
        iv_nav_search = null;
        menuButtonView.setOnClickListener(null);
        menuButtonView = null;
        cleanView.setOnClickListener(null);
        cleanView = null;
        onekeyView.setOnClickListener(null);
        onekeyView = null;
        uploadView.setOnClickListener(null);
        uploadView = null;
        moreOptionsView.setOnClickListener(null);
        moreOptionsView = null;
        resetView.setOnClickListener(null);
        resetView = null;
        restartView.setOnClickListener(null);
        restartView = null;
        payView.setOnClickListener(null);
        payView = null;
        screenshotView.setOnClickListener(null);
        screenshotView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
        settingNavView.setOnClickListener(null);
        settingNavView = null;
        orderNavView.setOnClickListener(null);
        orderNavView = null;
        buyNavView.setOnClickListener(null);
        buyNavView = null;
        onekeyNavView.setOnClickListener(null);
        onekeyNavView = null;
    }
}
