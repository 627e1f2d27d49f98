/*
 * Plays a cloud device's video stream full screen by reacting to the hooks of QcPlayActivityBase.
 * When the app status is ready it starts playback and arms an expiry timer. The timer fetches
 * fresh device info, then either waits again or shows a renew-or-exit dialog that can't be
 * cancelled. The stream view fills rootView at a 720:1280 ratio and is tagged so orientation
 * changes can resize it. A float button, a float panel built on first use and a loading panel sit
 * on top. Touches hide the panel, timer ticks bring the button back, and back, home and menu keys
 * go to the send*Key methods.
 */
package cn.ff.cloudphone.product.oem.play;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.app.ThisApplication;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.qc.QcPlayActivityBase;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.ui.SimpleConfirmDialog;
import cn.ff.cloudphone.base.util.EventDetector;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.CloudDevice;
import cn.ff.cloudphone.core.datadef.CloudDeviceType;
import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;
import cn.ff.cloudphone.product.oem.order.BuyPhoneActivity;
import cn.ff.cloudphone.product.oem.order.OpeType;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.garretix.sdk.datadef.QCCode;
import com.garretix.sdk.datadef.QCResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlayActivity extends QcPlayActivityBase
{
    /**
     * Set on the stream view in onStreamInit2 and looked up in adjustScreenOrientation; both must
     * use the same value or resizing finds no view.
     */
    private static final String      PLAY_VIEW_TAG            = "play_view_tag";
    /**
     * Length in milliseconds of the float button's fade-in.
     */
    private static final long        FLOAT_BUTTON_FADE_DURATION = 950L;
    private RelativeLayout                  rootView;
    private              FloatButton        floatButton;
    private              PlayLoadingPanel   loadingPanel;
    private PlayFloatPanel      floatPanel;
    private EventDetector                 backPressDetector;
    /**
     * Read only in onKeyDown, where its size is subtracted from backPressDetector.remaining() to
     * get the count shown in the toast.
     */
    private              ArrayList<Long>    backPressTimes;
    private              AlphaAnimation     fadeInAnimation;
    private              AlphaAnimation     fadeOutAnimation;
    /**
     * Wall-clock milliseconds of the last video touch; 0 means no touch yet, which stops
     * onTimerTick from showing the float button.
     */
    private              long               lastTouchTime;

    /**
     * Built on the first timeout and reused, so repeated expiry checks never create a second
     * dialog.
     */
    private SimpleConfirmDialog timeOutDialog;
    
    public PlayActivity() {
        super();

        // Built with 3 and 2500. onKeyDown passes back to default handling only when record()
        // returns true; every other back press is consumed.
        backPressDetector = new EventDetector(3, 2500);
        backPressTimes = new ArrayList<>();
        lastTouchTime = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        // onStreamInit2 and adjustScreenOrientation use this without a null check, so both rely on
        // onCreate having run first.
        rootView = findViewById(R.id.root_view);

        XLog.d("play activity on create");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are cleared when the user brings the system bars back, so they are
        // set again each time the window regains focus.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    /**
     * The LAYOUT_ flags lay content out as if the bars were absent, so it does not shift when they
     * appear; BarUtils then hides the navigation bar as well.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                // 隐藏导航栏 - HIDE_NAVIGATION
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // 全屏 - FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        // 沉浸式 - IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        BarUtils.setNavBarVisibility(this, false);
    }

    @Override
    protected void onAppStatusReady() {
        // Playback starts before the expiry check, so the stream opens even when the device has
        // already expired and the dialog shows on top.
        startPlayback();

        checkOutTimer();
    }

    /**
     * 定时检查设备是否出租时间已到
     */
    private void checkOutTimer() {
        final CloudDevice device      = XPhoneManager.getInstance().getDevice();
        // Expiry is in seconds, so the local clock plus the app's time offset (both in ms) is
        // divided by 1000; e.g. expireTime 10,600 and a corrected clock of 10,000,000 ms leave 600
        // seconds.
        long              diffTime = device.getExpireTime() - (System.currentTimeMillis() + ThisApplication.getInstance().getTimeOffset()) / 1000;

        XLog.i("checkOutTimer diffTime %d", diffTime);

        // A timer is armed only when time remains and isAvailable() is false; zero or negative
        // time, or an available device, shows the dialog at once.
        if (diffTime > 0 && !device.isAvailable()) {
            scheduleCheckOut(device, diffTime);
        }
        else {
            showTimeOutDialog(device);
        }
    }

    @SuppressLint("CheckResult")
    private void scheduleCheckOut(final CloudDevice device, long diffTime) {
        Observable.timer(diffTime, TimeUnit.SECONDS)
                  .doOnSubscribe(new Consumer<Disposable>()
                  {
                      @Override
                      public void accept(Disposable disposable) throws Exception {
                          addSubscription(disposable);
                      }
                  })
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Consumer<Long>()
                  {
                      @Override
                      public void accept(Long aLong) throws Exception {
                          device.fetchDeviceInfo()
                                .subscribe(new ObserverImpl()
                                {
                                    @Override
                                    public void onNext(Object o) {
                                        checkDeviceExpiry((IDeviceClient.GetDeviceInfo) o);
                                    }

                                    public void checkDeviceExpiry(IDeviceClient.GetDeviceInfo getDeviceInfo) {
                                        // Same seconds arithmetic as checkOutTimer, but it uses
                                        // vipEndTime from the fetched info rather than the cached
                                        // device.
                                        long diffTime =getDeviceInfo.device.vipEndTime - (System.currentTimeMillis() + ThisApplication.getInstance().getTimeOffset()) / 1000;

                                        XLog.i("getDeviceInfo diffTime %d", diffTime);
                                        XLog.i("diffTime %d", diffTime);

                                        // It waits again only when time is left and the type is
                                        // not Normal; a Normal device, or one whose end time has
                                        // passed, gets the dialog.
                                        if (diffTime > 0 && getDeviceInfo.device.deviceType != CloudDeviceType.Normal) {
                                            scheduleCheckOut(device, diffTime);
                                        } else {
                                            showTimeOutDialog(device);
                                        }
                                    }
                                });
                      }
                  });
    }

    /**
     * Logs a statistics event on every call and shows the dialog only if it is not already
     * visible. Renew opens BuyPhoneActivity with the renew operation type and leaves this activity
     * open. Exit sets RESULT_OK and finishes.
     */
    private void showTimeOutDialog(final CloudDevice device) {
        StatisticsManager.getInstance().onEvent("PLAY_SHOW_TIME_OUT");
        if (timeOutDialog == null) {
            timeOutDialog = new SimpleConfirmDialog.Builder(this).setIconRes(R.drawable.ic_tip_with_black_bg)
                                                                 .setTitle(getString(R.string.device_outtime_tip))
                                                                 .setNegativeText("退出")
                                                                 .setPositiveText("续费")
                                                                 .setListener(new SimpleConfirmDialog.OnclickListener()
                                                                 {
                                                                     @Override
                                                                     public void onPositiveClick(View view) {
                                                                         StatisticsManager.getInstance()
                                                                                          .onEvent("PLAY_SHOW_TIME_OUT_BUY");
                                                                         BuyPhoneActivity.start(PlayActivity.this,
                                                                                 device.getDeviceId(),
                                                                                 OpeType.OpeType_RenewDevice.type);
                                                                     }

                                                                     @Override
                                                                     public void onNegativeClick(View view) {
                                                                         StatisticsManager.getInstance()
                                                                                          .onEvent("PLAY_SHOW_TIME_OUT_CANCEL");
                                                                         setResult(RESULT_OK);
                                                                         finish();
                                                                     }
                                                                 })
                                                                 .create();

            // With back presses and outside taps unable to dismiss it, the user must choose renew
            // or exit.
            timeOutDialog.setCancelable(false);
        }

        if (!timeOutDialog.isShowing()) {
            timeOutDialog.show();
        }
    }

    @Override
    protected void onPlaybackStarted() {
        super.onPlaybackStarted();
    }

    /**
     * Adds the panel to the bottom of rootView with the margins from the dimension resources. Its
     * back, home and menu buttons go to the matching send* calls, and close calls finish(). Once
     * the panel exists, later calls return at once.
     */
    private void initFloatPanel() {
        if (floatPanel != null) {
            return;
        }
        floatPanel = new PlayFloatPanel(getApplicationContext());
        int margin        =
                getResources().getDimensionPixelSize(R.dimen
                        .oem_play_float_panel_horizontal_margin);
        int bottom_margin =
                getResources().getDimensionPixelSize(R.dimen.oem_play_float_panel_margin_bottom);
        RelativeLayout.LayoutParams
                params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.bottomMargin = bottom_margin;
        if (rootView != null) {
            rootView.addView(floatPanel, params);
        }

        floatPanel.findViewById(R.id.sys_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().onEvent("PLAY_FLOAT_BUTTON_SYS_BACK_CLICK");
                PlayActivity.this.sendBackKey();
            }
        });
        floatPanel.findViewById(R.id.sys_home).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().onEvent("PLAY_FLOAT_BUTTON_SYS_HOME_CLICK");
                PlayActivity.this.sendHomeKey();
            }
        });
        floatPanel.findViewById(R.id.sys_menu).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().onEvent("PLAY_FLOAT_BUTTON_SYS_MENU");
                PlayActivity.this.sendMenuKey();
            }
        });
        floatPanel.findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().onEvent("PLAY_FLOAT_BUTTON_CLOSE_CLICK");
                PlayActivity.this.finish();
            }
        });
    }

    /**
     * Clears rootView, then centres the stream view at portrait size: full screen width, with
     * height at 1280/720 of it (e.g. width 1080 gives 1920). initFloatButton then puts the button
     * back above the video.
     */
    @Override
    protected boolean onStreamInit2(String tag, View videoView) {
        rootView.removeAllViews();
        // The tag lets adjustScreenOrientation find this view again.
        videoView.setTag(PLAY_VIEW_TAG);
        int width = ScreenUtils.getScreenWidth();
        int
                height =
                (int) (ScreenUtils.getScreenWidth() / 720.0 * 1280.0);
        RelativeLayout.LayoutParams
                params =
                new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(videoView, params);

        initFloatButton();

        return true;
    }

    @Override
    protected void adjustScreenOrientation(int width, int height) {
        // The base class runs first; resizing is skipped if no child carries PLAY_VIEW_TAG.
        super.adjustScreenOrientation(width, height);

        View videoView = rootView.findViewWithTag(PLAY_VIEW_TAG);
        if (videoView != null) {
            RelativeLayout.LayoutParams params;
            // Wider-than-tall video applies the 1280:720 ratio to the screen height to get the width, e.g. 1080
            // gives 1920. Otherwise the screen width is used.
            if (width > height) {
                int itemHeight = ScreenUtils.getScreenHeight();
                int
                        itemWidth =
                        (int) (ScreenUtils.getScreenHeight() / 720.0 * 1280.0);
                params = new RelativeLayout.LayoutParams(itemWidth,itemHeight);
            }
            else {
                int itemWidth = ScreenUtils.getScreenWidth();
                int
                        itemHeight =
                        (int) (ScreenUtils.getScreenWidth() / 720.0 * 1280.0);
                params = new RelativeLayout.LayoutParams(itemWidth,itemHeight);
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(params);
        }
    }

    private void showFloatPanel() {
        // Builds the panel on first use, so showing always has a view to act on.
        initFloatPanel();

        floatPanel.setVisibility(View.VISIBLE);
    }

    private void hideFloatPanel() {
        if (floatPanel != null) {
            floatPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Removes any earlier button first, because both onStreamInit2 and onStreamStartedHook call
     * this and only one button should remain. The button sits at the left edge, 250 px from the
     * top, and opens the float panel on click.
     */
    private void initFloatButton() {
        if (floatButton != null) {
            rootView.removeView(floatButton);
            floatButton = null;
        }

        floatButton = new FloatButton(getApplicationContext());
        int
                float_button_size =
                getResources().getDimensionPixelSize(R.dimen.oem_play_float_button_size);
        RelativeLayout.LayoutParams
                params =
                new RelativeLayout.LayoutParams(float_button_size,
                        float_button_size);
        params.leftMargin = 0;
        params.topMargin = 250;
        if (rootView != null) {
            rootView.addView(floatButton, params);
        }

        floatButton.setClickable(true);
        floatButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().onEvent("PLAY_FLOAT_BUTTON_CIRCLE_CLICK");
                showFloatPanel();
            }
        });
    }

    @Override
    protected void onStartFailed(QCResult err) {
        super.onStartFailed(err);
        
        XLog.e("open player fail.  device:%s  err:%s", deviceId, err.toString());
        
        if (err.getErrorCode() == QCCode.SessionNotFound) {
            final CloudDevice
                    device =
                    XPhoneManager.getInstance().getDeviceMgr().getDeviceById(deviceId);
            if (device == null) {
                XLog.e("open player fail. get device fail. " + deviceId);
                ToastUtils.showShort("打开失败,设备异常");
                finish();
            }
            else {
                device.start().subscribe(new ObserverImpl(this)
                {
                    @Override
                    public void onNext(Object o) {
                        handleResult((Result) o);
                    }

                    public void handleResult(Result res) {
                        if (res.isSuccess()) {
                            sessionId = device.getSessionId();
                            attachStream();
                        }
                        else {
                            XLog.e("open player fail. start fail.  device:%s  err:%s", deviceId, res.toString());
                            ToastUtils.showShort("启动失败");
                            finish();
                        }
                    }
                });
            }
        }
        else {
            XLog.e("open player fail. get device fail. " + deviceId);
            ToastUtils.showShort("打开失败");
            finish();
        }
    }

    @Override
    protected void onStreamStartedHook() {
        super.onStreamStartedHook();

        initFloatButton();
    }

    @Override
    protected void onStreamPrepared() {
        // Adds the loading panel once and starts its animation; onStreamStarted hides it later.
        super.onStreamPrepared();

        initLoadingPanel();
        loadingPanel.startLoadingAnimation();
    }

    @Override
    protected void onVideoInterrupt2(String errMsg) {
        super.onVideoInterrupt2(errMsg);
        ToastUtils.showShort("云手机已中断，请稍后重试");
        finish();
    }

    /**
     * A square panel centred in rootView. On a 4G connection its text warns about high data
     * charges instead of the plain opening message.
     */
    private void initLoadingPanel() {
        if (loadingPanel != null) {
            return;
        }
        loadingPanel = new PlayLoadingPanel(this);
        int
                loading_panel_size =
                getResources().getDimensionPixelSize(R.dimen.play_loading_panel_size);
        RelativeLayout.LayoutParams
                params =
                new RelativeLayout.LayoutParams(loading_panel_size,
                        loading_panel_size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        
        String content =
                NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_4G?
                "当前处于4G环境，打开云端设备将产生较高流量费用。" : "正在打开云端设备...";
        
        loadingPanel.setLoadingText(content);
        if (rootView != null) {
            rootView.addView(loadingPanel, params);
        }
    }

    /**
     * With the 1800 ms threshold, a touch at t and a tick at t+2000 show the button. lastTouchTime
     * is not reset here, so every later tick calls showFloatButton, which returns early once the
     * button is visible.
     */
    @Override
    protected void onTimerTick(long compareTime) {
        // 触摸后一段时间无操作则重新显示悬浮按钮
        if (lastTouchTime > 0 && System.currentTimeMillis() - lastTouchTime > 1800L) {
            showFloatButton();
        }
    }

    /**
     * Cancels any fade-out, returns if the button is already visible, and otherwise makes it
     * visible with a fade-in. The fade-in field is cleared when the animation ends, so the next
     * time the button is hidden a new fade-in is built.
     */
    protected void showFloatButton() {
        if (floatButton == null) {
            return;
        }

        if (fadeOutAnimation != null) {
            fadeOutAnimation.cancel();
            fadeOutAnimation = null;
        }

        if (floatButton.getVisibility() == View.VISIBLE) {
            return;
        }

        if (fadeInAnimation == null) {
            fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setDuration(FLOAT_BUTTON_FADE_DURATION);
            fadeInAnimation.setFillAfter(false);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fadeInAnimation = null;
                }
            });
            floatButton.setVisibility(View.VISIBLE);
            floatButton.startAnimation(fadeInAnimation);
        }
    }

    @Override
    protected void onStreamStarted() {
        // Hides the loading panel only if onStreamPrepared created one.
        super.onStreamStarted();

        if (loadingPanel != null) {
            loadingPanel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onVideoTouch2(MotionEvent motionEvent) {
        lastTouchTime = System.currentTimeMillis();

        hideFloatPanel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showFloatButton();
            showFloatPanel();

            XLog.d("on key down: back");
            
            super.sendBackKey();
            
            if (backPressDetector.record()) {
                return super.onKeyDown(keyCode, event);
            }

            ToastUtils.showShort(String.format("再点击%d次断开云手机",
                    backPressDetector.remaining() - backPressTimes.size()));
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_HOME) {
            super.sendHomeKey();
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            super.sendMenuKey();
        }

        return super.onKeyDown(keyCode, event);
    }
}
