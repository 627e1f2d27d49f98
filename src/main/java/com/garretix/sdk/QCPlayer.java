/*
 * Runs one remote streaming session inside an Activity: attach or start asks the server for a
 * session, and the reply's address lists pick a stream agent and a control endpoint. The agent's
 * packets feed a QCStreamView, while touches and keys go out through a QCController.
 * attachActivity must be called before attach or start, because the view is created in that
 * Activity. mVideoBeginTime is shared state: it stays 0 until the first video packet arrives, the
 * stream timeout checks it, and stop resets it. Listener callbacks that change state are posted to
 * the handler of the thread that built the player.
 */
package com.garretix.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.StringUtils;
import com.elvishew.xlog.XLog;
import com.garretix.sdk.common.Asserter;
import com.garretix.sdk.common.BaseResp;
import com.garretix.sdk.common.DeviceInfoUtils;
import com.garretix.sdk.common.MyLog;
import com.garretix.sdk.common.QCCommon;
import com.garretix.sdk.datadef.QCCode;
import com.garretix.sdk.datadef.QCConnectionType;
import com.garretix.sdk.datadef.QCQuality;
import com.garretix.sdk.datadef.QCResult;
import com.garretix.sdk.network.base.QCRequesterCallback;
import com.garretix.sdk.network.requester.AttachRequester;
import com.garretix.sdk.network.requester.AttachResp;
import com.garretix.sdk.network.requester.CloseRequester;
import com.garretix.sdk.network.requester.ConnectRespBase;
import com.garretix.sdk.network.requester.DetachRequester;
import com.garretix.sdk.network.requester.StartRequester;
import com.garretix.sdk.network.requester.StartResp;
import com.garretix.sdk.player.QCController;
import com.garretix.sdk.player.QCControllerEvent;
import com.garretix.sdk.player.QCPAgent;
import com.garretix.sdk.player.QCPAgentEvent;
import com.garretix.sdk.player.QCStreamView;
import com.garretix.sdk.player.QCStreamViewEvent;
import com.garretix.sdk.player.video.QCVideoAnalyser;

import java.util.List;
import java.util.Random;

/**
 * Acts as the surface callback and touch listener of its own stream view, and as the event sink of
 * the agent, controller and view, so each of those objects calls back into this one instance.
 */
public class QCPlayer implements SurfaceHolder.Callback,
        View.OnTouchListener, QCControllerEvent, QCPAgentEvent, QCStreamViewEvent {

    final static String TAG = "qcsdk";

    private Activity mActivity;

    private QCApp mApp = null;
    /**
     * Becomes true on the first video packet and false again in stop; touches are only forwarded
     * while it is true.
     */
    private boolean mCanSendControl = false;
    private QCController mController = null;
    private QCStreamView mStreamView = null;
    /**
     * Set once, when the first packet of a session arrives and no stream view exists yet.
     */
    private boolean mStreamViewInitializing = false;
    /**
     * Bound to the looper of the thread that constructs the player; every posted listener callback
     * and the stream timeout run there.
     */
    private Handler mMainHandler = new Handler(Looper.myLooper());
    private QCPlayerEvent mListener = null;
    private QCPlayerBuilder mBuilder;
    private QCPAgent mQCPAgent = null;
    /**
     * The pending timeout runnable, kept so that stop can remove it from the handler.
     */
    private Runnable mStreamTimeoutTask = null;
    private QCMetaDataListener mMetaDataListener;
    private QCNetStatusEvent mNetStatusEventListener;

    /**
     * Wall-clock milliseconds of the first video packet, or 0 if none has arrived yet; the timeout
     * task and onData both test it against 0.
     */
    private long mVideoBeginTime = 0;
    /**
     * Same as the video timestamp, for audio packets; set only on the first audio packet.
     */
    private long mAudioBeginTime = 0;
    private long mStartTime;
    private long mCountStartTime;
    private int mCount;
    private long mSize;
    private long mTotalDelay;

    public long getVidoeBeginTime(){
        return mVideoBeginTime;
    }

    public long getAudioBeginTime(){
        return mAudioBeginTime;
    }

    /**
     * Control needs both the builder's sendControl flag and a started video stream, so touches
     * made before the first frame are dropped.
     */
    private boolean canSendControl() {
        if (!mBuilder.sendControl)
            return false;
        return mCanSendControl;
    }

    /**
     * Replaces any running agent with a new one for the given host and port. When streamTimeout is
     * positive, it also arms a check that many seconds later: for example, 10 is posted as 10000
     * ms.
     */
    private void connectAgent(final String host, final int port, QCConnectionType connectionType) {
        if (mQCPAgent != null) {
            mQCPAgent.stop();
            mQCPAgent = null;
        }

        mQCPAgent = new QCPAgent();
        mQCPAgent.host(host)
                .port(port)
                .sessionID(mBuilder.sessionId)
                .connectionType(connectionType)
                .listener(this)
                .start();

        if (mBuilder.streamTimeout > 0) {
            mStreamTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    // The timeout acts only if no video packet has set mVideoBeginTime by then. A
                    // stream that already produced video is left alone.
                    if (mVideoBeginTime == 0) {
                        XLog.i("stream timeout.  device:%s  session:%s  %s:%d",
                                mBuilder.deviceId, mBuilder.sessionId, host, port);
                        if (mListener != null) {
                            mListener.onError(new QCResult(QCCode.StreamTimeout, "视频流超时"));
                        }

                        // Tears down the whole session after reporting StreamTimeout, so the
                        // listener sees the error before the view and connections go away.
                        stop();
                    }
                }
            };
            mMainHandler.postDelayed(mStreamTimeoutTask, mBuilder.streamTimeout * 1000);
        }
    }

    private void disconnectAgent() {
        if (mQCPAgent != null) {
            mQCPAgent.stop();
            mQCPAgent = null;
        }
    }

    /**
     * Package-private: the player is built from a QCApp and a QCPlayerBuilder, and gets its
     * Activity later through attachActivity.
     */
    QCPlayer(QCApp app, QCPlayerBuilder builder) {
        mApp = app;
        mBuilder = builder;
    }

    /**
     * Returns "" for a null or empty list, so callers test the result with isEmpty instead of
     * null. Otherwise it picks an entry uniformly: with 3 entries the index is 0, 1 or 2. Entries
     * are expected to be "host:port".
     */
    private String getRandomIpAndPort(List<String> addrs) {
        if (addrs == null || addrs.size() <= 0)
            return "";
        Random random = new Random();
        int index = random.nextInt(addrs.size());
        return addrs.get(index);
    }

    /**
     * Closes any earlier controller first, so at most one exists. When the builder's
     * connectControl is false it stays null, and every send method and onTouch then do nothing.
     */
    private void initController(String agentIp, int agentPort) {
        if (mController != null) {
            mController.close();
            mController = null;
        }

        if (!mBuilder.connectControl) {
            // 不连接控制器
            XLog.e("connectController is false. skip init controller");
            return;
        }

        XLog.d("init controller");
        mController = new QCController();
        mController.setServerHost(agentIp)
                .setClientType(agentPort)
                .setUserId(mBuilder.deviceId)
                .setSessionId(mBuilder.sessionId)
                .setEventListener(this)
                .connect();
    }

    /**
     * Replaces any earlier view. It registers this player as the view's touch listener and surface
     * callback, so the surface lifecycle below starts and pauses playback.
     */
    private void initStreamView() {
        XLog.i("init stream view");
        if (mStreamView != null) {
            mStreamView.stop();
            mStreamView = null;
        }
        mStreamView = new QCStreamView(this.mActivity);
        mStreamView.setDeviceId(mBuilder.deviceId)
                .setSessionId(mBuilder.sessionId)
                .setMuted(mBuilder.mute)
                .setListener(this);
        mStreamView.setOnTouchListener(this);
        mStreamView.getHolder().addCallback(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // If the listener's onStreamInit returns true, the listener places the view itself;
        // otherwise the view is added to the Activity content filling both dimensions.
        if (mListener != null && mListener.onStreamInit(mBuilder.sessionId, mStreamView)) {
            // 由监听者自行放置视图
        } else {
            mActivity.addContentView(this.mStreamView, lp);
        }
    }

    /**
     * Fails through the listener if the app is not initialised. The view is created before the
     * attach request, so its surface can be ready while the server replies. On success the reply
     * goes to startPlay.
     */
    public void attach(final QCPlayerEvent listener) {
        if (!mApp.hasInit()) {
            XLog.e("SdkV2 attach fail. sdk not init");
            listener.onError(new QCResult(QCCode.NotInit, "sdk not init"));
            return;
        }

        QCCommon.checkNotNull(mActivity, "Activity must not be null");
        mListener = listener;
        XLog.i("SdkV2 attach.  device:%s    session:%s", mBuilder.deviceId, mBuilder.sessionId);
        initStreamView();
        AttachRequester.attach(this.mBuilder, new QCRequesterCallback<AttachResp>() {
            @Override
            public void onResult(QCResult result, AttachResp resp) {
                if (!result.isSucceed()) {
                    XLog.e("attach fail. device:%s  session:%s  rtn:%s",
                            mBuilder.deviceId, mBuilder.sessionId, result.toString());
                    mListener.onError(result);
                    return;
                }
                startPlay("attach ", resp);
            }
        });
    }

    /**
     * Registers the player with the app and adopts the session id from the server reply, replacing
     * the builder's value. It then connects the stream agent and, when enabled, the controller.
     */
    private void startPlay(String which, ConnectRespBase resp) {
        mApp.addPlayer(this);
        mBuilder.sessionId = resp.sessionId;

        String qcpAddr = getRandomIpAndPort(resp.streamerAddrs);
        String tcpAddr = getRandomIpAndPort(resp.streamerTcpAddrs);
        String streamAddr;  // 实际连接的流地址
        // The preferred type falls back to the other one when its list is empty. Example: type QCP
        // with no streamer addresses but tcp ["host:7000"] connects over TCP to host:7000. Any
        // other type uses the TCP address.
        QCConnectionType type = mBuilder.connectionType;

        if (type == QCConnectionType.QCP) {
            streamAddr = qcpAddr;
            if (StringUtils.isEmpty(qcpAddr)) {
                type = QCConnectionType.TCP;
                streamAddr = tcpAddr;
            }

        } else if (type == QCConnectionType.TCP) {
            streamAddr = tcpAddr;
            if (StringUtils.isEmpty(tcpAddr)) {
                type = QCConnectionType.QCP;
                streamAddr = qcpAddr;
            }
        } else {
            streamAddr = tcpAddr;
        }


        // Without a stream address, neither the agent nor the controller is started and the
        // listener gets StreamAddrError.
        if (StringUtils.isEmpty(streamAddr)) {
            XLog.e("stream addr is empty. tcp:%s  qcp:%s", tcpAddr, qcpAddr);
            if (this.mListener != null) {
                this.mListener.onError(new QCResult(QCCode.StreamAddrError, "agent addr is null"));
            }
            return;
        }

        String agentAddr = getRandomIpAndPort(resp.agentAddrs);
        if (StringUtils.isEmpty(agentAddr)) {
            MyLog.e(TAG, "agentAddr is null");
            this.mListener.onError(new QCResult(QCCode.AgentAddrError, "agent addr is null"));
            return;
        }

        XLog.i("%s succeed. device:%s  session:%s   agentAddr:%s  streamAddr:%s ",
                which, this.mBuilder.deviceId, this.mBuilder.sessionId, agentAddr, streamAddr);

        // Splits "host:port" at ':'; the second piece must parse as an int, or parseInt throws.
        connectAgent(streamAddr.split(":")[0],
                Integer.parseInt(streamAddr.split(":")[1]), type);

        // The controller connects to the agent address, a separate list from the stream address;
        // it is set up after the agent has been started.
        initController(agentAddr.split(":")[0], Integer.parseInt(agentAddr.split(":")[1]));
    }

    /**
     * Runs on the controller's calling thread, unlike the callbacks below that are posted to the
     * handler.
     */
    @Override
    public void onClientMsg(String msg) {
        this.mListener.onReceiveClientMsg(msg);
    }

    @Override
    public void onControllerError(QCCode code, String msg) {
        // 不处理
    }

    @Override
    public void onControllerSuccess() {
        //不处理
    }

    @Override
    public void onAppCrash() {
        this.mListener.onAppCrash();
    }

    /**
     * Posted to the handler so the listener receives the new size on the player's thread.
     */
    @Override
    public void onVideoSizeChanged(final int width,  final int height) {
        if(mListener != null){
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onVideoSizeChanged(width,height);
                }
            });
        }
    }

    /**
     * Dispatches agent packets by flag. 8 is handled as audio, 9 as video and 10 as metadata for
     * the view; other flags are ignored. The field is read once so the null check and the later
     * calls use the same view reference.
     */
    @Override
    public void onData(long pts, long originPts, int flag, byte[] data) {
        QCStreamView streamView = mStreamView;

        if (mAudioBeginTime == 0 && mVideoBeginTime == 0 && mStreamView == null && !mStreamViewInitializing) {
            mStreamViewInitializing = true;
        }

        // Logs the first two bytes of the first audio packet, so that packet must hold at least
        // two bytes.
        if (flag == 8) {
            if (mAudioBeginTime == 0) {
                mAudioBeginTime = System.currentTimeMillis();
                XLog.i("first audio pack received. %d,%d", data[0], data[1]);
            }
            if (streamView != null) {
                streamView.onAudioData(pts, originPts, data);
            }
        } else if (flag == 9) {
            // The first video packet stops the pending timeout from acting, because it now sees a
            // nonzero time. Through onStreamViewSuccess it also enables control and reports
            // onStreamReady.
            if (mVideoBeginTime == 0) {
                XLog.i("first video pack received. %d,%d", data[0], data[1]);
                mVideoBeginTime = System.currentTimeMillis();
                onStreamViewSuccess();
            }

            if (streamView != null) {
                streamView.onVideoData(pts, originPts, data);

                // Frame kind comes from the first two bytes: 23 then 0 is tracked as OTHER, 23
                // then 1 as IFRAME, and anything else as PFRAME, each with the packet length as
                // its size.
                if (data[0] == 23 && data[1] == 0) {
                    QCVideoAnalyser.trackFrame(QCVideoAnalyser.FrameType.FRAMETYPE_OTHER,pts, data.length);
                } else if (data[0] == 23 && data[1] == 1)
                    QCVideoAnalyser.trackFrame(QCVideoAnalyser.FrameType.FRAMETYPE_IFRAME,pts, data.length);
                else
                    QCVideoAnalyser.trackFrame(QCVideoAnalyser.FrameType.FRAMETYPE_PFRAME,pts, data.length);

                // Statistics are read after every tracked video packet and pushed to the net
                // status listener on the packet's thread, once per packet.
                int bitrate = (int) QCVideoAnalyser.getBitrate();
                int delay = (int) QCVideoAnalyser.getAvgDelay();
                int fps = QCVideoAnalyser.getFps();
                if (mNetStatusEventListener != null) {
                    mNetStatusEventListener.onNetStatus(bitrate, delay, fps);
                }
            }

        } else if (flag == 10) {
            if (streamView != null) {
                streamView.onMetaData(pts, originPts, data);
            }
        }
    }

    @Override
    public void onMetaData(String metaData) {
        if (mMetaDataListener != null) {
            mMetaDataListener.onMetaData(metaData);
        }
    }

    @Override
    public void onConnectSuccess() {
        XLog.d("qcp agent onConnectSuccess");
    }

    /**
     * An agent error stops the view's playback, but the agent, controller and timeout stay in
     * place until stop is called.
     */
    @Override
    public void onError(String msg) {
        if (mStreamView != null) {
            mStreamView.stop();
        }
        onStreamViewError(msg);
    }

    /**
     * Posts onVideoInterrupt to the handler; the listener is expected to be set by attach or start
     * before any agent error.
     */
    public void onStreamViewError(String msg) {
        MyLog.i(TAG, "stream view error");
        final String message = msg;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoInterrupt(message);
            }
        });
    }

    public void onStreamViewTimeout() {
    }

    /**
     * Enables touch forwarding immediately and posts onStreamReady to the handler.
     */
    public void onStreamViewSuccess() {
        MyLog.i(TAG, "stream view int succeed");
        this.mCanSendControl = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onStreamReady();
            }
        });

    }

    /**
     * Does nothing when no controller exists, for example when connectControl is false or after
     * stop.
     */
    public void sendClientMsg(String pack, String msg) {
        if (mController == null) {
            XLog.d("send client msg fail. controller is null");
            return;
        }
        XLog.i("send client msg.  device:%s  session:%s  quality:%s", mBuilder.deviceId, mBuilder.sessionId, msg);
        mController.sendClientMsg(mBuilder.sessionId, mBuilder.deviceId, pack, msg, 0);
    }

    /**
     * Sends the quality's toString value as the operation, with "0" as the last argument.
     */
    public void setQuality(QCQuality quality) {
        if (mController == null) {
            XLog.d("set quality fail. controller is null");
            return;
        }
        XLog.i("set quality.  device:%s  session:%s  quality:%s", mBuilder.deviceId, mBuilder.sessionId, quality.toString());
        mController.sendOperation(mBuilder.sessionId, mBuilder.deviceId, quality.toString(), "0");
    }

    /**
     * The key code is forwarded as is. After it is sent, key 82 also sends an empty client message
     * to the "procmanager" package.
     */
    public void sendKeyEvent(int keyCode) {
        if (mController == null) {
            XLog.d("send key event fail. controller is null");
            return;
        }
        XLog.i("send key event. device:%s  session:%s  %d", mBuilder.deviceId,
                mBuilder.sessionId, keyCode);
        mController.sendCommand(mBuilder.sessionId, mBuilder.deviceId, keyCode);

        if (keyCode == 82) {  // 菜单
            sendClientMsg("procmanager", "");
        }
    }

    /**
     * Uses the current stream view's size as the reference area for the event coordinates.
     */
    public void sendMotionEvent(MotionEvent e) {
        sendMotionEvent(mStreamView, e);
    }

    /**
     * Dropped when there is no controller or view, or when control is not allowed yet. The
     * landscape flag compares the Activity screen width with its height, and the event is scaled
     * against the view's width and height.
     */
    private void sendMotionEvent(View v, MotionEvent e) {
        if (mController == null || v == null)
            return;
        boolean fullscreen = DeviceInfoUtils.getScreenWidth(mActivity) > DeviceInfoUtils.getScreenHeight(mActivity);        // 值为true时遥控设备为横屏

        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            if (canSendControl())
                mController.sendTouchEvent(e, v.getWidth(), v.getHeight(),fullscreen);
        } else {
            if (canSendControl())
                mController.sendTouchEvent(e, v.getWidth(), v.getHeight(),fullscreen);
        }
    }

    /**
     * Before anything else it checks that the app is initialised and that the package name and
     * device id are non-empty, reporting the first failure to the listener. The start request's
     * reply then follows the same path as attach.
     */
    public void start(QCPlayerEvent listener) {

        if (!mApp.hasInit()) {
            XLog.e("SdkV2 start fail. sdk not init");
            listener.onError(new QCResult(QCCode.NotInit, "sdk not init"));
            return;
        }

        mListener = listener;

        QCResult result = Asserter.checkNotEmpty("detach session", this.mBuilder.packName);
        if (!result.isSucceed()) {
            listener.onError(result);
            return;
        }

        result = Asserter.checkNotEmpty("detach session", this.mBuilder.deviceId);
        if (!result.isSucceed()) {
            listener.onError(result);
            return;
        }

        XLog.i("SdkV2 start.  device:%s    pack:%s", mBuilder.deviceId, mBuilder.packName);
        initStreamView();
        StartRequester.start(this.mBuilder, new QCRequesterCallback<StartResp>() {
            @Override
            public void onResult(QCResult result, StartResp resp) {
                if (!result.isSucceed()) {
                    XLog.e("start app fail. device:%s   pack:%s,  err:%s", mBuilder.deviceId,
                            mBuilder.packName, result.toString());
                    mListener.onError(result);
                    return;
                }
                startPlay("attach ", resp);

            }
        });
    }

    /**
     * Local playback is torn down first whatever happens next. With no session id the callback
     * gets the check failure and no request is sent; otherwise it gets the server's result. A null
     * callback is allowed.
     */
    public void close(QCPlayerCloseCallback callback) {
        stop();
        QCResult result = Asserter.checkNotEmpty("close session", this.mBuilder.sessionId);
        if (!result.isSucceed()) {
            if (callback != null) {
                callback.onCloseComplete(result);
            }
            return;
        }

        CloseRequester.close(this.mBuilder, new QCRequesterCallback<BaseResp>() {
            @Override
            public void onResult(QCResult result, BaseResp resp) {
                if (result.isSucceed()) {
                    XLog.i("close succeed. device:%s   session:%s",
                            mBuilder.deviceId, mBuilder.sessionId);
                } else {
                    XLog.e("close error. device:%s   session:%s  err:%s",
                            mBuilder.deviceId, mBuilder.sessionId, result.getErrorCodeDesc());
                }

                if (callback != null) {
                    callback.onCloseComplete(result);
                }
            }
        });
    }

    /**
     * Stops locally, then sends the detach request with restore passed through unchanged; the
     * callback, if any, gets the server result.
     */
    public void detach(int restore, QCPlayerCloseCallback callback) {
        stop();
        DetachRequester.detach(this.mBuilder, restore, new QCRequesterCallback<BaseResp>() {
            @Override
            public void onResult(QCResult result, BaseResp resp) {
                if (result.isSucceed()) {
                    XLog.i("detach succeed. device:%s  session:%s",
                            mBuilder.deviceId, mBuilder.sessionId);
                } else {
                    XLog.e("detach fail. device:%s  session:%s  err:%s",
                            mBuilder.deviceId, mBuilder.sessionId, result.toString());
                }
                if (callback != null) {
                    callback.onCloseComplete(result);
                }
            }
        });
    }

    void setNetStatusEventListener(QCNetStatusEvent listener) {
        this.mNetStatusEventListener = listener;
    }

    void setMetaDataListener(QCMetaDataListener listener) {
        this.mMetaDataListener = listener;
    }


    /**
     * Without a controller it returns false so the view handles the touch itself. Otherwise the
     * event is consumed: it goes to the controller, subject to canSendControl, and to the
     * listener's onVideoTouch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (mController == null)
            return false;
        sendMotionEvent(v, e);

        if (mListener != null) {
            mListener.onVideoTouch(e);
        }

        return true;

    }

    /**
     * Must be called before attach or start, which use the Activity to build and show the view; it
     * returns this so calls can be chained.
     */
    QCPlayer attachActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    /**
     * Playback of video and audio starts only once the surface exists.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mStreamView == null)
            return;

        mStreamView.surfaceCreated(holder);
        mStreamView.play();
        mStreamView.playAudio();
        MyLog.d(TAG, "surface created succeed");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mStreamView != null) {
            mStreamView.surfaceChanged(holder, format, width, height);
        }
        MyLog.d(TAG, "surfaceChanged");
    }

    /**
     * Only audio is paused here, and only while the view is playing; the view itself is kept until
     * stop.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MyLog.d(TAG, "surfaceDestroyed");
        if (mStreamView != null && mStreamView.isPlaying()) {
            mStreamView.pauseAudio();
        }
    }

    /**
     * Tears down the view, controller and agent, and cancels the stream timeout. It zeroes both
     * first-packet times so the next session detects its first packets again, disables control and
     * unregisters the player from the app.
     */
    public void stop() {


        if (mStreamView != null) {
            mStreamView.stop();
            mStreamView = null;
        }

        if (mController != null) {
            mController.close();
            mController = null;
        }
        disconnectAgent();
        mMainHandler.removeCallbacks(mStreamTimeoutTask);
        mStreamTimeoutTask = null;
        mVideoBeginTime = 0;
        mAudioBeginTime = 0;
        mCanSendControl = false;
        mApp.removePlayer(this);
    }

}
