/*
 * Implements IQcPlayer over the QCInterface SDK object and also serves as its CallbackEvent,
 * turning SDK results into the app's QCPlayerEvent and QCPlayerCloseCallback calls. start, close,
 * detach and attach first log and return false when no app key is set. Otherwise they store the
 * caller's callback in a field and pass the request to QCInterface. start, close and attach
 * register a new OQcPlayerEventAdapter wrapping this, so results come back through a Handler;
 * detach registers this directly. The result callbacks then read playerEvent or closeCallback.
 * Most remaining public methods forward straight to QCInterface.
 */
package cn.ff.cloudphone.base.qc;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.StringUtils;
import com.elvishew.xlog.XLog;
import com.garretix.osdk.angoo.CallbackEvent;
import com.garretix.osdk.angoo.QCIDefinition;
import com.garretix.osdk.angoo.QCIErr;
import com.garretix.osdk.angoo.QCInterface;
import com.garretix.osdk.angoo.SendMsgCallback;
import com.garretix.osdk.angoo.SpeedTest;
import com.garretix.osdk.common.DataCenter;
import com.garretix.sdk.QCNetTestItem;
import com.garretix.sdk.QCPlayerCloseCallback;
import com.garretix.sdk.QCPlayerEvent;
import com.garretix.sdk.datadef.QCResult;

import java.util.List;

public class OQcPlayer implements IQcPlayer, CallbackEvent {
    /**
     * Only checked for null or empty by the four session methods, so setAppKey must run before any
     * of them.
     */
    private String appKey;
    private QCInterface qcInterface = QCInterface.getInstance();
    /**
     * Set by start and attach; read by the start, attach, video-size, touch, view, loading and
     * crash callbacks.
     */
    private QCPlayerEvent playerEvent;
    /**
     * Set by close and detach and read by onCloseResult and onDetachResult, so a newer close or
     * detach replaces the callback a still-pending one would report to.
     */
    QCPlayerCloseCallback closeCallback;

    /**
     * Returns this so the key can be set while chaining, e.g.
     * player.setAppKey(key).setDebug(false).
     */
    public OQcPlayer setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public void setDebug(boolean debug) {
        qcInterface.setDebug(debug);
    }

    @Override
    public boolean start(boolean book, String packName, QCIDefinition qci, String pcName, boolean eventCb,
                         boolean ephemeral, String onLinePcName, Activity activity,
                         QCPlayerEvent QCPlayerEvent) {
        if (StringUtils.isEmpty(appKey)) {
            XLog.e("qc-player error. app key is empty");
            return false;
        }
        playerEvent = QCPlayerEvent;
        // The adapter is created here, so SDK callbacks for this start are reposted to this
        // calling thread's Looper. The third argument is passed as null.
        qcInterface.startApp(book, packName, null, qci, pcName, eventCb,
                ephemeral, onLinePcName, activity, new OQcPlayerEventAdapter(this));
        // true only means the request was handed over; the stream's success or failure arrives
        // later in onStartAppResult.
        return true;
    }

    @Override
    public boolean close(String pcName, String session, String time,
                         QCPlayerCloseCallback QCPlayerCloseCallback) {
        if (StringUtils.isEmpty(appKey)) {
            XLog.e("qc-player close fail. app key is empty");
            return false;
        }
        closeCallback = QCPlayerCloseCallback;
        qcInterface.closeApp(pcName, session, time, new OQcPlayerEventAdapter(this));
        return true;
    }

    @Override
    public boolean detach(long session, QCPlayerCloseCallback QCPlayerCloseCallback) {
        if (StringUtils.isEmpty(appKey)) {
            XLog.e("qc-player detach fail. app key is empty");
            return false;
        }
        closeCallback = QCPlayerCloseCallback;
        // Unlike start, close and attach, detach registers this without an adapter, so
        // onDetachResult is not reposted through a Handler.
        qcInterface.detachApp(session, this);
        return true;
    }

    @Override
    public boolean attach(String pcName, String session, QCIDefinition qci, String ipName, boolean attachCb, Activity activity, QCPlayerEvent QCPlayerEvent1) {
        if (StringUtils.isEmpty(appKey)) {
            XLog.e("qc-player attach fail. app key is empty");
            return false;
        }
        playerEvent = QCPlayerEvent1;
        qcInterface.attachApp(pcName, session, qci, ipName, attachCb, activity, new OQcPlayerEventAdapter(this));
        return true;
    }

    public void startSpeedTest(SpeedTest speedTest, Activity activity) {
        qcInterface.speedTest(speedTest, activity);
    }

    public void setSpeedTestInfo(String p1, int p2, String p3) {
        qcInterface.setSpeedTestInfo(p1, p2, p3);
    }

    public void stopSpeedTest() {
        qcInterface.stop_speedTest();
    }

    @Override
    public boolean setVideoQuality(QCIDefinition def) {
        return qcInterface.setVideoQuality(def);
    }

    @Override
    public void sendAppMessage(String pack, String msg, int ime, SendMsgCallback sendMsgCallback) {
        qcInterface.sendClientMsg(pack, msg, ime, sendMsgCallback);
    }

    @Override
    public boolean sendBackKey() {
        XLog.d("send back key");
        return qcInterface.sendBackKey();
    }

    @Override
    public boolean sendHomeKey() {
        XLog.d("send home key");
        return qcInterface.sendHomeKey();
    }

    @Override
    public boolean sendMenuKey() {
        XLog.d("send menu key");
        // Menu is a client message to "procmanager" with an empty body and 12 as the ime argument.
        // The response status is ignored, and true is returned whatever it is.
        qcInterface.sendClientMsg("procmanager", "", 12, new SendMsgCallback() {
            @Override
            public void onResponse(int statuscode) {
            }
        });
        return true;
    }

    public void release() {
        qcInterface.uninit();
    }

    public long getDataCenterValue() {
        return DataCenter.a().y();
    }

    public void resetUdtData() {
        qcInterface.reSetUDTData();
    }

    @Override
    public List<QCNetTestItem> getNetworkTestItems2() {
        return qcInterface.getNetworkTestItems();
    }

    public void resetUdtDataForSpeedTest() {
        qcInterface.reSetUDTDataForTestSpeed();
    }

    public double getReceiveRate() {
        return qcInterface.getReceiveRate();
    }

    public int getPktLossForSpeedTest() {
        return qcInterface.getPktLosForTestSpeed();
    }

    public long getPktRecvForSpeedTest() {
        return qcInterface.getPktRecvForTestSpeed();
    }

    public double getRttForSpeedTest() {
        return qcInterface.getRttForTestSpeed();
    }

    public double getRateForSpeedTest() {
        return qcInterface.getRateForTestSpeed();
    }

    public void storeVideo(Context ctx, boolean isL, int s) {
        qcInterface.storeVideo(ctx, isL, s);
    }

    @Override
    public void onStartAppResult(QCIErr code, String msg, int time) {
        // Only QCIErr_START_APP_SUCCESS becomes onStreamInit, with an empty string and null. Any
        // other code becomes onError, carrying a QCResult built from the code, message and time.
        if (code == QCIErr.QCIErr_START_APP_SUCCESS) {
            playerEvent.onStreamInit("", null);
        } else {
            playerEvent.onError(QCResult.fromQCIErr(code, msg, time));
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        playerEvent.onVideoSizeChanged(width, height);
    }

    @Override
    public void sendClientMsg(Object obj) {

    }

    @Override
    public void onVideoTouchEvent(MotionEvent event) {
        playerEvent.onVideoTouch(event);
    }

    @Override
    public void getView(View mView) {
        // The SDK handing over its view is reported as onStreamReady; the View itself is not
        // passed on.
        playerEvent.onStreamReady();
    }

    @Override
    public void onRunningStatus(String msg) {

    }

    @Override
    public void getVideoDelay(long num) {

    }

    @Override
    public void getAudioDelay(long num) {

    }

    @Override
    public void onCloseResult(QCIErr code, String msg, int total) {
        closeCallback.onCloseComplete(QCResult.fromQCIErr(code, msg, total));
    }

    @Override
    public void onAttachResult(QCIErr code, String msg, int total) {
        // Attach success is recognised by QCIErr_RESUME_SUCCESS rather than the start success
        // code, and is reported the same way as a successful start.
        if (code == QCIErr.QCIErr_RESUME_SUCCESS) {
            playerEvent.onStreamInit("", null);
        } else {
            playerEvent.onError(QCResult.fromQCIErr(code, msg, total));
        }
    }

    @Override
    public void onDetachResult(QCIErr code, String msg, int total) {
        // Detach completion goes through the same close callback and QCResult conversion as a
        // close.
        closeCallback.onCloseComplete(QCResult.fromQCIErr(code, msg, total));
    }

    @Override
    public void loading(RelativeLayout mLayout) {
        playerEvent.loading(mLayout);
    }

    @Override
    public void onDisconnect(QCIErr code) {

    }

    @Override
    public void onCrash() {
        playerEvent.onAppCrash();
    }

    @Override
    public void onQIKeyClick(View mView) {

    }
}
