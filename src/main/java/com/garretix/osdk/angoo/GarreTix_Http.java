/*
 * Runs a remote-app session over HTTP for an Android activity. A Register object is set up first.
 * A start or attach request then returns a JSON reply with a session id and with stream and agent
 * addresses. From that reply a SurfacePlayer is started for video and a QIAgent_Http control link
 * for touches, sensors, keys and messages, and detach or close requests end the session. One
 * shared object holds the session fields (ids, addresses, player, agent, flags) and DataCenter
 * holds copies read by the control calls. startApp refuses to run until init or initWithContext
 * has registered, while attachApp makes no such check. Results reach the caller through
 * CallbackEvent, often posted to the main-thread handler.
 */
package com.garretix.osdk.angoo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garretix.osdk.common.Common;
import com.garretix.osdk.common.DataCenter;
import com.garretix.osdk.common.DeviceInfo;
import com.garretix.osdk.common.MyLog;
import com.garretix.osdk.common.NetInfoList;
import com.garretix.osdk.common.Network;
import com.garretix.osdk.common.SharedPreferencesUtil;
import com.garretix.sdk.QCNetTestItem;

import java.net.URLEncoder;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * HTTP 方式启动、附着和关闭云应用会话
 */
public class GarreTix_Http {
    /**
     * Filled lazily by getInstance and cleared by release; all callers of getInstance share this
     * one object in between.
     */
    private static GarreTix_Http instance = null;
    private static String logTag = "qcsdk";
    public static boolean debugEnabled = false;

    /**
     * Made anew by createPlayerView on each start or attach; the stats getters without the Live
     * suffix read this player, while the Live variants read register.player.
     */
    private SurfacePlayer player;
    // SDK上下文对象
    private Activity activity;
    // 相当于贴片的RootView
    private RelativeLayout overlayLayout;


    /**
     * Control-link client, built only after a start or attach reply with rtn 0; the control
     * methods return false or do nothing while it is null.
     */
    private QIAgent_Http agent;
    /**
     * Comes from session_id in a successful start reply or from attachApp's argument; the start
     * path clears it on an app crash, and that makes its socketClose handler stop reconnecting.
     */
    private String sessionId = null;
    private String clientId = null;
    private String target;
    private String streamAddr = null;
    private int streamPort;
    /**
     * Tells the player which reply list the stream address came from, and is passed to play
     * unchanged.
     */
    private int streamType = 0; // 1 for streamer_addr, 2 for streamer_tcp_addr
    private Register register;
    private String appKey = "";
    private String quality = "";
    private CallbackEvent callbackEvent;
    /**
     * Distance from the finger to the dragged view's left and top margins at ACTION_DOWN; moves
     * subtract it so the grab point stays under the finger.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * The view passed to onQIKeyClick when a drag ends without moving.
     */
    private RelativeLayout keyView;
    private LayoutInflater layoutInflater;
    /**
     * Set once a move of more than 5 pixels has been applied since the last ACTION_DOWN; on
     * ACTION_UP it chooses between a click and a snap animation.
     */
    private boolean touchMoved = false;

    /**
     * The last start URL and body, stored just before postStart sends them.
     */
    private String startUrl;
    private JSONObject startParams;
    private JSONObject statParams;

    private String startTarget;

    /**
     * Made anew by startInfoTimer; cancelled by closeApp and by a player connection failure.
     */
    private Timer infoTimer;
    private TimerTask infoTimerTask;
    /**
     * False until the second video frame arrives; touch and sensor events are not sent to the
     * agent before then.
     */
    private boolean canSendControl = false;
    /**
     * Set by closeApp and detachApp before they stop the player, so the player's connectedFail can
     * tell a requested stop from a dropped stream; cleared by connectedFail and at each start or
     * attach.
     */
    private boolean closing = false;

    /**
     * Timestamp of the previous video frame and the wall-clock time it arrived; -1 means no frame
     * has been seen yet, so the first frame seeds both values.
     */
    private long lastVideoOffset = -1;
    private long lastVideoTime = -1;
    /**
     * Reset at each start and attach; video frames 1 and 2 and audio frame 1 each trigger a
     * one-time status step.
     */
    private int videoFrameCount = 0;
    private int audioFrameCount = 0;
    /**
     * Handler on the main looper, used to run agent creation, playback start and several listener
     * calls on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private float touchDownX = 0.0F;
    private float touchDownY = 0.0F;
    private long touchDownTime = 0L;
    /**
     * Raw position of the previous overlay move event; while either coordinate is 0 a move is only
     * recorded, not sent.
     */
    private float lastTouchX = 0.0F;
    private float lastTouchY = 0.0F;
    private long lastTouchTime = 0L;
    /**
     * Time the last sensor event was sent; events within 50 ms after it are dropped.
     */
    private long lastSensorTime;

    // single instance
    public static GarreTix_Http getInstance() {
        // Builds the object on the first call; later calls return the same object until release
        // clears the static reference.
        if (instance == null) {
            instance = new GarreTix_Http();
        }
        return instance;
    }

    // release instance
    public void release() {
        // Drops only the static reference: this object's player, agent and timer are left as they
        // are, and the next getInstance builds an object with fresh state.
        instance = null;
    }

    // initialization with success
    public void init(String appKey, String checksum) {
        // Replaces any previous Register and calls markRegistered with the checksum; unlike
        // initWithContext it takes no context or listener and reports nothing.
        this.appKey = appKey;
        register = new Register();
        register.markRegistered(checksum);
    }

    // 初始化 与 startApp调用分离
    public void initWithContext(String appKey, String checksum, Context context, QCIListener listener) {
        // A null key, checksum or context fails at once, and the failure is sent and reported only
        // when a listener was given; otherwise a new Register replaces the old one and the key is
        // stored before registration begins.
        if (appKey == null || checksum == null || context == null) {
            if (listener != null) {
                listener.initResult(QCIErr.QCIErr_INITFAILED, "参数错误", "", null);
                ReportStatus.getInstance().reportHttpInfo(context, appKey, -1010, "params_err", 0);
            }
        } else {
            register = new Register();
            this.appKey = appKey;
            DataCenter.getInstance().setOsVersion(this.appKey);
            register.register(appKey, checksum, context, listener);
        }
    }

    /**
     * Releases the Register but keeps the reference, so the getters below still call into it
     * afterwards.
     */
    public void disconnect() {
        if (register != null) {
            register.release();
        }
    }

    /**
     * Returns register.getDownloadSpeed(), or 0 before any init.
     */
    public double getDelayMs() {
        if (register != null)
            return register.getDownloadSpeed();
        else
            return 0;
    }

    /**
     * Passes this.player to register.setPlayState; this does nothing until both a Register and a
     * player exist.
     */
    public void attachPlayer() {
        if (register != null && player != null) {
            register.setPlayState(player);
        }
    }

    /**
     * Unlike attachPlayer, passes the Register's own player field instead of this.player.
     */
    public void detachPlayer() {
        if (register != null && register.player != null) {
            register.setPlayState(register.player);
        }
    }

    /**
     * Without a Register only the first log line runs and no test starts.
     */
    public void startSpeedTest(SpeedTest speedTest, Activity activity) {
        MyLog.debug(logTag, "开始 speedTest--");
        if (register != null) {
            MyLog.debug(logTag, "开始 speedTest");
            register.startSpeedTest(speedTest, activity);
        }
    }


    /**
     * Each argument overrides one setting only when given: a null host or url, or a port of 0,
     * leaves that setting as it was; the url goes to setPropResolution.
     */
    public void setSpeedTestInfo(String host, int port, String url) {
        MyLog.info(logTag, "手动设置 speedTest信息");
        if (register == null)
            return;
        if (host != null)
            register.setServerIp(host);
        if (port != 0)
            register.setServerPort(port);
        if (url != null)
            register.setPropResolution(url);
    }

    /**
     * Returns the quality name sent to the server and, as a side effect, sets the quality label
     * the info timer reports: High gives "high" and "720p", Standard gives "medium" and "720p",
     * and anything else, null included, gives "low" and "640p".
     */
    private String qualityName(QCIDefinition definition) {
        String name;
        if (definition == QCIDefinition.QCIDefinition_High) {
            name = "high";
            this.quality = "720p";
        } else if (definition == QCIDefinition.QCIDefinition_Standard) {
            name = "medium";
            this.quality = "720p";
        } else {
            name = "low";
            this.quality = "640p";
        }
        return name;
    }

    // startApp调用需要联网操作，异步返回结果，需要添加异步回调接口。
    public void startApp(boolean root, String target, FengWooPlugin plugin, QCIDefinition definition,
                         String clientId, boolean isSupportTcp, boolean restartApp, String addition, final Activity activity, final CallbackEvent callback) {
        // Stored before the registration checks, so even a rejected call changes the target that
        // the success path later records against the session id.
        this.target = target;

        // 校验：未初始化；正在初始化；初始化失败
        if (register == null) {
            if (callback != null) {
                callback.onStartAppResult(QCIErr.QCIErr_INITING, "请先初始化--init_http", 0);
            }
            return;
        } else if (register.isRegistering()) {
            if (callback != null) {
                callback.onStartAppResult(QCIErr.QCIErr_INITING, "正在初始化--init_http", 0);
            }
            return;
        } else if (!register.isRegistered()) {
            if (callback != null) {
                callback.onStartAppResult(QCIErr.QCIErr_INITFAILED, "初始化失败--init_http", 0);
                ReportStatus.getInstance().reportHttpInfo(activity, appKey, -1010, "init_http_fail", 0);
            }
            return;
        }

        // Records the last action as a start under "action"; attachApp writes 1 under the same
        // key.
        SharedPreferencesUtil.putInt(activity, "action", 0);

        this.clientId = clientId;
        this.activity = activity;
        // Resets per-session state before the request: closing is cleared so a later player
        // failure counts as a drop, and the frame counters and video offset are cleared so the
        // first-frame steps run again.
        closing = false;
        startTarget = target;
        videoFrameCount = 0;
        audioFrameCount = 0;
        lastVideoOffset = -1;

        // Outcome flags read by closeApp; startFailed stays true until a reply with rtn 0 arrives,
        // so a close before that is recorded as a start failure.
        appCrashed = false;
        closedByUser = false;
        startFailed = true;

        // Client id and session time go to DataCenter before the request; the control methods
        // later read the client id from there.
        DataCenter.getInstance().setClientId(clientId);
        DataCenter.getInstance().setSessionTime(System.currentTimeMillis());

        SharedPreferencesUtil.putLong(activity, "call_start_method_time", System.currentTimeMillis());

        // Must be stored before createPlayerView, which calls its onRunningStatus and loading and
        // uses it for every overlay touch; the player is made before the request so
        // startStreamPlayer finds it when the reply comes.
        callbackEvent = callback;

        // 创建播放视图
        createPlayerView();

        // 创建传递数据
        JSONObject params = buildStartParams(clientId, target, plugin, "GarreTix", definition, appKey, root, restartApp);

        // The checksum parameter is appended with an empty value; a non-empty addition goes
        // between the base URL and it, so addition "a=1" makes the URL end in "a=1&checksum=", and
        // no addition ends it in "checksum=".
        String urlWithAddition;
        String url = Network.getInstance().getStartUrl();
        if (addition != null && addition.length() > 0) {
            urlWithAddition = url + addition + "&checksum=";
        } else {
            urlWithAddition = url + "checksum=";
        }

        // Start time is keyed by target, while the response time set later is keyed by session id.
        DataCenter.getInstance().putStartTime(target, System.currentTimeMillis());

        MyLog.info(logTag, "startApp_http url = " + urlWithAddition + "    startParams = " + params.toString());

        startUrl = urlWithAddition;
        startParams = params;

        // 请求
        Network.getInstance().postStart(startUrl, "GarreTix", startParams,
                new Network.RequestResult() {
                    // Parses the start reply. An exception anywhere in this block, such as a
                    // missing key or an address with no port, lands in the catch at the end and
                    // reaches the listener as onCrash, not as a start error.
                    @Override
                    public void onSuccess(String response) {
                        MyLog.debug(logTag, "startApp_http response : " + response);

                        JSONObject resultJson;
                        // Written before parsing, so the reply time is kept even when the body is
                        // not valid JSON.
                        SharedPreferencesUtil.putLong(activity, "start_resp_time", System.currentTimeMillis());

                        try {
                            resultJson = new JSONObject(response);
                            MyLog.info(logTag, "startApp_http result = " + resultJson.toString());
                            // Cleared before rtn is read; only the rtn 0 branch sets it again from
                            // the reply.
                            sessionId = null;

                            SharedPreferencesUtil.putInt(activity, "start_resp_rtn", resultJson.getInt("rtn"));

                            // 启动成功
                            if (resultJson.getInt("rtn") == 0) {
                                // connectTime and startFailed change only on rtn 0; the success
                                // callback fires before the addresses are checked, so a later
                                // address error follows an earlier success report.
                                connectTime = System.currentTimeMillis();
                                startFailed = false;
                                sessionId = resultJson.getString("session_id");
                                if (callback != null) {
                                    callback.onStartAppResult(QCIErr.QCIErr_START_APP_SUCCESS, sessionId, 0);
                                }
                                // Stores the session id to target mapping in DataCenter.
                                DataCenter.getInstance().putStringValue(sessionId, GarreTix_Http.this.target);
                            } else {
                                // 启动失败.
                                startFailed = true;
                                // A non-zero rtn is kept for closeApp's "start_fail code=" text
                                // and mapped by buildErrorResult; for example 1001 gives
                                // QCIErr_NO_IDLE_DEVICE.
                                startResultCode = (resultJson.getInt("rtn"));
                                if (callback != null) {
                                    Object[] objects = buildErrorResult(startResultCode, callback);
                                    callback.onStartAppResult((QCIErr) objects[0], objects[1].toString(), startResultCode);
                                }

                                if (sessionId != null) {
                                    reportStatus(sessionId);
                                }
                                ReportStatus.getInstance().reportHttpInfo(activity, appKey, startResultCode, "start_fail", 0);
                                return;
                            }

                            // stream_address获取策略：
                            final int streamType; // 0 invalid, 1 streamer_addr, 2 streamer_tcp_addr
                            // When isSupportTcp is true a non-empty streamer_addr list wins;
                            // otherwise streamer_tcp_addr comes first and streamer_addr is the
                            // fallback. A reply with both lists gives type 1 when isSupportTcp is
                            // true and type 2 when it is false. The check and the assignment each
                            // call pickRandomAddress, so they may draw different entries of the
                            // same list.
                            final String streamAddrAndPort;

                            if (isSupportTcp && pickRandomAddress(resultJson, "streamer_addr") != null) {
                                streamAddrAndPort = pickRandomAddress(resultJson, "streamer_addr");
                                streamType = 1;
                            } else if (pickRandomAddress(resultJson, "streamer_tcp_addr") != null) {
                                streamAddrAndPort = pickRandomAddress(resultJson, "streamer_tcp_addr");
                                streamType = 2;
                            } else if (pickRandomAddress(resultJson, "streamer_addr") != null) {
                                streamAddrAndPort = pickRandomAddress(resultJson, "streamer_addr");
                                streamType = 1;
                            } else {
                                // host 和 port异常
                                streamType = 0;
                                streamAddrAndPort = null;
                                callback.onStartAppResult(QCIErr.QCIErr_STREAM_ADDR_ERROR, "streamer addr is null", 0);
                                return;
                            }

                            // agentAddr 数据
                            streamAddr = streamAddrAndPort.split(":")[0];
                            // Addresses take the form host:port: "h:9000" gives host "h" and port
                            // 9000.
                            streamPort = Integer.parseInt(streamAddrAndPort.split(":")[1]);
                            GarreTix_Http.this.streamType = streamType;
                            // The agent address is drawn the same way from agent_addr.
                            String agentAddr = pickRandomAddress(resultJson, "agent_addr");
                            if (agentAddr == null) {
                                callback.onStartAppResult(QCIErr.QCIErr_AGENT_ADDR_ERROR, "agentAddr is null", 0);
                            }
                            final String agentHost = agentAddr.split(":")[0];
                            final int agentPort = Integer.parseInt(agentAddr.split(":")[1]);
                            // session_status is only stored in DataCenter with the connection
                            // details.
                            final int sessionStatus = resultJson.getInt("session_status");


                            DataCenter.getInstance().setConnection(sessionId, streamAddr, streamPort, sessionStatus, streamType);

                            // Agent creation, its first connect and playback start run on the main
                            // thread; startPlayback posts once more, so the player starts after
                            // this runnable has finished.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    agent = new QIAgent_Http(agentHost, agentPort, clientId, "GARRETIX", activity,
                                            new QIAgent_Http.QIAgentEvent() {
                                                @Override
                                                public void appCrash() {
                                                    // A crash stops the player, clears sessionId and
                                                    // sets appCrashed, which makes closeApp record
                                                    // "appCrash"; the cleared sessionId also stops
                                                    // socketClose from reconnecting.
                                                    player.stop();
                                                    MyLog.debug(logTag, "startApp_http QIAgent_Http appCrash");
                                                    sessionId = null;
                                                    if (callback != null) {
                                                        callback.onCrash();
                                                    }
                                                    appCrashed = true;
                                                }

                                                @Override
                                                public void topActivity(String activityClassName) {
                                                }

                                                @Override
                                                public void socketClose() {
                                                    // While a session id is set the agent reconnects
                                                    // with connect(true); either way the listener gets a
                                                    // status line and an interruption.
                                                    if (sessionId != null) {
                                                        agent.connect(true);
                                                        mainHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                MyLog.debug(logTag, "QIAgent_Http socketClose 连接断开，重连,有网");
                                                                callback.onRunningStatus("控制流：" + agentHost + ":" + agentPort + "连接断开，重连,有网");
                                                                callback.onDisconnect(QCIErr.QCIErr_INTERRUPTED);
                                                            }
                                                        });
                                                    } else {
                                                        mainHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                MyLog.debug(logTag, "QIAgent_Http socketClose close 不重连");
                                                                callback.onRunningStatus("控制流：" + agentHost + ":" + agentPort + "close 不重连");
                                                                callback.onDisconnect(QCIErr.QCIErr_INTERRUPTED);
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void clientExit() {
                                                }

                                                @Override
                                                public void sendClientMsg(Object obj) {
                                                    // 透传
                                                    callback.sendClientMsg(obj);
                                                }

                                                @Override
                                                public void netError(int times) {
                                                    // Every control-link error reaches the listener as
                                                    // an interruption; only with a live session and more
                                                    // than 5 failures is an "interrupted" call reported,
                                                    // with 1 marking the start path (attachApp sends 2).
                                                    callback.onDisconnect(QCIErr.QCIErr_INTERRUPTED);
                                                    callback.onRunningStatus("控制流连接失败，断开视频连接");
                                                    if (sessionId != null) {
                                                        // 上报
                                                        if (times > 5) {
                                                            if (callback != null) {
                                                                ReportStatus.getInstance().reportCall(activity, appKey, DataCenter.getInstance().getClientId(), sessionId, "interrupted", 1);
                                                            }
                                                        }
                                                    } else {
                                                        MyLog.debug(logTag, "QIAgent_Http netError close_http");
                                                    }
                                                }

                                                @Override
                                                public void onConnectSuccess(String desc) {
                                                    mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            callback.onRunningStatus(desc);
                                                        }
                                                    });
                                                }
                                            });
                                    // connect(false) opens the first connection; the reconnect
                                    // paths use connect(true).
                                    agent.connect(false);
                                    startPlayback(callback);
                                    // Response time keyed by session id, paired with the start
                                    // time keyed by target above.
                                    DataCenter.getInstance().putResponseTime(GarreTix_Http.this.sessionId, System.currentTimeMillis());
                                }
                            });
                            // Reported once the main-thread work is posted, before the agent or
                            // the player have started.
                            ReportStatus.getInstance().reportHttpInfo(activity, appKey, 0, "start_success", 0);
                        } catch (Exception e) {
                            // Reached by parse errors and by any runtime exception from the steps
                            // above; the listener sees it only as onCrash.
                            e.printStackTrace();
                            callback.onCrash();
                            MyLog.debug(logTag, "startApp exception : " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Transport failure: the listener gets an HTTP request error and a status
                        // line, and the message is URL-encoded into the report label; if encoding
                        // fails the label is just "start_err".
                        MyLog.debug(logTag, "startApp error : " + message);
                        SharedPreferencesUtil.putLong(activity, "start_resp_time", System.currentTimeMillis());

                        callback.onStartAppResult(QCIErr.QCIErr_START_HTTP_REQUEST_ERROR,
                                "code = " + code + " message =" + message, 0);
                        callback.onRunningStatus("启动api失败：" + message);
                        String strErrMsg = "";
                        try {
                            strErrMsg = URLEncoder.encode(message, "UTF-8");
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            MyLog.debug(GarreTix_Http.logTag, "startApp error msg encode error.");
                        }

                        ReportStatus.getInstance().reportHttpInfo(activity, appKey, 0, "start_err" + strErrMsg, code);
                    }
                });
    }

    // 将返回码转换为错误类型和描述
    private Object[] buildErrorResult(int err, CallbackEvent callback) {
        // Maps a server rtn code to a QCIErr and a text, or returns null when no callback is
        // given. Codes not listed fall to QCIErr_UNKNOWN with the code in the text, so 1234 gives
        // "unkown errcode:1234". Several codes share QCIErr_STORAGE and differ only in their text.
        if (callback == null) {
            return null;
        }
        // Index 0 holds the QCIErr and index 1 the message; callers cast the first and call
        // toString on the second.
        Object[] result = new Object[2];
        if (err == -4) {
            result[0] = QCIErr.QCIErr_INVALID_PARAM;
            result[1] = "参数错误";
        } else if (err == -2) {
            result[0] = QCIErr.QCIErr_NETWORK;
            result[1] = "网络错误";
        } else if (err == 1001) {
            result[0] = QCIErr.QCIErr_NO_IDLE_DEVICE;
            result[1] = "暂时无空闲设备";
        } else if (err == -3) {
            result[0] = QCIErr.QCIErr_TIMEOUT;
            result[1] = "超时";
        } else if (err == 701) {
            result[0] = QCIErr.QCIErr_STREAM_ADDR_ERROR;
            result[1] = "stream_addr 非法";
        } else if (err == 702) {
            result[0] = QCIErr.QCIErr_START_APP_ERROR_SESSIONID;
            result[1] = "can not parse sessionId";
        } else if (err == 1003) {
            result[0] = QCIErr.QCIErr_VM_HANGUP;
            result[1] = "vm hangUp";
        } else if (err == 1002) {
            result[0] = QCIErr.QCIErr_SESSION_NOT_FOUND;
            result[1] = "找不到的session";
        } else if (err == 2001) {
            result[0] = QCIErr.QCIErr_DEVICE_BUSY;
            result[1] = "设备忙";
        } else if (err == 2002) {
            result[0] = QCIErr.QCIErr_STORAGE;
            result[1] = "NFS";
        } else if (err == 2003) {
            result[0] = QCIErr.QCIErr_STORAGE;
            result[1] = "2003";
        } else if (err == 2004) {
            result[0] = QCIErr.QCIErr_STORAGE;
            result[1] = "2004";
        } else if (err == 2005) {
            result[0] = QCIErr.QCIErr_STORAGE;
            result[1] = "2005";
        } else if (err == -1) {
            result[0] = QCIErr.QCIErr_STORAGE;
            result[1] = "-1";
        } else if (err == 1004) {
            result[0] = QCIErr.QCIErr_SESSION_EXISTS;
            result[1] = "1004";
        } else if (err == 2006) {
            result[0] = QCIErr.QCIErr_PACK_NOT_FOUND;
            result[1] = "未找到安装包";
        } else if (err == 2007) {
            result[0] = QCIErr.QCIErr_INSTALL_FAIL;
            result[1] = "安装失败";
        } else if (err == 2008) {
            result[0] = QCIErr.QCIErr_RUN_FAIL;
            result[1] = "运行失败";
        } else if (err == 2009) {
            result[0] = QCIErr.QCIErr_APP_UPDATING;
            result[1] = "应用更新中";
        } else if (err == -5) {
            result[0] = QCIErr.QCIErr_FORBIDDEN;
            result[1] = "启动权限问题";
        } else if (err == 1005) {
            result[0] = QCIErr.QCIErr_DEVICE_LIMIT;
            result[1] = "设备上限限制";
        } else {
            result[0] = QCIErr.QCIErr_UNKNOWN;
            result[1] = "unkown errcode:" + err;
        }
        return result;
    }

    // 从地址数组中随机选取一个
    private String pickRandomAddress(JSONObject json, String key) {
        // Returns one entry of the JSON array under key, chosen at random, or null when the array
        // is empty or when the key is missing or not an array, since the JSONException is caught
        // here. A 3-entry list yields index 0, 1 or 2, and each call draws again.
        try {
            int count = json.getJSONArray(key).length();
            if (count > 0) {
                int randomAddr = new Random().nextInt(count);
                return json.getJSONArray(key).getString(randomAddr);
            } else {
                return null;
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }
        return null;
    }

    /**
     * Returns register.getVideoWidth for this.player, or 0 when either is missing; the getters
     * below follow the same pattern, each passing to the Register method it calls.
     */
    public int getFrameCount() {
        int frameCount = 0;
        if (player != null && register != null) {
            frameCount = register.getVideoWidth(player);
        }
        return frameCount;
    }

    /**
     * Returns register.getFps for this.player, or 0 without a player or Register.
     */
    public int getBitrate() {
        int bitrate = 0;
        if (player != null && register != null) {
            bitrate = register.getFps(player);
        }
        return bitrate;
    }

    /**
     * Returns register.getPlayerInfo for this.player, or 0 without a player or Register.
     */
    public int getPlayerInfo() {
        int playerInfo = 0;
        if (player != null && register != null) {
            playerInfo = register.getPlayerInfo(player);
        }
        return playerInfo;
    }

    // 视频延迟
    public double getVideoDelay() {
        // Holds register.getLossRate for this.player, staying 0 without a player or Register.
        double videoDelay = 0;
        if (player != null && register != null) {
            videoDelay = register.getLossRate(player);
        }
        return videoDelay;
    }

    /**
     * Live variant: reads register.player instead of this.player.
     */
    public double getVideoDelayLive() {
        double videoDelay = 0;
        if (register != null && register.player != null) {
            videoDelay = register.getLossRate(register.player);
        }
        return videoDelay;
    }

    // 音频延迟
    public double getAudioDelay() {
        // Holds register.getAudioDelay for this.player, staying 0 without a player or Register.
        double audioDelay = 0;
        if (player != null && register != null) {
            audioDelay = register.getAudioDelay(player);
        }
        return audioDelay;
    }

    public double getAudioDelayLive() {
        double audioDelay = 0;
        if (register != null && register.player != null) {
            audioDelay = register.getAudioDelay(register.player);
        }
        return audioDelay;
    }

    /**
     * Returns register.getQcpO for this.player; the Live variant below reads register.player.
     */
    public int getVideoWidth() {
        int videoWidth = 0;
        if (player != null && register != null) {
            videoWidth = register.getQcpO(player);
        }
        return videoWidth;
    }

    public int getVideoWidthLive() {
        int videoWidth = 0;
        if (register != null && register.player != null) {
            videoWidth = register.getQcpO(register.player);
        }
        return videoWidth;
    }

    /**
     * Returns register.getDuration as a long for this.player; the Live variant below reads
     * register.player.
     */
    public long getVideoHeight() {
        long videoHeight = 0;
        if (player != null && register != null) {
            videoHeight = register.getDuration(player);
        }
        return videoHeight;
    }

    public long getVideoHeightLive() {
        long videoHeight = 0;
        if (register != null && register.player != null) {
            videoHeight = register.getDuration(register.player);
        }
        return videoHeight;
    }

    /**
     * Returns register.getFrameCount for this.player, or 0 without a player or Register.
     */
    public int getRotation() {
        int rotation = 0;
        if (player != null && register != null) {
            rotation = register.getFrameCount(player);
        }
        return rotation;
    }

    /**
     * Returns register.getErrorCount for this.player, or 0 without a player or Register.
     */
    public int getPlayState() {
        int playState = 0;
        if (player != null && register != null) {
            playState = register.getErrorCount(player);
        }
        return playState;
    }

    /**
     * Passes this.player to register.setPlayState2, and only when both exist.
     */
    public void resetPlayer() {
        if (player != null && register != null) {
            register.setPlayState2(player);
        }
    }

    // QCNetTestItem 列表信息
    public List<QCNetTestItem> getNetTestItems() {
        // Returns the list Network holds.
        return Network.getInstance().getTestItems();
    }

    /**
     * Sends a back key through the agent on a new thread, with DataCenter.host as the host
     * argument; true only means the thread was started, not that the key arrived.
     */
    public boolean sendRefresh() {
        if (agent == null) {
            return false;
        }

        final String host = DataCenter.getInstance().host;
        final String clientId = DataCenter.getInstance().getClientId();

        if (host != null && clientId != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    agent.sendBackKey(host, clientId);
                }
            }).start();
            return true;
        } else {
            return false;
        }
    }

    // state
    private boolean appCrashed = false;
    /**
     * Session outcome flags, set during start and playback and read by closeApp to pick the end
     * text.
     */
    private boolean closedByUser = false;
    private boolean startFailed = true;
    /**
     * Last non-zero start rtn, used in the end text.
     */
    private int startResultCode = 0;

    // connected时间
    private long connectTime = 0;

    /**
     * Removes the view from its parent when that parent is a ViewGroup; a null or parentless view
     * is left alone, so this can run on views that were never added.
     */
    private void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Ends a session in a fixed order: set closing, cancel the info timer, disconnect the agent,
     * remove the overlay and player, then post the close request and record the end reason. When
     * all three ids are null it closes the current session with ids taken from DataCenter.
     */
    public void closeApp(String sessionid, String clientid, String netInfoKey, CallbackEvent callback) {
        // Set first, so the player failure that stopping the player may cause is logged as a
        // normal cut and not reported as a disconnect.
        closing = true;
        if (infoTimer != null) {
            MyLog.info(logTag, "closeApp_http timer cancel");
            infoTimer.cancel();
        }

        if (agent != null) {
            agent.disconnect();
        }

        // Exceptions here are swallowed so the close request is still sent; an exception at any
        // step skips only the rest of this block.
        try {
            removeFromParent(overlayLayout);
            player.stop();
            player.setVisibility(View.GONE);
            removeFromParent(player);
        } catch (Exception e) {
        }

        // 三个参数都为空时取当前会话
        boolean needRefresh = (sessionid == null) & (clientid == null) & (netInfoKey == null);
        // The non-short-circuit & gives the same result as && on these plain comparisons: the
        // fallback runs only when all three are null, and sessionid is then taken from
        // DataCenter.host, which attachApp sets to the session id.
        if (needRefresh) {
            sessionid = DataCenter.getInstance().host;
            clientid = DataCenter.getInstance().getClientId();
        }

        // 是为了 避免空指针。
        if (sessionid != null && clientid != null) {
            // Body holds session_id and client_id; a failure while building it is ignored.
            JSONObject closeParams = new JSONObject();
            try {
                closeParams.put("session_id", sessionid);
                closeParams.put("client_id", clientid);
            } catch (Exception e) {
            }

            // QINetInfo -- 网络信息列表
            QINetInfo netInfo = NetInfoList.getInstance().getNetInfo(netInfoKey);
            // When the key names a known net-info entry, the Network host is switched to its IP
            // before the close URL is fetched.
            if (netInfo != null) {
                Network.getInstance().setHost(netInfo.ipAddress);
            }

            String closeUrl = Network.getInstance().getCloseUrl();


            // End time is keyed by the session id.
            DataCenter.getInstance().putEndTime(sessionid, System.currentTimeMillis());

            MyLog.info(logTag, "closeApp_http close app ...");
            Network.getInstance().postClose(closeUrl, "GARRETIX", closeParams,
                    new Network.RequestResult() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject result = new JSONObject(response);
                                MyLog.info(logTag, "closeApp_http response result = " + result.toString());
                                // rtn 0 clears the DataCenter connection; other codes go through
                                // buildErrorResult and leave the connection recorded.
                                if (result.getInt("rtn") == 0) {
                                    if (callback != null) {
                                        callback.onCloseResult(QCIErr.QCIErr_CLOSE_APP_SUCCESS, "ok", 0);
                                    }
                                    DataCenter.getInstance().clearConnection();
                                } else {
                                    int rtn = result.getInt("rtn");
                                    if (callback != null) {
                                        Object[] objects = buildErrorResult(rtn, callback);
                                        callback.onCloseResult((QCIErr) objects[0], objects[1].toString(), rtn);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onCloseResult(QCIErr.QCIErr_CLOSE_APP_FAIL, "JSONException", 0);
                                }
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            MyLog.debug(logTag, "closeApp_http error = " + message);
                            if (callback != null) {
                                callback.onCloseResult(QCIErr.QCIErr_CLOSE_HTTP_REQUEST_ERROR,
                                        "code = " + code + " message = " + message, code);
                            }
                            // A transport error stores its code and message as the end text.
                            DataCenter.getInstance().setEndDesc("close code " + code + " err " + message);
                        }
                    });

            // End-reason priority: crash, then "close" once the second video frame was seen, then
            // a start failure with its code, else "no video". A start that returned rtn 0 but
            // never showed two frames ends as "no video".
            if (appCrashed) {
                DataCenter.getInstance().setEndDesc("appCrash");
            } else if (closedByUser) {
                DataCenter.getInstance().setEndDesc("close");
            } else if (startFailed) {
                DataCenter.getInstance().setEndDesc("start_fail code=" + startResultCode);
            } else {
                DataCenter.getInstance().setEndDesc("no video");
            }

            // Sent for every close that had both ids, whatever the close reply says.
            reportStatus(sessionid);

        } else {
            // Without both ids no request is sent and only the failure callback runs.
            if (callback != null) {
                callback.onCloseResult(QCIErr.QCIErr_CLOSE_APP_FAIL, "connot get parameters", 0);
            }
        }

    }

    /**
     * Leaves the session while asking the server to keep it for maxTtl. It reads this object's own
     * sessionId and clientId, so with either null the views are torn down but no request is sent
     * and no callback runs. All outcomes, success included, come back as QCIErr_DETACHED and
     * differ only in text and rtn.
     */
    public void detachApp(long maxTtl, CallbackEvent callback) {
        closing = true;

        if (agent != null) {
            agent.disconnect();
        }

        try {
            removeFromParent(overlayLayout);
            if (player != null) {
                player.stop();
            }

            // Runs even when player was null; the catch then ends the block.
            player.setVisibility(View.GONE);
            removeFromParent(player);

        } catch (Exception e) {
        }

        if (sessionId != null && clientId != null) {
            JSONObject detachParams = new JSONObject();
            try {
                detachParams.put("session_id", sessionId);
                detachParams.put("client_id", clientId);
                // maxTtl goes into the body as given.
                detachParams.put("max_ttl", maxTtl);
            } catch (Exception e) {
            }

            String detachUrl = Network.getInstance().getDetachUrl();
            MyLog.info(logTag, "detach_http url : " + detachUrl + ", detach params : " + detachParams);

            Network.getInstance().postDetach(detachUrl, "garretix", detachParams,
                    new Network.RequestResult() {
                        @Override
                        public void onSuccess(String response) {
                            MyLog.debug(logTag, "detach_http response : " + response);

                            try {
                                JSONObject res = new JSONObject(response);

                                int rtn = res.getInt("rtn");
                                // rtn 0 reports detach_success; any other value goes to the
                                // callback and is used as the report code.
                                if (res.getInt("rtn") == 0) {
                                    if (callback != null) {
                                        callback.onDetachResult(QCIErr.QCIErr_DETACHED, "success", 0);
                                    }

                                    ReportStatus.getInstance().reportHttpInfo(activity, appKey, 0, "detach_success", 0);
                                } else {
                                    if (callback != null) {
                                        callback.onDetachResult(QCIErr.QCIErr_DETACHED, "rtn :" + res.getInt("rtn"), rtn);
                                    }
                                    ReportStatus.getInstance().reportHttpInfo(activity, appKey, res.getInt("rtn"), "detach_fail", 0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onDetachResult(QCIErr.QCIErr_DETACHED, "JSONException", 0);
                                }
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            MyLog.debug(logTag, "detach_http error : " + message);

                            // Transport errors also come back as QCIErr_DETACHED, with the code in
                            // the text and 0 as rtn.
                            callback.onDetachResult(QCIErr.QCIErr_DETACHED,
                                    "code:" + code + " message:" + message, 0);

                            ReportStatus.getInstance().reportHttpInfo(activity, appKey, 0, "detach_err", code);
                        }
                    });
        }
    }

    /**
     * Joins an existing session. It needs non-null sessionId and clientId, otherwise nothing
     * happens and no callback runs, and it does not check registration. Addresses from the reply
     * are chosen as in startApp, but the agent is built right in the reply handler and not in a
     * posted runnable.
     */
    public void attachApp(final String clientId, String sessionId, QCIDefinition definition, String netInfoKey,
                          boolean isSupportTcp, final Activity activity, final CallbackEvent callback) {
        if (sessionId != null && clientId != null) {
            // Records the last action as an attach; startApp writes 0.
            SharedPreferencesUtil.putInt(activity, "action", 1);
            DataCenter.getInstance().setSessionTime(System.currentTimeMillis());
            SharedPreferencesUtil.putLong(activity, "call_start_method_time", System.currentTimeMillis());

            final String sessionid = sessionId;
            // Session fields are set before the request, so the control methods and getters see
            // the new ids even if the attach fails.
            this.sessionId  = sessionId;
            closing = false;
            this.clientId = clientId;
            this.activity = activity;
            this.callbackEvent = callback;
            videoFrameCount = 0;
            audioFrameCount = 0;
            lastVideoOffset = -1;
            DataCenter.getInstance().setClientId(clientId);

            String url;

            JSONObject attachParams = new JSONObject();
            try {
                attachParams.put("session_id", sessionid);
                attachParams.put("client_id", clientId);
                // qualityName also updates the quality label the info timer reports.
                attachParams.put("quality", qualityName(definition));
            } catch (Exception e) {
            }

            // As in closeApp, a known net-info entry switches the Network host before the attach
            // URL is fetched.
            QINetInfo netInfo = NetInfoList.getInstance().getNetInfo(netInfoKey);
            if (netInfo != null) {
                Network.getInstance().setHost(netInfo.ipAddress);
            }

            // The player must exist before the reply handler calls startPlayback.
            createPlayerView();

            url = Network.getInstance().getAttachUrl();

            MyLog.info(logTag, "attachApp_http url = " + url + ", attachParams = " + attachParams.toString());

            Network.getInstance().postAttach(url, "garretix", attachParams,
                    new Network.RequestResult() {
                        @Override
                        public void onSuccess(String response) {
                            MyLog.debug(logTag, "attachApp_http response : " + response);
                            JSONObject resultJson;

                            SharedPreferencesUtil.putLong(activity, "start_resp_time", System.currentTimeMillis());
                            try {
                                resultJson = new JSONObject(response);
                                MyLog.info(logTag, "attachApp_http response result = " + resultJson.toString());

                                SharedPreferencesUtil.putInt(activity, "start_resp_rtn", resultJson.getInt("rtn"));

                                if (resultJson.getInt("rtn") == 0) {
                                    if (callback != null) {
                                        callback.onAttachResult(QCIErr.QCIErr_RESUME_SUCCESS, "ok", 0);
                                    }

                                    // DataCenter.host now holds the session id; sendRefresh,
                                    // changeQuality, sendControlCommand and sendMessage pass it as
                                    // the host argument.
                                    DataCenter.getInstance().host = sessionid;

                                    // stream_address获取策略：
                                    final int streamType; // 0 invalid, 1 streamer_addr, 2 streamer_tcp_addr
                                    final String streamAddrAndPort;

                                    // Same order as startApp: isSupportTcp makes streamer_addr the
                                    // first choice, otherwise streamer_tcp_addr then
                                    // streamer_addr; with no address the attach ends with
                                    // QCIErr_STREAM_ADDR_ERROR after the success callback has
                                    // already fired.
                                    if (isSupportTcp && pickRandomAddress(resultJson, "streamer_addr") != null) {
                                        streamAddrAndPort = pickRandomAddress(resultJson, "streamer_addr");
                                        streamType = 1;
                                    } else if (pickRandomAddress(resultJson, "streamer_tcp_addr") != null) {
                                        streamAddrAndPort = pickRandomAddress(resultJson, "streamer_tcp_addr");
                                        streamType = 2;
                                    } else if (pickRandomAddress(resultJson, "streamer_addr") != null) {
                                        streamAddrAndPort = pickRandomAddress(resultJson, "streamer_addr");
                                        streamType = 1;
                                    } else {
                                        // host 和 port异常
                                        streamType = 0;
                                        streamAddrAndPort = null;
                                        callback.onAttachResult(QCIErr.QCIErr_STREAM_ADDR_ERROR, "streamer addr is null", 0);
                                        return;
                                    }

                                    // agentAddr 数据
                                    streamAddr = streamAddrAndPort.split(":")[0];
                                    streamPort = Integer.parseInt(streamAddrAndPort.split(":")[1]);
                                    GarreTix_Http.this.streamType = streamType;

                                    // Unlike startApp, a missing agent address ends the attach
                                    // here with QCIErr_ATTACH_AGENT_ERROR.
                                    String agentAddr = pickRandomAddress(resultJson, "agent_addr");
                                    if (agentAddr == null) {
                                        if (callback != null) {
                                            callback.onAttachResult(QCIErr.QCIErr_ATTACH_AGENT_ERROR, "agentAddr is null", 0);
                                        }
                                        return;
                                    }
                                    final String agentHost = agentAddr.split(":")[0];
                                    final int agentPort = Integer.parseInt(agentAddr.split(":")[1]);

                                    // Agent events on the attach path differ from startApp's: a
                                    // crash stops the player, ignoring errors, but leaves
                                    // sessionId and appCrashed as they were, and netError retries
                                    // the link itself.
                                    agent = new QIAgent_Http(agentHost, agentPort, clientId, "GARRETIX", activity,
                                            new QIAgent_Http.QIAgentEvent() {
                                                @Override
                                                public void appCrash() {
                                                    try {
                                                        player.stop();
                                                    } catch (Exception e) {
                                                    }

                                                    MyLog.debug(logTag, "attachApp_http QIAgent_Http appCrash");
                                                    if (callback != null) {
                                                        callback.onCrash();
                                                    }
                                                }

                                                @Override
                                                public void topActivity(String activityClassName) {
                                                }

                                                @Override
                                                public void socketClose() {
                                                    // sessionid is a final copy of a value checked
                                                    // non-null at the method's start, so on this path
                                                    // socketClose reconnects with connect(true).
                                                    if (sessionid != null) {
                                                        agent.connect(true);
                                                        mainHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                MyLog.debug(logTag, "attachApp_http QIAgent_Http socketClose 连接断开，重连,有网");
                                                            }
                                                        });
                                                    } else {
                                                        mainHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                MyLog.debug(logTag, "attachApp_http QIAgent_Http close 不重连");
                                                            }
                                                        });
                                                        callback.onAttachResult(QCIErr.QCIErr_SERVICE_NETWORK_ERROR, "socket close sessionid is null", 0);
                                                    }
                                                }

                                                @Override
                                                public void clientExit() {
                                                }

                                                @Override
                                                public void sendClientMsg(Object obj) {
                                                    callback.sendClientMsg(obj);
                                                }

                                                @Override
                                                public void netError(int times) {
                                                    // Up to 5 failures each schedule a reconnect 1000 ms
                                                    // later; past 5 the listener gets onDisconnect and
                                                    // an "interrupted" report with 2 marking the attach
                                                    // path. times 3 retries, times 6 schedules no retry.
                                                    if (sessionid != null) {
                                                        // 上报
                                                        if (times > 5) {
                                                            if (callback != null) {
                                                                callback.onDisconnect(QCIErr.QCIErr_INTERRUPTED);

                                                                ReportStatus.getInstance().reportCall(activity, appKey, DataCenter.getInstance().getClientId(), sessionid, "interrupted", 2);
                                                            }
                                                        } else {
                                                            mainHandler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    agent.connect(true);
                                                                }
                                                            }, 1000);
                                                        }
                                                    } else {
                                                        MyLog.debug(logTag, "attachApp_http QIAgent_Http netError close_http");
                                                    }
                                                }

                                                @Override
                                                public void onConnectSuccess(String desc) {
                                                    mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            callback.onRunningStatus(desc);
                                                        }
                                                    });
                                                }
                                            });
                                    // The agent connects before playback starts, as in startApp.
                                    agent.connect(false);
                                    startPlayback(callback);

                                    ReportStatus.getInstance().reportHttpInfo(activity, appKey, 0, "attach_success", 0);
                                } else {
                                    // A non-zero rtn goes through buildErrorResult to the
                                    // callback, then a status report is sent for the session.
                                    int rtn = resultJson.getInt("rtn");
                                    Object[] objects = buildErrorResult(rtn, callback);

                                    callback.onAttachResult((QCIErr) objects[0], objects[1].toString(), rtn);
                                    reportStatus(sessionid);

                                    // 上报状态

                                    ReportStatus.getInstance().reportHttpInfo(activity, appKey, rtn, "attach_fail", 0);
                                }
                            } catch (JSONException je) {
                                // Only JSONException is caught on this path, while startApp's
                                // reply handler catches any Exception.
                                MyLog.debug(logTag, "attachApp_http QIAgent_Http except : " + je.toString());
                                if (callback != null) {
                                    callback.onAttachResult(QCIErr.QCIErr_UNKNOWN, "JSONException", 0);
                                }
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            // Transport error: reply time, error callback and an attach_err report
                            // carrying the HTTP code.
                            SharedPreferencesUtil.putLong(activity, "start_resp_time", System.currentTimeMillis());
                            callback.onAttachResult(QCIErr.QCIErr_ATTACH_HTTP_REQUEST_ERROR,
                                    "code : " + code + " message : " + message, 0);

                            ReportStatus.getInstance().reportHttpInfo(activity, appKey, 0, "attach_err", code);
                            MyLog.debug(logTag, "attachApp_http attachApp error : " + message);
                        }
                    });
        }
    }

    /**
     * Asks the agent, on a new thread, to switch resolution; true means the request was handed
     * off. qualityName changes the local quality label even if the switch later fails.
     */
    public boolean changeQuality(QCIDefinition definition) {
        if (agent == null) {
            return false;
        }

        final String host = DataCenter.getInstance().host;
        final String clientId = DataCenter.getInstance().getClientId();
        final String quality = qualityName(definition);

        if (host != null && clientId != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    agent.switchResolution(host, clientId, quality, null);
                }
            }).start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Command 1 sends home, 2 sends menu and 3 sends back; any other value starts a thread that
     * sends nothing but still returns true. Returns false without an agent or before DataCenter
     * has both host and client id.
     */
    public boolean sendControlCommand(final int command) {
        if (agent == null) {
            return false;
        }

        final String host = DataCenter.getInstance().host;
        final String cid = DataCenter.getInstance().getClientId();

        if (host != null && cid != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (command == 1) {
                        agent.sendHomeKey(host, cid);
                    } else if (command == 2) {
                        agent.sendMenuKey(host, cid);
                    } else if (command == 3) {
                        agent.sendBackKey(host, cid);
                    }
                }
            }).start();
            return true;
        } else {
            return false;
        }
    }

    // 发送消息
    public void sendMessage(String type, String content, int flag, SendMsgCallback sendMsgCallback) {
        // Runs on the caller's thread and returns quietly without an agent, host or client id.
        if (agent == null)
            return;
        String host = DataCenter.getInstance().host;
        String cid = DataCenter.getInstance().getClientId();
        if (host == null || cid == null)
            return;
        JSONObject param = new JSONObject();
        try {
            param.put("type", type);
            // Sequence numbers are kept under "sequece": a stored 0, or no value, becomes 1, and
            // the next number is stored after use, so the first call sends 1 and stores 2 and the
            // second sends 2 and stores 3.
            int sequence = SharedPreferencesUtil.getInt(activity, "sequece", 0);
            if (sequence == 0)
                sequence = 1;
            param.put("sequence", sequence);
            // Stored before agent.sendMessage runs, so the counter moves on even if sending fails.
            SharedPreferencesUtil.putInt(activity, "sequece", sequence + 1);
            param.put("content", content);
            agent.sendMessage(host, cid, param.toString(), flag, sendMsgCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds four 1-pixel black strips to the activity's content: horizontal ones 20 px from the top
     * and at the screen height, vertical ones at the screen width and 20 px from the left. -1 is
     * MATCH_PARENT, so each strip spans the full size the other way.
     */
    public static void addBlackBorders(Activity activity) {
        RelativeLayout topLeftRelativeLayout = new RelativeLayout(activity);
        topLeftRelativeLayout.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams topLeftLP = new RelativeLayout.LayoutParams(-1, 1);
        topLeftLP.topMargin = 20;
        activity.addContentView(topLeftRelativeLayout, topLeftLP);

        RelativeLayout topRightRelativeLayout = new RelativeLayout(activity);
        topRightRelativeLayout.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams topRightLP = new RelativeLayout.LayoutParams(1, -1);
        topRightLP.leftMargin = Common.getScreenWidth(activity);
        activity.addContentView(topRightRelativeLayout, topRightLP);

        RelativeLayout bottomRightRelativeLayout = new RelativeLayout(activity);
        bottomRightRelativeLayout.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams bottomRightLP = new RelativeLayout.LayoutParams(-1, 1);
        bottomRightLP.topMargin = Common.getScreenHeight(activity);
        activity.addContentView(bottomRightRelativeLayout, bottomRightLP);

        RelativeLayout bottomLeftRelativeLayout = new RelativeLayout(activity);
        bottomLeftRelativeLayout.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams bottomLeftLP = new RelativeLayout.LayoutParams(1, -1);
        bottomLeftLP.leftMargin = 20;
        activity.addContentView(bottomLeftRelativeLayout, bottomLeftLP);
    }

    // 开始流
    private void startPlayback(final CallbackEvent callback) {
        // Posts so startStreamPlayer runs on the main thread after work already queued there,
        // reading sessionId at that time.
        MyLog.info(logTag, "createPlayerAndPlay begin");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startStreamPlayer(sessionId, callback);
            }
        });
    }

    /**
     * Each second, starting after 1000 ms, gathers the stream address, network name, quality
     * label, signal strength, durations, speed, ping data and user id, and passes them to
     * infoCallback on the timer's thread; each call replaces the infoTimer field with a new Timer.
     */
    public void startInfoTimer(final InfoCallback infoCallback) {
        infoTimer = new Timer();
        infoTimerTask = new TimerTask() {
            @Override
            public void run() {
                String streamAddr = GarreTix_Http.this.streamAddr;
                int streamPort = GarreTix_Http.this.streamPort;
                String curProtocol = NetUtil.getNetworkName(GarreTix_Http.this.activity);
                String quality = GarreTix_Http.this.quality;
                int delay = DataCenter.getInstance().getSignalStrength();
                long timeOffset = DataCenter.getInstance().getLastDuration();
                // timeOffset holds the same getLastDuration value, so time is twice it; 300 gives
                // 600.
                long time = DataCenter.getInstance().getLastDuration() + timeOffset;
                float flow = DataCenter.getInstance().getCurrentSpeed();
                // Both ping calls run on the timer thread on each tick, against the current stream
                // address.
                String pingResult = PingUtil.getPingResult(GarreTix_Http.this.streamAddr);
                float ping = PingUtil.getPingDelay(GarreTix_Http.this.streamAddr);
                String userId = DataCenter.getInstance().getUserId();
                infoCallback.onStartAppResult(streamAddr, streamPort,
                        curProtocol, quality, delay, time, flow, pingResult, ping, userId);
            }
        };
        infoTimer.schedule(infoTimerTask, 1000, 1000);
    }

    // 连接视频流并开始播放
    private void startStreamPlayer(String code, CallbackEvent callback) {
        // Plays in telecontrol mode against the chosen stream address, port and type, with the
        // session id as code; the callback built below counts frames and enables control.
        player.play(SurfacePlayer.PlayMode.PlayMode_Telecontrol, streamAddr, streamPort, streamType, code, 1920, 1080, false,
                createPlayerCallback(callback));
        callback.onRunningStatus("视频流连接地址：" + streamAddr + "/" + streamPort + "/" + code);
        // connect_stream_time and call_stop false mark the stream as started; connectedFail writes
        // call_stop true.
        SharedPreferencesUtil.putLong(activity, "connect_stream_time", System.currentTimeMillis());
        SharedPreferencesUtil.putBoolean(activity, "call_stop", false);
    }

    /**
     * Player event handling for one session: status lines, failure with delayed reporting,
     * per-frame delay estimates, the first-frame steps and size changes.
     */
    private SurfacePlayer.DataCallBack createPlayerCallback(final CallbackEvent callback) {
        return new SurfacePlayer.DataCallBack() {
            @Override
            public void connectedSuccess(final String statusInfo) {
                // 开始Status 回调。
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onRunningStatus(statusInfo);
                        }
                    }
                });
            }

            @Override
            public void connectedFail(final int err) {
                // closing is copied before it is reset below, because the delayed runnable runs
                // 500 ms later and must know whether this failure came from a requested stop.
                SharedPreferencesUtil.putLong(activity, "end_time", System.currentTimeMillis());
                final boolean wasClosing = closing;

                // After 500 ms a failure while not closing is reported as a disconnect with err;
                // during a close it is only logged and given a status line.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null && !wasClosing) {
                            MyLog.debug(logTag, "SurfacePlayer connectedFail 视频中断");
                            callback.onRunningStatus("视频流连接中断");
                            callback.onDisconnect(QCIErr.QCIErr_DISCONNECT);
                            ReportStatus.getInstance().reportCall(activity, appKey, DataCenter.getInstance().getClientId(), sessionId, "disconnect", err);
                        } else {
                            MyLog.debug(logTag, "SurfacePlayer connectedFail 视频正常切断");
                            callback.onRunningStatus("视频流连接正常切断");
                        }
                    }
                }, 500);
                // The connect status report and the steps below run at once, not after the delay.
                ReportStatus.getInstance().reportConnectStatus(activity);
                // Cleared so the next failure counts as a drop unless a close sets it again; the
                // info timer also stops here.
                closing = false;
                SharedPreferencesUtil.putBoolean(activity, "call_stop", true);
                if (infoTimer != null) {
                    MyLog.info(logTag, "SurfacePlayer connectedFail timer cancel");
                    infoTimer.cancel();
                }
            }

            @Override
            public void receiveVideoData(byte[] data, int ts33) {
                player.getOffSet();
                // The first frame seeds the previous timestamp and time, so its delay comes out
                // near 0.
                if (lastVideoOffset == -1) {
                    lastVideoOffset = ts33;
                    lastVideoTime = System.currentTimeMillis();
                }
                // Delay compares how far the stream timestamp moved with how much wall-clock time
                // passed since the previous frame: timestamps 1000 then 1040 with 60 ms passing
                // give d = -20 and delay 20. Delays above 150 are added to DataCenter's traffic.
                long d = ts33 - lastVideoOffset - (System.currentTimeMillis() - lastVideoTime);
                lastVideoOffset = ts33;
                lastVideoTime = System.currentTimeMillis();
                long delay = Math.abs(d);

                if (callback != null) {
                    callback.getVideoDelay(delay);

                }
                if (delay > 150) {
                    DataCenter.getInstance().addTraffic(delay);
                }


                videoFrameCount++;
                // Frame 1 only sends a status line. Frame 2 enables control, hands the overlay to
                // the listener, records the show time, sets closedByUser so a later close is
                // recorded as "close", and calls onFirstFrame.
                if (videoFrameCount == 1) {
                    callback.onRunningStatus("获取到视频sps");
                } else if (videoFrameCount == 2) {
                    MyLog.info(logTag, "SurfacePlayer receiveVideoData canSendControl is true...");
                    canSendControl = true;
                    if (callback != null) {
                        callback.onRunningStatus("获取到视频首帧");
                        callback.getView(overlayLayout);
                    }

                    DataCenter.getInstance().putShowTime(GarreTix_Http.this.sessionId, System.currentTimeMillis());

                    // 首帧出现后，关闭原因记为 close
                    closedByUser = true;
                    onFirstFrame();

                }
            }

            @Override
            public void receiveAudioData(byte[] data, int ts33) {
                // Audio delay is the player offset minus the frame timestamp minus 50; offset 5000
                // and timestamp 4900 give 50. Only the first audio frame sends a status line.
                long delay = player.getOffSet() - ts33 - 50;

                if (callback != null)
                    callback.getAudioDelay(delay);

                if (audioFrameCount == 0)
                    callback.onRunningStatus("获取到音频首帧");
                audioFrameCount++;
            }

            @Override
            public void onVideoSizeChanged(int dimensionX, int dimensionY) {
                // Size changes go straight to the listener when one is set.
                if (callback != null)
                    callback.onVideoSizeChanged(dimensionX, dimensionY);
            }
        };
    }

    /**
     * Empty hook called when the second video frame arrives; a subclass can override it.
     */
    public void onFirstFrame() {
    }

    public void onAgentReady(boolean clientStart) {
    }

    /**
     * Sends the session status through ReportStatus with this object's activity; the reply or
     * error is only logged.
     */
    private void reportStatus(String sessionId) {
        Network.RequestResult statusCallback = new Network.RequestResult() {
            @Override
            public void onSuccess(String response) {
                MyLog.debug(logTag, "reportStat statusReport =  " + response);
            }

            @Override
            public void onError(int code, String message) {
                MyLog.debug(logTag, "reportStat statusReport err code=  " + code
                        + " message = " + message);
            }
        };

        ReportStatus.getInstance().reportStatus(activity, statusCallback, sessionId);
    }

    /**
     * Builds the start request body: client and target ids, a client_info object from DeviceInfo
     * and telephony data, quality, app key, root flag and device id. The params object carrying
     * ephemeral (startApp's restartApp) is added only when DataCenter reports nothing running, and
     * plugin details only for a non-null plugin. Any exception stops the filling, and the partial
     * object is still returned.
     */
    private JSONObject buildStartParams(String clientId, String target, FengWooPlugin plugin,
                                        String via, QCIDefinition definition, String appKey, boolean root, boolean ephemeral) {
        JSONObject startParams = new JSONObject();
        try {
            startParams.put("client_id", clientId);
            startParams.put("target", target);

            // The app's version code comes from the package manager; if the lookup fails the outer
            // catch stops filling here.
            DeviceInfo deviceInfo = DeviceInfo.buildDeviceInfo(activity,
                    activity.getPackageName(), "" + activity
                            .getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);

            String imsi;
            // The resolution sent is always 720x1280 and does not come from the device screen.
            int screenWidth = 720;
            int screenHeight = 1280;
            JSONObject clientInfo = new JSONObject();
            clientInfo.put("imei", deviceInfo.imei);
            clientInfo.put("android_id", deviceInfo.androidId);
            clientInfo.put("mac", deviceInfo.macAddress);
            clientInfo.put("platform", deviceInfo.ip);
            clientInfo.put("app", deviceInfo.appKey);
            clientInfo.put("ver", deviceInfo.appName);
            clientInfo.put("model", deviceInfo.model);
            clientInfo.put("os", deviceInfo.buildId);
            clientInfo.put("osv", deviceInfo.manufacturer);
            clientInfo.put("android_ver", deviceInfo.osRelease);
            clientInfo.put("net", deviceInfo.networkName);
            clientInfo.put("resolution", "" + screenWidth + "x" + screenHeight);
            clientInfo.put("via", via);
            // getSubscriberId may throw, for example without phone-state permission; a null, empty
            // or failed result becomes "none".
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                imsi = telephonyManager.getSubscriberId();
            } catch (Exception e) {
                imsi = null;
            }
            if (imsi == null || imsi.length() <= 0) {
                imsi = "none";
            }
            clientInfo.put("serial", Build.SERIAL);
            clientInfo.put("sdk_ver", Build.VERSION.SDK);
            clientInfo.put("imsi", imsi);
            startParams.put("client_info", clientInfo);

            startParams.put("quality", qualityName(definition));
            startParams.put("app_key", appKey);
            startParams.put("root", root);
            startParams.put("device_id", DataCenter.getInstance().getDeviceId());

            if (!DataCenter.getInstance().isRunning()) {
                JSONObject params = new JSONObject();
                params.put("ephemeral", ephemeral);
                startParams.put("params", params);
            }

            if (plugin != null) {
                JSONObject pluginJson = new JSONObject();
                pluginJson.put("pack_name", plugin.packName);
                pluginJson.put("service_name", plugin.serviceName);
                pluginJson.put("params", plugin.params);
                startParams.put("fengwoo_plugin", pluginJson);
            }
        } catch (Exception e) {
        }
        MyLog.debug(logTag, startParams.toString());
        return startParams;
    }

    /**
     * Returns a new array in reverse order, so [a, b, c] gives [c, b, a]; null or empty input is
     * returned as it is. Entries that are not JSON objects are dropped, since getJSONObject throws
     * and the error is ignored.
     */
    private JSONArray reverseArray(final JSONArray array) {
        if (array == null || array.length() < 1) {
            return array;
        }
        JSONArray result = new JSONArray();
        for (int i = array.length() - 1; i >= 0; --i) {
            try {
                result.put(array.getJSONObject(i));
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Replaces statParams with a list of one entry: type 1, the target as key, count 1, and a json
     * object with the current time and network type.
     */
    private void buildStatParams(String target) {
        statParams = new JSONObject();
        try {

            JSONArray statList = new JSONArray();
            JSONObject stat = new JSONObject();
            stat.put("type", 1);
            stat.put("key", target);
            stat.put("count", 1);
            JSONObject json = new JSONObject();
            json.put("starttime", System.currentTimeMillis());
            json.put("start_net_type", Common.getNetworkType(activity));
            stat.put("json", json);
            statList.put(stat);

            statParams.put(Common.STAT_LIST_KEY, statList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drag handler for a floating view on the overlay: DOWN records the grab offset, MOVE moves
     * the view inside the overlay's bounds, and UP treats no movement as a click and otherwise
     * animates the view to the position from Common.calculateAnchoredParams.
     */
    private View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                int action = event.getAction();

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        touchOffsetX = rawX - lp.leftMargin;
                        touchOffsetY = rawY - lp.topMargin;
                        touchMoved = false;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout.LayoutParams moveParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        // New margins are clamped into the overlay: overlay width 1080, view width
                        // 100, grab offset 20 and raw x 1100 give 1080, clamped to 980.
                        int xAlign = rawX - touchOffsetX;
                        int yAlign = rawY - touchOffsetY;

                        if (xAlign < 0) {
                            xAlign = 0;
                        }
                        if (yAlign < 0) {
                            yAlign = 0;
                        }

                        if ((xAlign + v.getWidth()) > overlayLayout.getWidth()) {
                            xAlign = overlayLayout.getWidth() - v.getWidth();
                        }

                        if ((yAlign + v.getHeight()) > overlayLayout.getHeight()) {
                            yAlign = overlayLayout.getHeight() - v.getHeight();
                        }

                        int moveDistanceX = ((RelativeLayout.LayoutParams) v.getLayoutParams()).leftMargin - xAlign;
                        int moveDistanceY = ((RelativeLayout.LayoutParams) v.getLayoutParams()).topMargin - yAlign;
                        if (moveDistanceY < 0) {
                            moveDistanceY = -moveDistanceY;
                        }
                        if (moveDistanceX < 0) {
                            moveDistanceX = -moveDistanceX;
                        }

                        // Moves of 5 pixels or less on both axes are ignored, so a tap with slight
                        // jitter still counts as a click.
                        if (moveDistanceY > 5 || moveDistanceX > 5) {
                            moveParams.leftMargin = xAlign;
                            moveParams.topMargin = yAlign;
                            touchMoved = true;
                            v.setLayoutParams(moveParams);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        if (!touchMoved) {
                            if (callbackEvent != null) {
                                callbackEvent.onQIKeyClick(keyView);
                            }
                        } else {
                            // The final layout is applied only in onAnimationEnd, after the
                            // animation is cleared, so the view moves to its new place once the
                            // translation ends.
                            final RelativeLayout.LayoutParams relativeLayoutParams = Common.calculateAnchoredParams(v, overlayLayout);
                            Animation animation = Common.createTranslateAnimation(relativeLayoutParams,
                                    (RelativeLayout.LayoutParams) v.getLayoutParams(), new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            v.clearAnimation();
                                            v.setLayoutParams(relativeLayoutParams);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                            v.startAnimation(animation);
                        }

                        break;
                    default:
                        break;
                }
                // Always consumes the event, so views below never get these touches.
                return true;
            }
        };
    }

    public void initInflater() {
        activity.getLayoutInflater();
    }

    // 视频播放View创建
    public void createPlayerView() {
        // Builds a new SurfacePlayer and an empty overlay and adds them to the activity's content
        // in that order, so the overlay sits above the video and gets the touches. this.activity
        // must be set first, as startApp and attachApp do before calling this.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        player = new SurfacePlayer(activity);
        player.setOnSensorListener(new SurfacePlayer.OnSensorListener() {
            @Override
            public void onSensorChanged(int sensorType, float x, float y, float z) {
                // Sensor events are sent only once control is enabled and then at most once per 50
                // ms: events at t, t+30 and t+60 send the first and the third.
                if (canSendControl) {
                    long currentTimeMillis = System.currentTimeMillis();

                    // 传感器事件最多每 50ms 发送一次
                    if (currentTimeMillis - lastSensorTime > 50) {
                        lastSensorTime = currentTimeMillis;
                        agent.sendSensorEvent(clientId, sensorType, x, y, z);
                    }
                }
            }
        });

        activity.addContentView(player, layoutParams);

        overlayLayout = new RelativeLayout(activity);
        activity.addContentView(overlayLayout, layoutParams);

        // 播放对于手势的监听
        overlayLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch-down refreshes the session time in DataCenter.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DataCenter.getInstance().setSessionTime(System.currentTimeMillis());
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // A move is only recorded while the stored x or y is 0, which holds for the
                    // first move; later moves go to the agent with the overlay size.
                    if (lastTouchX == 0 || lastTouchY == 0) {
                        lastTouchX = event.getRawX();
                        lastTouchY = event.getRawY();
                    } else {
                        long currentTimeMillis = System.currentTimeMillis();
                        lastTouchTime = currentTimeMillis;
                        if (canSendControl) {
                            agent.dispatchTouchEvent(activity, event, clientId, overlayLayout.getWidth(), overlayLayout.getHeight());
                        } else {
                            MyLog.debug(logTag, "createPlayer canSendControl = false");
                        }
                        lastTouchX = event.getRawX();
                        lastTouchY = event.getRawY();
                    }
                } else {
                    // Every other action type is sent to the agent as soon as control is enabled.
                    if (canSendControl) {
                        agent.dispatchTouchEvent(activity, event, clientId, overlayLayout.getWidth(), overlayLayout.getHeight());
                    } else {
                        MyLog.debug(logTag, "createPlayer canSendControl = false");
                    }
                }
                // Every touch also goes to the listener, whether control is enabled or not.
                callbackEvent.onVideoTouchEvent(event);

                return true;
            }
        });

        // The listener gets a status line and the overlay as its loading view.
        if (callbackEvent != null) {
            callbackEvent.onRunningStatus("开始创建视频显示页面");
            callbackEvent.loading(overlayLayout);
        }
    }
}
