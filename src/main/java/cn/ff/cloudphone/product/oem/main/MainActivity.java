package cn.ff.cloudphone.product.oem.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import anet.channel.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.app.AppStatusTracker;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.qc.NetSpeedManager;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.uibase.AlertDialogManager;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.uibase.CommonDialog;
import cn.ff.cloudphone.base.uibase.LoadingDialog;
import cn.ff.cloudphone.base.uibase.TabIndicator;
import cn.ff.cloudphone.base.update.UpdateManager;
import cn.ff.cloudphone.base.util.EmptyObserver;
import cn.ff.cloudphone.base.util.ErrorHintUtil;
import cn.ff.cloudphone.base.util.LocationUtils;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.base.util.Util;
import cn.ff.cloudphone.core.SettingManager;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.CloudDevice;
import cn.ff.cloudphone.core.datadef.CloudDeviceMgr;
import cn.ff.cloudphone.core.datadef.User;
import cn.ff.cloudphone.core.eventdef.AppModeChangedEvent;
import cn.ff.cloudphone.core.eventdef.ChangeDeviceIndex;
import cn.ff.cloudphone.core.eventdef.DeviceChangedEvent;
import cn.ff.cloudphone.core.eventdef.DeviceListChangedEvent;
import cn.ff.cloudphone.core.eventdef.DeviceSwitchedEvent;
import cn.ff.cloudphone.core.eventdef.ServerTypeChangedEvent;
import cn.ff.cloudphone.core.eventdef.UserLoginEvent;
import cn.ff.cloudphone.core.eventdef.UserLogoutEvent;
import cn.ff.cloudphone.core.push.DeviceException;
import cn.ff.cloudphone.core.push.PushEventBus;
import cn.ff.cloudphone.core.receiver.NetWorkChangReceiver;
import cn.ff.cloudphone.product.oem.StartActivity;
import cn.ff.cloudphone.product.oem.onekey.BuyOnekeyActivity;
import cn.ff.cloudphone.product.oem.onekey.OnekeyActivity;
import cn.ff.cloudphone.product.oem.order.BuyPhoneActivity;
import cn.ff.cloudphone.product.oem.order.NewDeviceEvent;
import cn.ff.cloudphone.product.oem.order.OpeType;
import cn.ff.cloudphone.product.oem.order.OrderListActivity;
import cn.ff.cloudphone.product.oem.order.PayManager;
import cn.ff.cloudphone.product.oem.search.SearchActivity;
import cn.ff.cloudphone.product.oem.setting.SettingActivity;
import cn.ff.cloudphone.product.oem.upload.APKUploadActivity;
import cn.ff.cloudphone.product.oem.user.LoginActivity;
import cn.ff.cloudphone.product.oem.vpn.BuyVPNActivity;
import cn.ff.cloudphone.product.oem.vpn.VPNLinkActivity;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.garretix.sdk.QCManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.vector.update_app.interf.HttpManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request codes must stay distinct. onActivityResult uses them to resume the action that
     * required a login.
     */
    public static final int REQUEST_NEW_DEVICE = 110;
    public static final int REQUEST_RENEW_DEVICE = 120;
    public static final int REQUEST_ORDER_LIST = 130;
    public static final int REQUEST_SEARCH = 140;
    public static final int REQUEST_LOGIN_ONEKEY = 160;
    public static final String SEARCH_RESULT_KEY = "RESULT_DATA_KEY_SEARCH";

    private static final String TAG = "MainActivity";

    @BindView(R.id.swipe_mai_list)
    SmartRefreshLayout smartRefreshLayout;

    @BindView(R.id.iv_nav_search)
    View iv_nav_search;
    @BindView(R.id.wnd)
    View mWnd;

    @BindView(R.id.sv)
    ScrollView mSv;

    @BindView(R.id.expiration_time)
    TextView mExpirationTimeView;

    @BindView(R.id.ll_bottom)
    View llBottom;
    View loginView;

    @BindView(R.id.group_delete)
    Group deleteGroup;

    @BindView(R.id.user_name)
    TextView mUserNameView;

    @BindView(R.id.server_type)
    TextView mTvServerType;

    @BindView(R.id.tv_vpn)
    TextView tvVpn;
    @BindView(R.id.vpn)
    ImageView ivVpn;

    @BindView(R.id.device_panel)
    RelativeLayout rlDevicePanel;

    // 多设备界面
    @BindView(R.id.device_view_pager)
    ViewPager mDeviceViewPager;
    @BindView(R.id.tab_indicator)
    TabIndicator mTabIndicator;
    private MainActivityViewPagerAdapter pagerAdapter;
    private DeviceTransformer pageTransformer;

    private DrawerLayout drawerLayout;

    private String expireTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oem_main);
        // Must come before refreshServerType, which writes to a view bound here.
        ButterKnife.bind(this);

        XPhoneManager.getInstance().start();
        if (XPhoneManager.getInstance().isDebugMode()) {
            refreshServerType();
        }

        // The config result is ignored. EmptyObserver only drives the subscription.
        XPhoneManager.getInstance().start().subscribe(new EmptyObserver());

        NetWorkChangReceiver.Helper.getInstance().register(this);

        // The speed test runs off the main thread. It is skipped without a valid session or when
        // the item list is null or empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!XPhoneManager.getInstance().getUser().isSessionValid()) {
                    return;
                }

                List speedTestItems = QCManager.get().getDefaultApp().getNetworkTestItems();

                if (speedTestItems == null || speedTestItems.isEmpty()) {
                    XLog.d("no speed test list");
                    return;
                }
                XLog.d("startDownload test speed list, size:" + speedTestItems.size());
                NetSpeedManager.getInstance().setItems(speedTestItems);
                NetSpeedManager.getInstance().startTest();
            }
        }).start();

        checkAppUpdate();
    }

    /**
     * A positive update flag means update info is fetched before checking. Only callback onResponse clears
     * the flag. After onError the flag stays set, so the next launch fetches again. Every path ends in
     * the same checkUpdate call.
     */
    private void checkAppUpdate() {
        if (UpdateManager.getDialogShownTime()>0){
            UpdateManager.getInstance().requestUpdate(new HttpManager.HttpCallback() {
                @Override
                public void onResponse(String s) {
                    UpdateManager.clearDialogState();

                    UpdateManager.getInstance().checkUpdate(MainActivity.this,false);
                }

                @Override
                public void onError(String s) {

                    UpdateManager.getInstance().checkUpdate(MainActivity.this,false);

                }
            });
        }else{
            UpdateManager.getInstance().checkUpdate(MainActivity.this,false);

        }
    }

    @Override
    protected void onAppStatusReady() {
        requestPermissions();

        // Posting defers pager setup until mWnd has a measured height. Run directly here,
        // getHeight() would still be 0 and the pager height would go negative.
        mWnd.post(new Runnable() {
            @Override
            public void run() {
                pagerAdapter = new MainActivityViewPagerAdapter(MainActivity.this);

                // Height is set before setAdapter so the first pages are built with the padding
                // already applied.
                adjustPagerHeight(true);
                mDeviceViewPager.setAdapter(pagerAdapter);
                mTabIndicator.setViewPager(mDeviceViewPager);
                pageTransformer = new DeviceTransformer(mDeviceViewPager, pagerAdapter);
                mDeviceViewPager.addOnPageChangeListener(pageTransformer);
                mDeviceViewPager.setOffscreenPageLimit(3);
                initUserInfo();
                setupDrawer();
            }
        });
    }

    /**
     * Absent extra reads as 0 and does nothing. 1 restarts through StartActivity and finishes this
     * activity. Any other value is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int actionId = intent.getIntExtra("key_home_action", 0);
        if (actionId == 0) {
            return;
        } else if (actionId == 1) {
            startMainActivity();
        }
    }

    @Override
    protected void startMainActivity() {
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }

    /**
     * Sizes the pager from mWnd's current height, so it must run after mWnd has been laid out.
     * true subtracts the header and the device name bar, used when a single device is shown and
     * the tabs and bottom bar are hidden. false subtracts the header and the footer instead.
     */
    private void adjustPagerHeight(boolean conditional) {
        int stateBarHeight = getResources().getDimensionPixelSize(R.dimen.oem_header_bar_height);
        int footerBarHeight = getResources().getDimensionPixelSize(R.dimen.oem_main_footer_height);
        int total = mWnd.getHeight();
        ViewGroup.LayoutParams params = mDeviceViewPager.getLayoutParams();
        if (conditional) {
            params.height = total - stateBarHeight -
                    getResources().getDimensionPixelSize(R.dimen.oem_device_name_bar_height);
        } else {
            params.height = total - stateBarHeight - footerBarHeight;
        }
        mDeviceViewPager.setLayoutParams(params);

        // 调整一下pager 子元素的最小大小, 动态调整一下
        int pagerHeight = mDeviceViewPager.getLayoutParams().height;
        int phoneHeight = pagerHeight - getResources().getDimensionPixelSize(R.dimen.oem_device_name_bar_height) - 1;
        // Width keeps a 720:1280 ratio to the phone area. With pagerHeight 1000 and a name bar of
        // 100, phoneHeight is 1000 - 100 - 1 = 899 and pw is 899 * 720 / 1280 = 505 (integer
        // division). If ScreenUtils.getScreenWidth() returns 1080, each side padding is (1080 - 505) / 2 = 287.
        int pw = (phoneHeight * 720) / 1280;
        int padding = (ScreenUtils.getScreenWidth() - pw) / 2;
        mDeviceViewPager.setPadding(padding, 0, padding, 0);
        // The first call, from onAppStatusReady, comes before pagerAdapter is created, so the item
        // height is only pushed on later calls.
        if (null != pagerAdapter) {
            pagerAdapter.setDeviceViewMode(pagerHeight);
        }
    }

    void refreshDeviceInfo() {
        User user = XPhoneManager.getInstance().getUser();
        CloudDevice device = XPhoneManager.getInstance().getDeviceMgr().getCurrentDevice();

        // A fake device hides the footer and options panels. expireTime then keeps whatever was
        // last written, and onClickVpn passes that value on.
        if (device.isFake()) {
            findViewById(R.id.footer_frame).setVisibility(View.GONE);
            findViewById(R.id.options_frame).setVisibility(View.GONE);
        } else {
            // In this class isAvailable() marks the expired state. It shows the deletion date and
            // the delete group, and onClickDelete and onClickVpn branch on it the same way.
            if (device.isAvailable()) {
                deleteGroup.setVisibility(View.VISIBLE);
                expireTime = Util.formatDate(device.getLastTime());
                mExpirationTimeView.setText(String.format("将在%s删除你的设备", expireTime));
            } else {
                deleteGroup.setVisibility(View.GONE);
                expireTime = Util.formatDate(device.getExpireTime());
                mExpirationTimeView.setText(String.format("有效期至 :%s ", expireTime));
            }
            findViewById(R.id.footer_frame).setVisibility(View.VISIBLE);
            findViewById(R.id.options_frame).setVisibility(View.VISIBLE);
        }

        if (user.isSessionValid()) {
            iv_nav_search.setVisibility(View.VISIBLE);
            mUserNameView.setText(user.getMaskedPhone());
        } else {
            iv_nav_search.setVisibility(View.GONE);
            mUserNameView.setText("点击登录");
        }

        // isNone (no proxy bought) is checked first. A device needing purchase shows the disconnected icon
        // whatever its connection state.
        if (device.getVpn().isNone()) {
            ivVpn.setImageResource(R.drawable.ic_vpn_disconnect);
            tvVpn.setText("购买IP代理");
        } else if (device.getVpn().isEnabled()) {
            ivVpn.setImageResource(R.drawable.ic_vpn_connect);
            tvVpn.setText("IP代理");
        } else {
            tvVpn.setText("IP代理");
            ivVpn.setImageResource(R.drawable.ic_vpn_disconnect);
        }

    }

    /**
     * drawerLayout and loginView are assigned only inside the posted runnable. onClickLogin and
     * clickMenu call drawerLayout, so they depend on this having run.
     */
    private void setupDrawer() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list draws menu icons in their own colors instead of tinting them.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.post(new Runnable() {
            @Override
            public void run() {
                drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                loginView = drawerLayout.findViewById(R.id.tv_login);
                drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerStateChanged(int newState) {
                        // Header content is rebuilt each time the drawer starts settling, on
                        // opening and on closing. It therefore follows login or logout without
                        // extra events.
                        if (newState == DrawerLayout.STATE_SETTLING) {
                            TextView tv = (TextView) findViewById(R.id.nav_header_user_name);
                            User user = XPhoneManager.getInstance().getUser();
                            if (user.isSessionValid()) {
                                tv.setVisibility(View.VISIBLE);
                                findViewById(R.id.iv_logout).setVisibility(View.VISIBLE);
                                loginView.setVisibility(View.INVISIBLE);
                                tv.setText(user.getPhone());
                            } else {
                                findViewById(R.id.iv_logout).setVisibility(View.GONE);
                                loginView.setVisibility(View.VISIBLE);
                                tv.setVisibility(View.INVISIBLE);
                                tv.setText("");
                            }
                        }
                    }

                    @Override
                    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

                    }

                    @Override
                    public void onDrawerOpened(@NonNull View drawerView) {
                        // The logout listener is reattached on every open. Only the latest one
                        // stays on the view.
                        findViewById(R.id.iv_logout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                StatisticsManager.getInstance().onEvent("MAIN_MENU_LOGOUT_CLICK");
                                drawerLayout.closeDrawer(Gravity.START);
                                User user = XPhoneManager.getInstance().getUser();
                                // Logout is confirmed only while the session is valid. Otherwise
                                // the drawer closes and nothing else happens.
                                if (user.isSessionValid()) {
                                    AlertDialogManager.getInstance().buildDialog(MainActivity.this, R.drawable.ic_wraning, "确定退出登录？", R.drawable.btn_blue_bg, R.drawable.ic_logout, "确定", "取消", true, new CommonDialog.OnClickMainBtnListener() {
                                        @Override
                                        public void onMainBtnClick(Dialog dialog) {
                                            XPhoneManager.getInstance().getUser().logout2()
                                                    .subscribe(new ObserverImpl(MainActivity.this) {
                                                        @Override
                                                        public void onNext(Object o) {
                                                            handleResult((Result) o);
                                                        }

                                                        public void handleResult(Result r) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                        }
                                    }, new CommonDialog.OnClickSubBtnListener() {
                                        @Override
                                        public void onSubBtnClick(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    }).build().show();

                                }
                            }
                        });
                    }

                    @Override
                    public void onDrawerClosed(@NonNull View drawerView) {
                    }
                });

                loginView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickLogin();
                    }
                });
            }
        });
    }

    /**
     * Handles three states: logged in, auto-login possible, and logged out. The device info and
     * list refresh below run at once, before auto-login finishes. On success the list is loaded
     * again.
     */
    private void initUserInfo() {
        XLog.d("main activity init");
        User user = XPhoneManager.getInstance().getUser();

        if (user.isSessionValid()) {
            mUserNameView.setText(user.getMaskedPhone());
            refreshDevicePager(false);
        } else if (user.isAutoLoginReady()) {
            mUserNameView.setText("正在登录...");

            user.autoLogin2().subscribe(new ObserverImpl(this) {
                @Override
                public void onNext(Object o) {
                    handleResult((Result) o);
                }

                public void handleResult(Result r) {
                    if (r.isSuccess()) {
                        // Only success reloads the list. On failure the name view keeps the
                        // logging-in text.
                        loadDeviceList(false);
                    }
                }
            });
        } else {
            mUserNameView.setText("点击登录");
        }

        refreshDeviceInfo();
        refreshDeviceList();
        setupRefresh();
    }

    /**
     * Without a session, a pull ends at once through finishRefresh(), because there is nothing to load.
     */
    private void setupRefresh() {
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                User user = XPhoneManager.getInstance().getUser();
                if (user.isSessionValid()) {
                    loadDeviceList(false);
                } else {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Upload failures are only logged, and exceptions thrown while subscribing are swallowed, so
     * GPS sync never interrupts the screen.
     */
    @SuppressLint("MissingPermission")
    private void uploadDeviceGps(double longitude, double latitude) {
        XLog.i("upate device gps (%f, %f)", longitude, latitude);
        try {
            XPhoneManager.getInstance().getDeviceMgr().updateGps(longitude, latitude)
                    .subscribe(new ObserverImpl() {
                        @Override
                        public void onNext(Object o) {
                            handleResult((Result) o);
                        }

                        public void handleResult(Result r) {
                            if (r.isSuccess()) {
                                XLog.d("checkUpdate gps to device succeed");
                            } else {
                                XLog.e("upate gps to devce fail " + r.toString());
                            }
                        }
                    });
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPermissionResult(com.tbruyelle.rxpermissions2.Permission permission) {
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission.name)) {
            checkDeviceGps();
        }
    }

    /**
     * Unregistering is posted to the handler rather than run inside the location callback that
     * triggers it. Any exception from it is swallowed.
     */
    private void refreshLocation() {
        handler.post(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                try {
                    LocationUtils.unregister();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Runs only when GPS upload is enabled in settings and fine location permission is granted. A
     * cached location is uploaded directly. Otherwise a listener waits for the first fix.
     */
    @SuppressLint("MissingPermission")
    private void checkDeviceGps() {
        // 1. 获取位置
        // 2. 上传位置
        // 3. 为保存最新的位置, 要待不停获取位置

        if (!SettingManager.getInstance().isSyncGps()) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            XLog.e("checkUpdate device gps fail. location permission denied");
            return;
        }
        try {
            Location location = LocationUtils.getLastKnownLocation();
            if (null != location) {
                uploadDeviceGps(location.getLongitude(), location.getLatitude());
            } else {
                LocationUtils.register(2000, 0,
                        new LocationUtils.OnLocationChangeListener() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void getLastKnownLocation(Location location) {
                        XLog.i("checkUpdate device gps. get last known location. (%f, %f)",
                                location.getLongitude(), location.getLatitude());
                        // After the first fix is uploaded, refreshLocation unregisters the
                        // listener, so one location is sent per registration.
                        uploadDeviceGps(location.getLongitude(), location.getLatitude());
                        refreshLocation();
                    }

                    @Override
                    public void onLocationChanged(Location location) {
                        XLog.i("checkUpdate device gps. on location changed. (%f, %f)",
                                location.getLongitude(), location.getLatitude());

                        uploadDeviceGps(location.getLongitude(), location.getLatitude());
                        refreshLocation();
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        XLog.i("on gps status changed. provider:%s  status:%d",
                                provider, status);
                    }
                });
            }
        } catch (Exception e) {
            XLog.e("checkUpdate device gps fail. register exception " + e.toString()
                    + Util.getStackTraceString(e));
        }
    }

    /**
     * Needs both pagerAdapter and pageTransformer from onAppStatusReady. With showLast, selects
     * position getCount() - 2, so a count of 5 gives position 3. That change fires the page
     * listener itself, while the else branch calls it by hand.
     */
    void refreshDevicePager(boolean showLast) {
        refreshDeviceList();

        if (showLast) {
            mDeviceViewPager.setCurrentItem(pagerAdapter.getCount() - 2);
        } else {
            // fix first PageSelected won't be called problem.
            pageTransformer.onPageSelected(mDeviceViewPager.getCurrentItem());
        }
    }

    /**
     * Errors end a running pull-to-refresh here. A non-success result shows a toast and also ends
     * a running pull-to-refresh.
     */
    private void loadDeviceList(final boolean showLast) {
        XPhoneManager.getInstance().getDeviceMgr().loadDevices()
                .subscribe(new ObserverImpl(this) {
                    @Override
                    public void onNext(Object o) {
                        handleResult((Result) o);
                    }

                    public void handleResult(Result r) {
                        if (r.isSuccess()) {
                            refreshDevicePager(showLast);
                        } else {
                            ToastUtils.showShort("获取设备列表失败");
                            if (smartRefreshLayout != null && smartRefreshLayout.getState() == RefreshState.Refreshing) {
                                smartRefreshLayout.finishRefresh();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        if (smartRefreshLayout != null && smartRefreshLayout.getState() == RefreshState.Refreshing) {
                            smartRefreshLayout.finishRefresh();
                        }
                    }
                });
    }

    /**
     * An open drawer is closed first. Back leaves the activity only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.user_name)
    void onClickLogin() {
        User user = XPhoneManager.getInstance().getUser();
        if (!user.isSessionValid()) {
            StatisticsManager.getInstance().onEvent("MAIN_MENU_LOGIN_CLICK");
            startActivity(new Intent(this, LoginActivity.class));
            drawerLayout.closeDrawers();
        }
    }

    @OnClick(R.id.menu_button)
    void onClickMenu() {
        StatisticsManager.getInstance().onEvent("MAIN_MENU_CLICK");
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT);
    }

    @OnClick(R.id.clean)
    void onClickClean() {
        StatisticsManager.getInstance().onEvent("MAIN_MORE_CLEAN_CLICK");
        AlertDialogManager.getInstance().buildDialog(this, R.drawable.ic_wraning, "将清除所有应用数据", R.drawable.btn_danger_bg, R.drawable.ic_reset_white_btn, "清理云手机", "取消", new CommonDialog.OnClickMainBtnListener() {
            @Override
            public void onMainBtnClick(Dialog dialog) {
                // Both dialog buttons scroll back to the top before dismissing, as in the reset,
                // restart and delete dialogs.
                mSv.fullScroll(ScrollView.FOCUS_UP);
                dialog.dismiss();

                final LoadingDialog loadingDialog = new LoadingDialog(MainActivity.this, "正在清除");
                loadingDialog.show();
                XPhoneManager.getInstance().getDevice().clearData()
                        .subscribe(new ObserverImpl() {
                            @Override
                            public void onNext(Object o) {
                                handleResult((Result) o);
                            }

                            public void handleResult(Result r) {
                                loadingDialog.dismiss();
                                if (r.isSuccess()) {
                                    ToastUtils.showShort("清除成功");
                                } else {
                                    ToastUtils.showShort(r.withDesc("清除失败"));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                loadingDialog.dismiss();
                                ToastUtils.showShort("清除失败");
                            }
                        });
            }
        }, new CommonDialog.OnClickSubBtnListener() {
            @Override
            public void onSubBtnClick(Dialog dialog) {
                mSv.fullScroll(ScrollView.FOCUS_UP);
                dialog.dismiss();
            }
        }).build().show();
    }

    @OnClick(R.id.onekey)
    void onClickOnekey() {
        StatisticsManager.getInstance().onEvent("MAIN_MORE_ONEKEY_CLICK");
        startActivity(new Intent(this, OnekeyActivity.class));
    }

    @OnClick(R.id.upload)
    void onClickUpload() {
        StatisticsManager.getInstance().onEvent("MAIN_MORE_UPLOAD_CLICK");

        mSv.fullScroll(ScrollView.FOCUS_UP);
        CloudDevice cloudDevice = XPhoneManager.getInstance().getDevice();
        // Upload needs a real current device. A null or fake device only logs and stays on this
        // screen.
        if (cloudDevice == null) {
            XLog.e("error.  checkUpdate apk fail. current device is null");
            return;
        }

        if (cloudDevice.isFake()) {
            XLog.e("error.  checkUpdate apk fail. current device is fake");
            return;
        }

        startActivity(new Intent(this, APKUploadActivity.class));
    }

    @OnClick(R.id.ll_more_options)
    void onClickMoreMenu() {
        StatisticsManager.getInstance().onEvent("MAIN_MORE_MORE_CLICK");
        mSv.fullScroll(ScrollView.FOCUS_DOWN);
    }

    @OnClick(R.id.reset)
    void onClickResetDevice() {
        StatisticsManager.getInstance().onEvent("MAIN_MORE_RESET_CLICK");

        AlertDialogManager.getInstance().buildDialog(this, R.drawable.ic_wraning, "将删除所有应用数据", R.drawable.btn_danger_bg, R.drawable.ic_reset_white_btn, "重置云手机", "取消", new CommonDialog.OnClickMainBtnListener() {
            @Override
            public void onMainBtnClick(Dialog dialog) {
                mSv.fullScroll(ScrollView.FOCUS_UP);
                dialog.dismiss();

                final LoadingDialog loadingDialog = new LoadingDialog(MainActivity.this, "正在重置");
                loadingDialog.show();
                XPhoneManager.getInstance().getDevice().reset()
                        .subscribe(new ObserverImpl() {
                            @Override
                            public void onNext(Object o) {
                                handleResult((Result) o);
                            }

                            public void handleResult(Result r) {
                                loadingDialog.dismiss();
                                if (r.isSuccess()) {
                                    ToastUtils.showShort("重置成功");
                                } else {
                                    ToastUtils.showShort(r.withDesc("重置失败"));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                loadingDialog.dismiss();
                                ToastUtils.showShort("重置失败");
                            }
                        });
            }
        }, new CommonDialog.OnClickSubBtnListener() {
            @Override
            public void onSubBtnClick(Dialog dialog) {
                mSv.fullScroll(ScrollView.FOCUS_UP);
                dialog.dismiss();
            }
        }).build().show();

    }

    @OnClick(R.id.restart)
    void onClickRestart() {
        StatisticsManager.getInstance().onEvent("MAIN_MORE_RESTART_CLICK");

        AlertDialogManager.getInstance().buildDialog(this, R.drawable.ic_pack_wraning, "重启将关闭所有运行中的应用", R.drawable.btn_blue_bg, R.drawable.ic_restart_white_btn, "重启云手机", "取消", new CommonDialog.OnClickMainBtnListener() {
            @Override
            public void onMainBtnClick(Dialog dialog) {
                mSv.fullScroll(ScrollView.FOCUS_UP);
                dialog.dismiss();

                final LoadingDialog loadingDialog = new LoadingDialog(MainActivity.this, "正在重启");
                loadingDialog.show();
                XPhoneManager.getInstance().getDevice().restart()
                        .subscribe(new ObserverImpl() {
                            @Override
                            public void onNext(Object o) {
                                handleResult((Result) o);
                            }

                            public void handleResult(Result r) {
                                loadingDialog.dismiss();
                                if (r.isSuccess()) {
                                    ToastUtils.showShort("重启成功");
                                } else {
                                    ToastUtils.showShort(r.withDesc("重启失败"));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                loadingDialog.dismiss();
                                ToastUtils.showShort("重启失败");
                            }
                        });
            }
        }, new CommonDialog.OnClickSubBtnListener() {
            @Override
            public void onSubBtnClick(Dialog dialog) {
                mSv.fullScroll(ScrollView.FOCUS_UP);
                dialog.dismiss();
            }
        }).build().show();
    }

    @OnClick(R.id.pay)
    void onClickPay() {
        StatisticsManager.getInstance().onEvent("MAIN_MORE_PHONE_CLICK");
        mSv.fullScroll(ScrollView.FOCUS_UP);
        openBuyPhone(OpeType.OpeType_RenewDevice.type);
    }

    @OnClick(R.id.screenshotn)
    void onClicScreenshotn() {
        StatisticsManager.getInstance().onEvent("MAIN_MORE_SCREENSHOT_CLICK");

        XPhoneManager.getInstance().getDevice().saveScreenshot("")
                .subscribe(new ObserverImpl() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((Result) o);
                    }

                    public void handleResult(Result r) {
                        if (r.isSuccess()) {
                            ToastUtils.showShort("截图已经保存");
                        } else {
                            ErrorHintUtil.showError(r, "截图失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ErrorHintUtil.showThrowable(e, "截图失败");
                    }
                });
    }

    @OnClick(R.id.vpn)
    void onClickVpn() {
        StatisticsManager.getInstance().onEvent("MAIN_MORE_CLICK_UPLOAD");
        mSv.fullScroll(ScrollView.FOCUS_UP);
        CloudDevice selectedDevice = XPhoneManager.getInstance().getDeviceMgr().getCurrentDevice();

        // Blocks the proxy while the device is in the isAvailable() state. The toast asks for
        // renewal before the proxy can be used.
        if (selectedDevice.isAvailable()) {
            ToastUtils.showShort("设备已过期，续费后才能使用IP代理");
            return;
        }

        // Stays empty when the pager is not set up yet or has no pages. The empty values are still
        // passed to the next screen.
        String deviceName = "";
        String deviceId = "";
        if (pagerAdapter != null && mDeviceViewPager != null) {
            if (pagerAdapter.getCount() > 0) {
                DeviceView curView = pagerAdapter.getDeviceView(mDeviceViewPager.getCurrentItem());
                deviceName = curView.getDeviceName();
                deviceId = curView.getDeviceId();
            }
        }

        // Purchase comes first, then connected or disconnected opens the link screen, then
        // renewal. A state matching none of these does nothing.
        if (selectedDevice.getVpn().isNone()) {
            BuyVPNActivity.start(this, deviceName, deviceId, expireTime, PayManager.OrderType.NEW_VPN_PACKAGE.type);
        } else if (selectedDevice.getVpn().isEnabled() || selectedDevice.getVpn().isDisabled()) {
            VPNLinkActivity.createIntent(this, deviceName, deviceId, expireTime);
        } else if (selectedDevice.getVpn().isTimeout()) {
            BuyVPNActivity.start(this, deviceName, deviceId, expireTime, PayManager.OrderType.RENEW_VPN_PACKAGE.type);

        }
    }

    @OnClick(R.id.delelte)
    void onClickDelete() {
        final CloudDevice device = XPhoneManager.getInstance().getDevice();
        // Deletion is offered only in the isAvailable() state. Otherwise a toast says the device
        // has not expired.
        if (device.isAvailable()) {
            AlertDialogManager.getInstance().buildDialog(this, R.drawable.ic_pack_wraning, "将删除该设备", R.drawable.btn_danger_bg, R.drawable.ic_delete_white_btn, "删除设备", "取消", new CommonDialog.OnClickMainBtnListener() {
                @Override
                public void onMainBtnClick(Dialog dialog) {
                    mSv.fullScroll(ScrollView.FOCUS_UP);
                    dialog.dismiss();

                    deleteDevice(device);
                }
            }, new CommonDialog.OnClickSubBtnListener() {
                @Override
                public void onSubBtnClick(Dialog dialog) {
                    mSv.fullScroll(ScrollView.FOCUS_UP);
                    dialog.dismiss();
                }
            }).build().show();
        } else {
            ToastUtils.showShort("设备未过期");
        }
    }

    @OnClick(R.id.iv_nav_search)
    void onClickNavSearch() {
        StatisticsManager.getInstance().onEvent("MAIN_MENU_SEARCH_CLICK");
        SearchActivity.startForResult(this, REQUEST_SEARCH);
    }

    /**
     * The drawer closes after every handled item, including ones that go to login first.
     */
    @OnClick({R.id.nav_buy, R.id.nav_onekey,  R.id.nav_order, R.id.nav_setting})
    public void clickMenu(View v) {
        switch (v.getId()) {
            case R.id.nav_buy:
                StatisticsManager.getInstance().onEvent("MAIN_MENU_BUYPHONE_CLICK");
                openBuyPhone(OpeType.OpeType_NewDevice.type);
                break;
            case R.id.nav_onekey:
                StatisticsManager.getInstance().onEvent("MAIN_MENU_BUYONEKEY_CLICK");
                openBuyOnekey();
                break;
            case R.id.nav_order:
                StatisticsManager.getInstance().onEvent("MAIN_MENU_ORDER_CLICK");
                openOrderList();
                break;
            case R.id.nav_setting:
                StatisticsManager.getInstance().onEvent("MAIN_MENU_SETTING_CLICK");
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
        drawerLayout.closeDrawers();
    }

    private void openBuyOnekey() {
        if (XPhoneManager.getInstance().getUser().isSessionValid()) {
            startActivity(new Intent(this, BuyOnekeyActivity.class));
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN_ONEKEY);
        }
    }

    private void openBuyPhone(int type) {
        if (XPhoneManager.getInstance().getUser().isSessionValid()) {
            BuyPhoneActivity.start(this, XPhoneManager.getInstance().getDevice().getDeviceId(), type);
        } else {
            // Any type other than a new device maps to the renew request code, which
            // onActivityResult uses to reopen the matching flow.
            startActivityForResult(new Intent(this, LoginActivity.class), type == OpeType.OpeType_NewDevice.type ? REQUEST_NEW_DEVICE : REQUEST_RENEW_DEVICE);
        }
    }

    private void openOrderList() {
        if (XPhoneManager.getInstance().getUser().isSessionValid()) {
            startActivity(new Intent(this, OrderListActivity.class));
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_ORDER_LIST);
        }
    }

    /**
     * Any result other than RESULT_OK is dropped, including a cancelled search. So data is only
     * read when the result is OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        // After a successful login the request code tells which flow to resume. Each open method
        // checks the session again before going on.
        if (requestCode == REQUEST_NEW_DEVICE) {
            openBuyPhone(OpeType.OpeType_NewDevice.type);
        } else if (requestCode == REQUEST_RENEW_DEVICE) {
            openBuyPhone(OpeType.OpeType_RenewDevice.type);
        } else if (requestCode == REQUEST_ORDER_LIST) {
            openOrderList();
        } else if (requestCode == REQUEST_LOGIN_ONEKEY) {
            openBuyOnekey();
        } else if (requestCode == REQUEST_SEARCH) {
            String deviceId = data.getStringExtra(SEARCH_RESULT_KEY);
            switchToDeviceById(deviceId);
        } else if (requestCode == 1110) {
            if (pagerAdapter != null && mDeviceViewPager != null) {
                DeviceView curView = pagerAdapter.getDeviceView(mDeviceViewPager.getCurrentItem());
                if (curView != null) {
                    XLog.d("update devices");
                    curView.refreshView();
                }
            }
        }
    }

    /**
     * Returning false means menu items are not shown as selected. Menu clicks are handled by
     * clickMenu instead.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }

    /**
     * Compares ids by equals. A null or unknown id leaves the current page unchanged. The loop
     * does not break, so with duplicate ids the last match wins.
     */
    private void switchToDeviceById(String deviceId) {
        CloudDeviceMgr deviceMgr = pagerAdapter.getDeviceMgr();
        Log.d(TAG, "swithDevicesFromDevicesId() called with:  _deviceMgr.count() = [" + deviceMgr.size() + "]");

        for (int i = 0; i < deviceMgr.size(); i++) {
            if (deviceMgr.get(i).getDeviceId().equals(deviceId)) {
                Log.d(TAG, "swithDevicesFromDevicesId() called with: _deviceId = [" + deviceId + "]");
                mDeviceViewPager.setCurrentItem(i);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final UserLoginEvent loginEvent) {
        XLog.d("main activity event. user login");
        refreshDeviceInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final UserLogoutEvent loginEvent) {
        XLog.d("main activity event. user logout");
        refreshDeviceInfo();
    }

    /**
     * Only the page for this device is redrawn. The header and footer change only if this device
     * is the selected one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceChangedEvent event) {
        XLog.d("main activity  device list changed");
        pagerAdapter.refreshDeviceView(event.device.getDeviceId());
        if (event.device.isSelected()) {
            refreshDeviceInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceListChangedEvent event) {
        XLog.d("main activity  device list changed");
        refreshDeviceInfo();
        refreshDeviceList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceSwitchedEvent event) {
        refreshDeviceInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final NewDeviceEvent newDeviceEvent) {
        // Only type 1 jumps to the last device page. Any other type keeps the current page.
        boolean showLastDevice = newDeviceEvent.getType() == 1;
        loadDeviceList(showLastDevice);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PushEventBus msg) {
        // Only this exact message triggers a reload. Other push messages are ignored.
        if ("refresh_device_list".equals(msg.getMessage())) {
            loadDeviceList(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppModeChangedEvent event) {
        refreshServerType();
    }

    private void refreshServerType() {
        if (XPhoneManager.getInstance().isDebugMode()) {
            mTvServerType.setVisibility(View.VISIBLE);
            mTvServerType.setText(XPhoneManager.getInstance().getServerType().getDesc());
        } else {
            mTvServerType.setVisibility(View.GONE);
        }
    }

    /**
     * The statistics event is sent only after the user confirms, not on the first tap. On success
     * the adapter is told its data changed. The device list itself is not reloaded here.
     */
    private void deleteDevice(CloudDevice device) {
        StatisticsManager.getInstance().onEvent("MAIN_MORE_DELETE_CLICK");

        // 删除设备
        final LoadingDialog loadingDialog = new LoadingDialog(this, "正在删除设备");
        loadingDialog.show();
        device.delete().subscribe(new ObserverImpl() {
            @Override
            public void onNext(Object o) {
                handleResult((Result) o);
            }

            public void handleResult(Result r) {
                loadingDialog.dismiss();
                if (r.isSuccess()) {
                    ToastUtils.showShort("删除设备成功");
                    pagerAdapter.notifyDataSetChanged();
                } else {
                    ErrorHintUtil.showError(r, "删除设备失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loadingDialog.dismiss();
                ErrorHintUtil.showThrowable(e, "删除设备失败");
            }
        });
    }

    /**
     * All activities are finished first, then StartActivity is launched from the application
     * context. Starting from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ServerTypeChangedEvent event) {
        XLog.i("server type chagne : %s", event.serverType.toString());
        AppStatusTracker.getInstance().finishAll();
        Intent intent = new Intent(Utils.getAppContext(), StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getAppContext().startActivity(intent);
    }

    /**
     * Requires pagerAdapter, which exists only after the runnable posted in onAppStatusReady has
     * run. A count of exactly 1 hides the tab indicator and bottom bar and uses the taller pager.
     * A count of 0 or 2 and more shows both and uses the footer layout.
     */
    private void refreshDeviceList() {
        CloudDeviceMgr mgr = XPhoneManager.getInstance().getDeviceMgr();

        XLog.i("main activity checkUpdate device view pager. deviceCount:%d",
                mgr.size());

        mTabIndicator.setTabCount(mgr.size());
        if (mgr.size() == 1) {
            mTabIndicator.setVisibility(View.GONE);
            llBottom.setVisibility(View.GONE);
            adjustPagerHeight(true);
        } else {
            adjustPagerHeight(false);
            mTabIndicator.setVisibility(View.VISIBLE);
            llBottom.setVisibility(View.VISIBLE);
        }

        pagerAdapter.setDeviceMgr(mgr);

        // Ends a pull-to-refresh only if one is running. This is where a successful reload through
        // refreshDevicePager finishes the refresh.
        if (smartRefreshLayout.getState() == RefreshState.Refreshing) {
            smartRefreshLayout.finishRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeDeviceIndex index) {
        mDeviceViewPager.setCurrentItem(index.getIndex());
    }

    /**
     * Ignored without a valid session. The device list must have at least one entry, since get(0)
     * on an empty list throws IndexOutOfBoundsException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceException exception) {
        if (!XPhoneManager.getInstance().getUser().isSessionValid()) {
            return;
        }
        switchToDeviceById(((DeviceException.DeviceListBean) exception.getDeviceList().get(0)).getDeviceId());
        loadDeviceList(false);
        startActivity(new Intent(this, MainActivity.class));
    }

}
