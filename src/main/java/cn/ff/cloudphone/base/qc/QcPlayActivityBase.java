/*
 * Streams a remote device's app through the QC SDK player and adapts the activity to it. The
 * static launchers put a mode, a device id and either a package or a session into a PlayActivity
 * Intent. startPlayback reads those extras back and then builds a player that either starts a new
 * stream or attaches to an existing session. SDK callbacks reach the overridable hooks through
 * XQcPlayerEventHandler, and onStreamReady marks the stream usable and starts a one-second timer.
 * onStop always ends playback, either by closing the player or by only detaching from it.
 */
package cn.ff.cloudphone.base.qc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.core.SettingManager;
import cn.ff.cloudphone.product.oem.play.PlayActivity;

import com.blankj.utilcode.util.ScreenUtils;
import com.elvishew.xlog.XLog;
import com.garretix.sdk.QCManager;
import com.garretix.sdk.QCPlayer;
import com.garretix.sdk.QCPlayerCloseCallback;
import com.garretix.sdk.QCPlayerEvent;
import com.garretix.sdk.datadef.QCConnectionType;
import com.garretix.sdk.datadef.QCQuality;
import com.garretix.sdk.datadef.QCResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class QcPlayActivityBase extends BaseActivity {
    private static final String TAG = "QcPlayActivityBase";

    protected boolean useQcp = false;
    /**
     * Read once, when the activity is created, and passed to the builder only by startStream;
     * attachStream does not set a quality.
     */
    protected QCQuality quality = SettingManager.getInstance().getDefinition();
    protected QCPlayer player;
    /**
     * This is an inner class, so its callbacks reach this activity's overridable hooks.
     */
    protected QCPlayerEvent playerEvent = new XQcPlayerEventHandler();
    /**
     * Set to true whenever adjustScreenOrientation forces a rotation.
     */
    private boolean screenRotated = false;

    protected String startMode = "";
    protected String packName = "";
    protected String appName = "";
    protected String hostName = "";
    protected String deviceId = "";
    protected String sessionId = "";

    /**
     * Set to true only in onStreamStarted; together with a non-null player it gates the
     * key-sending methods.
     */
    protected boolean streamReady = false;
    protected int retryCount = 0;
    /**
     * When false, closePlayer detaches from the session instead of closing it.
     */
    protected boolean closeOnStop = true;
    protected long startTimeMillis = 0;

    /**
     * Key for the timer subscription; stopTimer passes the same key to removeSubscription.
     */
    private final static String TIMER_TAG = "qc_play_timer";

    /**
     * Values carried by the EXTRA_START_MODE extra; startPlayback acts only on the start and
     * attach values.
     */
    static final String MODE_START = "start";
    static final String MODE_ATTACH = "attach";
    static final String MODE_CLOSE = "close";
    static final String MODE_DETACH = "detach";
    static final String EXTRA_START_MODE = "StartMode";
    static final String EXTRA_DEVICE_ID = "DeviceId";
    static final String EXTRA_PACK_NAME = "PackName";
    static final String EXTRA_SESSION = "Session";
    static final String EXTRA_HOST_NAME = "HostName";
    static final String EXTRA_APP_NAME = "AppName";
    static final String EXTRA_END_OPE = "EndOpe";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onAppStatusReady() {
    }

    /**
     * An unknown mode returns before afterStart, so onStreamPrepared and onPlaybackStarted run
     * only after a start or attach request.
     */
    protected void startPlayback() {
        readIntentExtras();

        if (isStartMode()) {
            StatisticsManager.getInstance().onEvent("PLAY_START");
            startStream();
        } else if (isAttachMode()) {
            StatisticsManager.getInstance().onEvent("PLAY_ATTACH");
            attachStream();
        } else {
            XLog.e("play activity. unknown start mode:%s", startMode);
            return;
        }

        afterStart();
    }

    public static void startPlayActivity(Activity act, String deviceId, String pkgName, String appName) {

        // Returns without launching if the activity is null or either id is empty; an empty
        // appName is still passed on.
        if (act == null || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(pkgName))
            return;

        Intent intent = new Intent(act, PlayActivity.class);
        intent.putExtra(EXTRA_START_MODE, MODE_START);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        intent.putExtra(EXTRA_PACK_NAME, pkgName);
        intent.putExtra(EXTRA_APP_NAME, appName);
        act.startActivity(intent);
    }

    /**
     * Does no argument checks. Request code 1110 lets the parent recognise this launch in
     * onActivityResult.
     */
    public static void attachPlayActivity(Activity parent, String deviceId, String session) {
        Intent intent = new Intent(parent, PlayActivity.class);
        intent.putExtra(EXTRA_START_MODE, MODE_ATTACH);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        intent.putExtra(EXTRA_SESSION, session);
        parent.startActivityForResult(intent, 1110);
    }

    /**
     * Each field is overwritten with its extra, which is null when that extra is absent.
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        startMode = intent.getStringExtra(EXTRA_START_MODE);

        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
        sessionId = intent.getStringExtra(EXTRA_SESSION);
        packName = intent.getStringExtra(EXTRA_PACK_NAME);
        appName = intent.getStringExtra(EXTRA_APP_NAME);
    }

    public boolean isStartMode() {
        // startMode is the receiver, so readIntentExtras must have set it before this is called.
        return startMode.equals(MODE_START);
    }

    public boolean isAttachMode() {
        return startMode.equals(MODE_ATTACH);
    }

    public boolean isDetachOnly() {
        return !closeOnStop;
    }

    public boolean isPlayerReady() {
        if (player == null)
            return false;

        return streamReady;
    }

    /**
     * Returns false without sending until the stream is ready; otherwise it hands the keycode to
     * the player and returns true.
     */
    public boolean sendMenuKey() {
        if (!isPlayerReady()) return false;

        player.sendKeyEvent(KeyEvent.KEYCODE_MENU);
        return true;
    }

    public boolean sendHomeKey() {
        if (!isPlayerReady()) return false;

        player.sendKeyEvent(KeyEvent.KEYCODE_HOME);
        return true;
    }

    public boolean sendBackKey() {
        if (!isPlayerReady()) return false;

        player.sendKeyEvent(KeyEvent.KEYCODE_BACK);
        return true;
    }

    protected void startStream() {
        XLog.i("qc-play. play.  device:%s   pack:%s", deviceId, packName);
        // The connection type is QCP when useQcp is set and TCP otherwise; playerEvent receives
        // every callback for this player.
        player = QCManager.get().getDefaultApp().newPlayerBulder()
                .packName(packName).deviceId(deviceId)
                .quality(quality).connectionType(useQcp ? QCConnectionType.QCP : QCConnectionType.TCP)
                .build(this);
        player.start(playerEvent);
    }

    protected void attachStream() {
        XLog.i("qc-play.  attch.  device:%s   session:%s", deviceId, sessionId);
        // Only the device and session ids identify the stream to attach to.
        player = QCManager.get().getDefaultApp().newPlayerBulder()
                .deviceId(deviceId).sessionId(sessionId).build(this);
        player.attach(playerEvent);
    }

    protected void closePlayer() {
        XLog.d("qc-play  close");

        // finish is skipped once the activity is destroyed, and any exception it throws is
        // swallowed so the player below still gets released.
        try {
            if (!super.isDestroyed())
                finish();
        } catch (Exception ex) {
        }
        QCPlayerCloseCallback callback = new QCPlayerCloseCallback() {
            @Override
            public void onCloseComplete(QCResult qcResult) {

            }
        };

        // With no player there is nothing to release. The callback ignores the close result.
        if (player == null)
            return;

        if (isDetachOnly()) {
            player.detach(0, callback);
        } else {
            player.close(callback);
        }
    }

    @Override
    protected void onStop() {
        // Runs on every stop, so sending the activity to the background ends or detaches the
        // stream.
        super.onStop();
        closePlayer();
    }

    protected void onVideoTouch2(MotionEvent event) {
    }

    /**
     * This default return value goes straight back to the SDK's onStreamInit; subclasses override
     * it.
     */
    protected boolean onStreamInit2(String packName, View container) {
        return false;
    }

    protected void onVideoInterrupt2(String reason) {
        StatisticsManager.getInstance().onEvent("PLAY_CALLBACK_INTERRUPT");
    }

    /**
     * Recorded at stream-ready time.
     */
    protected void onStreamStarted() {
        StatisticsManager.getInstance().onEvent("PLAY_START_SUCCESS");
        startTimeMillis = System.currentTimeMillis();
        // The flag is set before the hook runs, so the hook already sees isPlayerReady as true;
        // the timer starts last.
        streamReady = true;
        onStreamStartedHook();
        startTimer();
    }

    protected void onStreamStartedHook() {

    }

    protected void onStartFailed(QCResult qcResult) {
        StatisticsManager.getInstance().onEvent("PLAY_CALLBACK_START_FAIL");
    }

    /**
     * Called synchronously right after the start or attach request, not when the stream is ready.
     */
    protected void afterStart() {
        onStreamPrepared();
        onPlaybackStarted();
    }

    protected void onStreamPrepared() {
    }

    protected void onPlaybackStarted() {

    }

    // Rotates the screen so its orientation matches the video's aspect.
    protected void adjustScreenOrientation(int videoWidth, int videoHeight) {

        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        XLog.i("check screen. video:(%d/%d)  screen:(%d/%d)",
                videoWidth, videoHeight, screenWidth, screenHeight);

        // Rotates only on a mismatch. For example, a 1280x720 video on a 1080x2340 screen goes to
        // landscape, while a 720x1280 video on a 2340x1080 screen goes to portrait. A square video
        // counts as portrait.
        if (videoWidth > videoHeight) {
            if (screenWidth < screenHeight) {
                ScreenUtils.setLandscape((Activity) this);
                screenRotated = true;
                XLog.d("check screen. set landscape");
            }
        } else if (screenWidth > screenHeight) {
            ScreenUtils.setPortrait((Activity) this);
            screenRotated = true;
            XLog.d("check screen. set portrait");
        }
    }

    protected void onTimerTick(long sec) {
    }

    protected void startTimer() {
        // Emits 0, 1, 2 and so on on the main thread, starting one second after subscribing, so
        // the first onTimerTick gets 0.
        Observable.interval(1, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new ObserverImpl<Object>(this, TIMER_TAG) {
                    @Override
                    public void onNext(Object o) {
                        tick((Long) o);
                    }

                    public void tick(Long num) {
                        onTimerTick(num);
                    }
                });
    }

    protected void stopTimer() {
        removeSubscription(TIMER_TAG);
    }

    /**
     * Maps each SDK player callback to a statistics event, to an overridable hook, or to nothing.
     */
    protected class XQcPlayerEventHandler implements QCPlayerEvent {

        @Override
        public boolean onStreamInit(String packName, View container) {
            XLog.d("play on stream init");
            return onStreamInit2(packName, container);
        }

        @Override
        public void onStreamReady() {
            XLog.d("play on stream ready");
            onStreamStarted();
        }

        @Override
        public void onError(QCResult qcResult) {
            onStartFailed(qcResult);
        }

        @Override
        public void onConnectError(QCResult qcResult) {
            StatisticsManager.getInstance().onEvent("PLAY_CALLBACK_CONNECT_ERROR");
        }

        @Override
        public void onReceiveClientMsg(String s) {
        }

        @Override
        public void onAppCrash() {
            StatisticsManager.getInstance().onEvent("PLAY_CALLBACK_APPCRASH");
        }

        @Override
        public void onVideoTouch(MotionEvent motionEvent) {
            onVideoTouch2(motionEvent);
        }

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
            adjustScreenOrientation(videoWidth, videoHeight);
        }

        @Override
        public void onVideoQualityChanged(boolean b, int i) {

        }

        @Override
        public void onVideoInterrupt(String s) {
            onVideoInterrupt2(s);
        }

        @Override
        public void onStreamTimeOut() {

        }

        /**
         * This is not part of QCPlayerEvent; it sends a touch to the same hook that onVideoTouch
         * uses.
         */
        public void dispatchTouch(MotionEvent event) {
            onVideoTouch2(event);
        }
    }
}
