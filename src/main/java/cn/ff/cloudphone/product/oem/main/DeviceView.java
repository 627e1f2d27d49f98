/*
 * Shows one cloud device as a card on the main screen, with a screenshot area sized from the
 * parent height, a name label, a tip text and an action button. The look and click behaviour of
 * these views follow the device state, read from XPhoneManager's device manager by index.
 * selectDevice stores the index and calls refreshView, which picks one of four states (placeholder
 * to buy, isAvailable with renew, active session with live screenshots, or stopped). refreshView
 * also starts or stops an RxJava poll that reloads the screenshot through Picasso. Taps lead to
 * buying, login, renewing or starting the device, or to opening the player after a permission
 * request, an optional mobile-network check and a proxy prompt. Polling state lives in
 * pollingStarted and disposables, and polling ends when the view leaves the window.
 */
package cn.ff.cloudphone.product.oem.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.ui.SimpleConfirmDialog;
import cn.ff.cloudphone.base.uibase.AlertDialogManager;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.uibase.CommonDialog;
import cn.ff.cloudphone.base.uibase.LoadingDialog;
import cn.ff.cloudphone.base.util.EmptyObserver;
import cn.ff.cloudphone.base.util.ErrorHintUtil;
import cn.ff.cloudphone.base.util.LogDecor;
import cn.ff.cloudphone.base.util.OKHttpUtils;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.base.util.Util;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.CloudDevice;
import cn.ff.cloudphone.core.datadef.DeviceVpn;
import cn.ff.cloudphone.core.eventdef.ChangeDeviceIndex;
import cn.ff.cloudphone.core.eventdef.DeviceChangedEvent;
import cn.ff.cloudphone.core.receiver.NetWorkChangReceiver;
import cn.ff.cloudphone.product.oem.PicassoTransformation;
import cn.ff.cloudphone.product.oem.order.BuyPhoneActivity;
import cn.ff.cloudphone.product.oem.order.OpeType;
import cn.ff.cloudphone.product.oem.play.PlayActivity;
import cn.ff.cloudphone.product.oem.user.LoginActivity;
import cn.ff.cloudphone.product.oem.vpn.VPNLinkActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

class DeviceView extends RelativeLayout {

    private static final String logTag = "DeviceView";
    private static final String pollTimerKey = "poll_timer";

    /**
     * These fields are filled by DeviceView_ViewBinding when ButterKnife.bind runs in initView,
     * and they are null before that and after unbind.
     */
    @BindView(R.id.device_view_bkg) ViewGroup mCl;
    @BindView(R.id.screen_shot) ImageView mScreenShot;
    @BindView(R.id.btn_ctrl) Button mBtnCtrl;
    @BindView(R.id.tv_device_tips) TextView mTvDeviceTips;
    @BindView(R.id.tv_device_name) TextView mTvDeviceName;
    @BindView(R.id.root_screen_shot) View rootView;

    /**
     * Holds the polling interval's subscription. stopPolling clears it, which disposes the
     * subscription but leaves the container reusable for the next startPolling.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Written by onVisibilityChanged and read by each poll tick. While it is false, ticks skip
     * loading, but the interval keeps running.
     */
    private volatile boolean visible;
    private Disposable permissionDisposable;
    /**
     * Created on first need and then reused, so repeated mobile-network prompts share one dialog
     * instance.
     */
    SimpleConfirmDialog confirmDialog;

    /**
     * Position in the device manager's list. Every lookup goes through it, so the card shows
     * whatever device currently sits at that position.
     */
    private int deviceIndex;
    /**
     * Written only by selectDevice and read only by the log call in stopPolling.
     */
    private String deviceCode;
    /**
     * Guards startPolling and stopPolling so at most one interval runs per view and clearing
     * happens once per start.
     */
    private boolean pollingStarted = false;
    /**
     * Copied from the device only in refreshView's real-device branch. A placeholder device leaves
     * the previous values, which start as null and an empty string.
     */
    private String deviceName;
    private String deviceId = "";
    /**
     * Height available from the parent. initView derives the screenshot size from it, so it must
     * be set before initView runs, as the constructor does.
     */
    private final int parentHeight;

    public DeviceView(Context context, int parentHeight) {
        super(context);
        this.parentHeight = parentHeight;
        initView(context);
    }

    /**
     * Stops the screenshot poll when the card is removed. A later refreshView for a device with an
     * active session starts it again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPolling();
    }

    /**
     * Inflates the card layout into this view and binds fields and click handlers. It then sizes
     * the screenshot area to a 720:1280 portrait shape that fills the parent height minus the name
     * bar and one pixel.
     */
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ctrl_device_view, this);
        ButterKnife.bind(this);

        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        int alpha = getResources().getDimensionPixelSize(R.dimen.oem_device_name_bar_height);
        // With parentHeight 1000 and a 100-pixel name bar, the height becomes 899.
        layoutParams.height = parentHeight - alpha-1;
        // Multiplying before dividing keeps the integer ratio from truncating to zero. For
        // example, 899 * 720 / 1280 gives a width of 505.
        layoutParams.width = layoutParams.height * 720/1280;
    }

    /**
     * Must be called before the click handlers are used, because they all read the device at
     * deviceIndex. It expects a device to exist at that index.
     */
    void selectDevice(int deviceIndex) {
        this.deviceIndex = deviceIndex;
        CloudDevice device = XPhoneManager.getInstance().getDeviceMgr().get(this.deviceIndex);
        this.deviceCode = device.getId();
        refreshView();
    }

    /**
     * Reloads the screenshot from the device's capture URL. With no URL it stops polling instead
     * of loading.
     */
    public void loadScreenShot(final CloudDevice device) {
        final String url = device.buildScreenCapUrl();
        if (StringUtils.isEmpty(url)) {
            stopPolling();
            return;
        }
        // The placeholder is decoded and rounded again on every call. NO_STORE keeps results out
        // of the memory cache, so each poll fetches a fresh image instead of reusing the last one.
        Picasso.with(getContext())
                .load(url)
                .fit()
                .centerCrop()
                .placeholder(createRoundedBitmap(R.drawable.screenshot_default))
                .memoryPolicy(MemoryPolicy.NO_STORE)
                .transform(new PicassoTransformation())
                .into(mScreenShot, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        // A negative mode is pushed one step further down on each failed load, for
                        // example from -1 to -2, and the device info is refetched. A mode of 0 or
                        // above is left alone and the failure is only logged.
                        if (device.getMode() < 0) {
                            device.setMode(device.getMode() - 1);
                            refreshDevice();
                        }
                        XLog.e("download screenshot fail. url:%s", url);
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Rebuilds the card from the device at deviceIndex, and with no device there the views keep
     * their previous state. The branches are tested in a fixed order: placeholder, then
     * isAvailable, then active session, then the stopped fallback. onClickCtrl and
     * onClickScreenShot test in the same order, so a change here needs matching changes there.
     */
    void refreshView() {
        CloudDevice device = XPhoneManager.getInstance().getDeviceMgr().get(this.deviceIndex);
        int deviceCount = XPhoneManager.getInstance().getDeviceMgr().size();
        if (device == null) {
            return;
        }
        if (device.isFake()) {
            mBtnCtrl.setVisibility(View.VISIBLE);
            mBtnCtrl.setBackgroundResource(R.drawable.ic_devices_buy);
            mBtnCtrl.setText("");
            mTvDeviceTips.setVisibility(View.VISIBLE);
            mTvDeviceName.setVisibility(View.INVISIBLE);
            // With more than one device in the list the tip asks the user to get a phone; with
            // only this placeholder it asks the user to try one.
            if (deviceCount > 1) {
                mTvDeviceTips.setText("获取云手机");
            } else {
                mTvDeviceTips.setText("体验云手机");
            }


        } else {
            mTvDeviceName.setVisibility(View.VISIBLE);
            mTvDeviceName.setText(device.getName());
            deviceName = device.getName();
            deviceId = device.getDeviceId();
            // When isAvailable() returns true, the pending screenshot request is cancelled, the
            // image is cleared, polling stops, and the button switches to renew with an expired
            // tip.
            if(device.isAvailable()){
                Picasso.with(getContext()).cancelRequest(mScreenShot);
                mBtnCtrl.setVisibility(View.VISIBLE);
                mBtnCtrl.setBackgroundResource(R.drawable.btn_device_ctrl_bg);
                mBtnCtrl.setText("续费");
                mScreenShot.setImageDrawable(null);
                stopPolling();
                mTvDeviceTips.setVisibility(View.VISIBLE);
                mTvDeviceTips.setText("设备已过期");
            } else if (device.hasActiveSession()) {
                mBtnCtrl.setVisibility(GONE);
                mTvDeviceTips.setVisibility(GONE);
                startPolling();
                loadScreenShot(device);
            } else{
                mBtnCtrl.setVisibility(View.VISIBLE);
                mBtnCtrl.setBackgroundResource(R.drawable.ic_devices_start);
                mBtnCtrl.setText("");
                mTvDeviceTips.setVisibility(View.VISIBLE);
                mTvDeviceTips.setText("云手机已关闭");
            }
        }
    }

    /**
     * Only the label is updated from the dialog's callback. deviceName keeps its old value until
     * the next refreshView.
     */
    @OnClick(R.id.tv_device_name)
    void onClickDeviceName() {
        StatisticsManager.getInstance().onEvent("MAIN_DEVICES_MODIFY_NAME_CLICK");
        new ModifyDeviceNameDialog(getContext(), new ModifyDeviceNameDialog.OnModifyNameCallback() {
            @Override
            public void onNameModified(String newName) {
                mTvDeviceName.setText(newName);
            }
        }).show();
    }

    /**
     * Chooses an action by device state: buying (after a login first when the user session is
     * invalid), renewing by device id, opening the player, or starting the device behind a loading
     * dialog.
     */
    @OnClick(R.id.btn_ctrl)
    void onClickCtrl() {
        final BaseActivity activity = BaseActivity.fromView(this);
        CloudDevice device = XPhoneManager.getInstance().getDeviceMgr().get(this.deviceIndex);
        if (device.isFake()) {
            StatisticsManager.getInstance().onEvent("MAIN_DEVICES_BUYPHONE_CLICK");
            if (XPhoneManager.getInstance().getUser().isSessionValid()) {
                BuyPhoneActivity.start(activity, null, OpeType.OpeType_NewDevice.type);
                LogDecor.logClick(this, "btn_ctrl",  "device.isFake()=true and Start BuyPhoneActivity");
            } else {
                // Request code 110 comes back to the hosting activity's onActivityResult, not to
                // this view.
                activity.startActivityForResult(
                        new Intent(getContext(), LoginActivity.class), 110);
                LogDecor.logClick(this, "btn_ctrl",  "device.isFake()=true and Start MainActivity");
            }
        } else if(device.isAvailable()){
            StatisticsManager.getInstance().onEvent("MAIN_DEVICES_RENEW_CLICK");
            BuyPhoneActivity.start(activity, device.getDeviceId(), OpeType.OpeType_RenewDevice.type);
            LogDecor.logClick(this, "btn_ctrl",  "device.isOutDate()=true and Start BuyPhoneActivity");
        } else if (device.hasActiveSession()) {
            openPlayer();
        } else {
            StatisticsManager.getInstance().onEvent("MAIN_DEVICES_START_CLICK");
            final LoadingDialog loading = new LoadingDialog(activity, "正在启动设备...");
            loading.show();
            // The loading dialog is dismissed on both the result and error paths. Only a
            // successful start calls refreshView, which redraws the card from the device's updated
            // state.
            device.start().subscribe(new ObserverImpl(activity) {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void onNext(Object o) {
                    handleResult((Result) o);
                }

                public void handleResult(Result result) {
                    loading.dismiss();
                    if (result.isSuccess()) {
                        XLog.d("click device shutdown hint. start device succeed");
                        refreshView();
                        ToastUtils.showShort("启动成功");
                    } else {
                        XLog.e("click device shutdown hint. start device fail. " + result.toString());
                        ToastUtils.showShort("启动失败");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    loading.dismiss();
                }
            });
        }
    }

    /**
     * Looks the device up again by index and opens the player with its device and session ids. It
     * is shared by the button, the proxy prompt and connectVpn.
     */
    private void openPlayer() {
        StatisticsManager.getInstance().onEvent("MAIN_DEVICES_OPEN_CLICK");
        CloudDevice device = XPhoneManager.getInstance().getDeviceMgr().get(this.deviceIndex);
        PlayActivity.attachPlayActivity(BaseActivity.fromView(this),
                device.getDeviceId(), device.getSessionId());
    }

    /**
     * A tap on a card that is not the current one only posts ChangeDeviceIndex. The tap continues
     * to the permission request only when the card is current and its device is not a placeholder,
     * has an active session and is not isAvailable.
     */
    @OnClick(R.id.screen_shot)
    void onClickScreenShot() {
        Log.e(logTag, "onClickScreenShot() called");
        if(XPhoneManager.getInstance().getDeviceMgr().getCurrentIndex()!=deviceIndex){
            EventBus.getDefault().post(new ChangeDeviceIndex(deviceIndex));
            return;
        }
        final CloudDevice device = XPhoneManager.getInstance().getDeviceMgr().get(this.deviceIndex);
        if (device.isFake() || !device.hasActiveSession() || device.isAvailable()) {
            return;
        }
        // The permission result arrives asynchronously, and its subscription is kept in
        // permissionDisposable.
        permissionDisposable = new RxPermissions((AppCompatActivity) ActivityUtils.getActivityByContext(getContext()))
                .request(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // When NetworkUtils.is4G() is true, a network check runs first. Otherwise
                            // the flow goes straight to the proxy dialog.
                            boolean wifiEnable = NetworkUtils.is4G();
                            if(wifiEnable){
                                startNetworkCheck(device);
                            }else {//wifi不可用
                                showVpnSettingDialog(device);
                            }
                        } else {
                            ToastUtils.showShort("网络未授权，请授权后继续");
                        }
                    }
                });
    }

    /**
     * 做网络测试
     */
    private void startNetworkCheck(final CloudDevice device) {
        // The checks run on a new thread, off the UI thread. Dialog work is posted back with post
        // because views must be touched on their own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // All three checks must pass: connected, on mobile data, and the ping succeeding.
                // Otherwise the same toast as result 0 is shown.
                if(NetworkUtils.isConnected() && NetworkUtils.isMobileData() && NetworkUtils.isAvailableByPing()){
                    OKHttpUtils.checkNetwork(new OKHttpUtils.OnCheckNetworkListener() {
                        @Override
                        public void onResult(int result) {
                            // Result 0 shows a toast and result 1 shows the confirm dialog. Any
                            // other value does nothing.
                            switch (result){
                                case 0: //mobile不可用
                                    ToastUtils.showShort("移动网络被禁止或网络不稳定");
                                    break;
                                case 1: //mobile可用，但是连接云手机时给用户提示，用户可继续使用mobile进行连接
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (confirmDialog == null) {
                                                confirmDialog = new SimpleConfirmDialog.Builder(DeviceView.this.getContext())
                                                        .setTitle(DeviceView.this.getContext().getString(R.string.network_is_not_wifi_tip))
                                                        .setNegativeText("暂不控制")
                                                        .setPositiveText("继续控制")
                                                        .setListener(new SimpleConfirmDialog.OnclickListener() {
                                                            @Override
                                                            public void onPositiveClick(View dialog) {
                                                                showVpnSettingDialog(device);
                                                            }

                                                            // Declining just closes the dialog, so neither the
                                                            // proxy prompt nor the player opens.
                                                            @Override
                                                            public void onNegativeClick(View dialog) {

                                                            }
                                                        })
                                                        .create();
                                            }
                                            // Prevents stacking a second show when the check is
                                            // repeated while the dialog is open.
                                            if (confirmDialog.isShowing()) {
                                                return;
                                            }
                                            confirmDialog.show();
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                }else {
                    ToastUtils.showShort("移动网络被禁止或网络不稳定");
                }
            }
        }).start();
    }

    /**
     * Uses an interval on the main thread that first fires after 2 seconds and then every 4, so
     * tick*4 is the number of seconds since the first tick. doOnSubscribe puts its subscription
     * into disposables so stopPolling can cancel it.
     */
    @SuppressLint("CheckResult")
    void startPolling() {
        if (pollingStarted) {
            return;
        }
        pollingStarted = true;
        Observable
                .interval(2, 4, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        handleSubscribe(disposable);
                    }

                    public void handleSubscribe(Disposable disposable) throws Exception {
                        disposables.add(disposable);
                    }
                })
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        handleTick(tick);
                    }

                    public void handleTick(Long tick) throws Exception{
                        // the current device refreshes more often than its neighbours
                        if(!visible){
                            return;
                        }
                        int periodA;
                        int periodB;
                        // On Wi-Fi the current card reloads every tick and its neighbours every
                        // second tick. Otherwise the current card reloads every second tick and
                        // its neighbours every third. For example, off Wi-Fi tick 3 gives 12: 12 %
                        // 8 = 4 skips the current card, while 12 % 12 = 0 reloads the neighbours.
                        if (NetWorkChangReceiver.Helper.getInstance().isWifi()) {
                            periodA = 4;
                            periodB = 8;
                        } else {
                            periodA = 8;
                            periodB = 12;
                        }
                        // Cards more than one position from the current index never reload, though
                        // their interval keeps ticking.
                        int i = XPhoneManager.getInstance().getDeviceMgr().getCurrentIndex();

                        if ((tick*4) % periodA == 0 && deviceIndex == i) {
                            CloudDevice device = XPhoneManager.getInstance().getDeviceMgr().get(deviceIndex);
                            if (null != device) {
                                loadScreenShot(device);
                            }
                        }

                        // At the ends of the list the missing neighbour index simply matches no
                        // card.
                        if ((tick*4) % periodB == 0 && (deviceIndex == i+1 || deviceIndex == i-1)) {
                            CloudDevice device = XPhoneManager.getInstance().getDeviceMgr().get(deviceIndex);
                            if (null != device) {
                                loadScreenShot(device);
                            }
                        }
                    }

                });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Only VISIBLE counts, so INVISIBLE and GONE both pause loading on ticks. The callback
        // also fires when an ancestor's visibility changes.
        visible = visibility==VISIBLE;
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Disposes the interval and resets the flag so a later startPolling can create a new one.
     * Calling it when polling has not started does nothing.
     */
    private void stopPolling() {
        if (!pollingStarted) {
            return;
        }
        pollingStarted = false;
        disposables.clear();
        XLog.i("deviceView remove disposeable succeed", deviceCode);
    }

    private String getHashKey() {
        return String.valueOf(super.hashCode());
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }
    /**
     * Decodes the drawable resource and passes it through the same PicassoTransformation used for
     * downloaded screenshots, so the placeholder matches their shape.
     */
    private RoundedBitmapDrawable createRoundedBitmap(int drawableId) {
        Resources res = getContext().getResources();
        Bitmap src = BitmapFactory.decodeResource(res, drawableId);
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(res, new PicassoTransformation().transform(src));
        return dr;
    }

    /**
     * Prompts for the proxy only when the device's VPN is disabled, and otherwise opens the player
     * directly. Both dialog buttons dismiss the dialog first. Declining still opens the player,
     * and connecting reaches it through connectVpn.
     */
    final void showVpnSettingDialog(final CloudDevice device) {
        Log.e(logTag, "showVPNSettingDialog() called with: currentDevice = [" + device + "]");
        final DeviceVpn vpn = device.getVpn();
        if (vpn.isDisabled()) {
            AlertDialogManager.getInstance().buildDialog(this.getContext(),
                    0, "您尚未连接IP代理，是否连接？", R.drawable.btn_blue_bg, 0, "连接", "暂不连接",
                    true, new CommonDialog.OnClickMainBtnListener() {
                        @Override
                        public void onMainBtnClick(Dialog dialog) {
                            dialog.dismiss();
                            // A positive default link means the proxy can be connected in place.
                            // Otherwise the setup screen's entry point is used.
                            if(device.info.defaultVpnLink>0){// 开通
                                connectVpn(vpn);
                            }else {// 未开通VPN
                                VPNLinkActivity.createIntent(getContext(), device.getName(), device.getDeviceId(),
                                        Util.formatDate(device.getExpireTime()));
                            }
                        }
                    }, new CommonDialog.OnClickSubBtnListener() {
                        @Override
                        public void onSubBtnClick(Dialog dialog) {
                            dialog.dismiss();
                            openPlayer();
                        }
                    }).build().show();
        } else {
            openPlayer();
        }
    }
    /**
     * Enables the device's proxy behind a loading dialog. The player opens whether enabling
     * succeeds, reports failure or throws.
     */
    private void connectVpn(final DeviceVpn vpn) {
        final LoadingDialog loading = new LoadingDialog(getContext(), "正在连接IP代理");
        loading.show();
        vpn.enable().subscribe(new ObserverImpl() {
            @Override
            public void onNext(Object o) {
                handleResult((Result) o);
            }

            public void handleResult(Result result) {
                loading.dismiss();
                openPlayer();
                if (result.isSuccess()) {
                    // On success it posts a DeviceChangedEvent for the device XPhoneManager
                    // reports as current, not necessarily the one at deviceIndex.
                    EventBus.getDefault().post(new DeviceChangedEvent(XPhoneManager.getInstance().getDevice()));
                    ToastUtils.showShort("成功连接IP代理");
                } else {
                    ErrorHintUtil.showError(result, "连接IP代理失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                openPlayer();
                loading.dismiss();
                ErrorHintUtil.showThrowable(e, "连接IP代理失败");
            }
        });
    }
    /**
     * Refetches the device info and discards the emissions, so this call does not redraw the card
     * itself.
     */
    private void refreshDevice(){
        CloudDevice cloudDevice = XPhoneManager.getInstance().getDeviceMgr().get(this.deviceIndex);
        if(null!=cloudDevice){
            cloudDevice.fetchDeviceInfo().subscribe(new EmptyObserver());
        }
    }
}
