/*
 * Keeps a control channel to a remote session. Builder-style setters supply the host, client type
 * and ids, and connect() opens a QCConnection with this object as its listener; onConnected then
 * starts a keep-alive thread. Incoming frames pass through onData to a handler chosen by type
 * code. Key, touch, resolution and client messages are built with QCProtoBuilder and sent only
 * while isConnected holds. The keep-alive loop and the ack handler share three counters guarded by
 * lock, and close() resets settings, counters, connection and thread, so the setters and connect()
 * must be called again before reuse.
 */
package com.garretix.sdk.player;

import android.view.MotionEvent;

import com.blankj.utilcode.util.StringUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.garretix.sdk.common.Asserter;
import com.garretix.sdk.common.MyLog;
import com.garretix.sdk.common.QCCommon;
import com.garretix.sdk.datadef.QCCode;
import com.garretix.sdk.network.base.QCConnection;
import com.garretix.sdk.network.base.QCProtoBuilder;
import com.garretix.sdk.protobuf.ClientMessage;

import org.json.JSONObject;

public class QCController implements QCConnection.ConnectListener {
    private static String TAG = "qcsdk";
    private String serverHost = "";
    private int clientType = 0;
    private String sessionId = "";
    private String userId = "";
    private QCControllerEvent eventListener = null;
    private QCConnection connection = null;
    /**
     * The loop runs only while the current thread is this one, so replacing or nulling it ends an
     * older loop.
     */
    private volatile Thread keepAliveThread = null;
    /**
     * Stays true until onConnected; the keep-alive loop exits as soon as it sees it set.
     */
    private volatile boolean closed = true;
    /**
     * Ticks, about one second each, left to wait for a keep-alive ack before the loop gives up.
     */
    private volatile int timeoutCounter = 20;
    /**
     * Ticks until the next keep-alive; the loop decrements only positive values, so -1 never
     * reaches 0 by counting.
     */
    private volatile int keepAliveCountdown = -1;
    private volatile int keepAliveStatus = 1;
    private final Object lock = new Object();

    public QCController() {
    }

    /**
     * The whole text is lowercased before the JSON parse, so the key and the message value both
     * arrive in lower case. An empty content value is dropped, and any failure from parsing, a
     * missing key or the listener call is caught and logged.
     */
    private void handleClientMsg(byte[] data) {
        try {
            ClientMessage.SendClientMsg_Req command = ClientMessage.SendClientMsg_Req.parseFrom(data);
            String content = new String(command.getClientMsg().toByteArray());
            content = content.toLowerCase();
            MyLog.i(TAG, "client msg from device request : " + content);
            // "background" is passed on as is; anything else is JSON carrying the message in "content"
            if (!"background".equals(content)) {
                JSONObject jb = new JSONObject(content);
                content = jb.getString("content");
                if (StringUtils.isEmpty(content)) {
                    return;
                }
            }
            eventListener.onClientMsg(content);
        } catch (Exception e) {
            XLog.e("read cloud device msg fail " + QCCommon.getStackTraceString(e));
        }
    }

    private void handleClientMsgResp(byte[] data) {
        try {
            ClientMessage.SendClientMsg_Resp resp = ClientMessage.SendClientMsg_Resp.parseFrom(data);
            int code = resp.getHeader().getStatus();
            String reply = new String(resp.getReply().toByteArray());
            MyLog.i(TAG, "client msg from device response : " + reply + ", code : " + code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleIgnoredMsg(byte[] data) {
    }

    /**
     * An ack rearms the cycle: status goes back to counting down, and the next keep-alive is sent
     * 15 ticks later.
     */
    private void handleKeepAliveAck(byte[] data) {
        try {
            synchronized (this.lock) {
                this.keepAliveStatus = 1;
                this.keepAliveCountdown = 15;
                this.timeoutCounter = 20;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void handleStatusChange(byte[] data) {
        MyLog.d(TAG, "recevied msg，notify status change req");

        try {
            ClientMessage.NotifyStatusChange_Req reg = ClientMessage.NotifyStatusChange_Req.parseFrom(data);
            int status = reg.getSessionStatus().getNumber();
            MyLog.d(TAG, "parse status : " + status);
            // Session status 2 or -1 ends the session; the listener is told before close() clears
            // it.
            if (status == 2 || status == -1) {
                this.eventListener.onAppCrash();
                this.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * connect() does not check userId, but nothing is sent unless it is set.
     */
    private boolean isConnected() {
        String msg;
        if (StringUtils.isEmpty(this.sessionId)) {
            msg = "isConnected false. (session id is null)";
            MyLog.e(TAG, msg);
            return false;
        } else if (StringUtils.isEmpty(this.userId)) {
            msg = "isConnected false. (user id is null))";
            MyLog.e(TAG, msg);
            return false;
        } else if (this.connection == null) {
            msg = "isConnected false. (connection is null)";
            MyLog.e(TAG, msg);
            return false;
        } else if (this.connection.isClosed()) {
            msg = "isConnected false. (connection closed.)";
            MyLog.e(TAG, msg);
            return false;
        } else {
            return true;
        }
    }

    /**
     * When not connected the frame is dropped with a log; send failures are logged, not thrown.
     */
    private void sendData(byte[] data, int dataType) {
        if (!this.isConnected()) {
            MyLog.e(TAG, "connection closed.");
        } else {
            try {
                this.connection.sendData(data, dataType);
            } catch (Exception e) {
                MyLog.e(TAG, "send data fail " + QCCommon.getStackTraceString(e));
            }

        }
    }

    private void sendKeepAlive() {
        try {
            if (!this.isConnected()) {
                return;
            }

            byte[] data = QCProtoBuilder.buildKeepAlive(this.sessionId, this.userId, 0);
            this.connection.sendData(data, 1001);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Example: after an ack, 15 ticks pass, a keep-alive goes out and status becomes 0. If no ack
     * arrives within 20 more ticks, the loop breaks.
     */
    private void runKeepAliveLoop() {
        while(!Thread.currentThread().isInterrupted() && Thread.currentThread() == this.keepAliveThread) {
            if (this.closed) {
                MyLog.d(TAG, "LoopKeepAlive closed.");
                break;
            }

            long timeCount = System.currentTimeMillis();
            synchronized(this.lock) {
                // status 1: counting down to the next keep-alive; status 0: waiting for its ack
                if (this.keepAliveStatus == 1) {
                    if (this.keepAliveCountdown > 0) {
                        --this.keepAliveCountdown;
                    }

                    if (this.keepAliveCountdown == 0) {
                        this.keepAliveStatus = 0;
                        this.timeoutCounter = 20;
                        this.keepAliveCountdown = -1;
                        this.sendKeepAlive();
                    }
                } else {
                    if (this.keepAliveStatus != 0) {
                        MyLog.d(TAG, "LoopKeepAlive status error! status : " + this.keepAliveStatus);
                        break;
                    }

                    MyLog.d(TAG, "LoopKeepAlive status waiting.");
                    if (this.timeoutCounter > 0) {
                        --this.timeoutCounter;
                    }

                    if (this.timeoutCounter == 0) {
                        MyLog.d(TAG, "LoopKeepAlive after timeout");
                        break;
                    }
                }
            }

            // Sleeps what remains of 1000 ms: a pass that took 30 ms sleeps 970 ms, and a pass
            // longer than 1000 ms does not sleep.
            timeCount = 1000L - System.currentTimeMillis() + timeCount;
            if (timeCount > 0L && Thread.currentThread().getState() == Thread.State.RUNNABLE) {
                QCCommon.sleep(timeCount);
            }
        }

        // A loop that ended by timeout or a bad status closes the controller; one ended by close()
        // or by being replaced does not close it again.
        if (!this.closed && Thread.currentThread() == this.keepAliveThread) {
            this.close();
        }

    }

    public QCController setServerHost(String host) {
        this.serverHost = host;
        return this;
    }

    public QCController setClientType(int type) {
        this.clientType = type;
        return this;
    }

    public QCController setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public QCController setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public QCController setEventListener(QCControllerEvent listener) {
        this.eventListener = listener;
        return this;
    }

    /**
     * Requires serverHost and sessionId; if already connected it only logs. Otherwise the old
     * connection and keep-alive thread are discarded, and a new QCConnection is opened with
     * clientType as its port. The result arrives through onConnected or onError.
     */
    public void connect() {
        if (Asserter.checkNotEmpty("server host", this.serverHost).isSucceed()) {
            if (Asserter.checkNotEmpty("session id ", this.sessionId).isSucceed()) {
                if (this.isConnected()) {
                    MyLog.d(TAG, "start connected.");
                } else {
                    if (this.connection != null) {
                        this.connection.close();
                        this.connection = null;
                    }

                    if (this.keepAliveThread != null) {
                        this.keepAliveThread.interrupt();
                        this.keepAliveThread = null;
                    }

                    XLog.i(TAG, "qc controller start.");
                    this.connection = new QCConnection();
                    this.connection.setHost(this.serverHost).setPort(this.clientType)
                            .setListener(this).connect();
                }
            }
        }
    }

    /**
     * Because the listener and all settings are cleared, a later connect() fails its checks until
     * the setters run again.
     */
    public void close() {
        MyLog.d(TAG, "close.");
        if (this.connection != null) {
            this.connection.close();
            this.connection = null;
        }

        this.serverHost = "";
        this.clientType = 0;
        this.sessionId = "";
        this.userId = "";
        this.eventListener = null;
        this.closed = true;
        this.timeoutCounter = 20;
        this.keepAliveCountdown = -1;
        this.keepAliveStatus = 1;
        if (this.keepAliveThread != null) {
            try {
                this.keepAliveThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.keepAliveThread = null;
        }

    }

    @Override
    public void onError(QCCode code, String msg) {
        XLog.e("onConnectError err:%s  msg:%s ", code.toString(), msg);
        // The listener is notified before close(), because close() sets it to null.
        if (this.eventListener != null) {
            this.eventListener.onControllerError(code, msg);
        }

        this.close();
    }

    /**
     * Sends the first keep-alive right away and waits up to 20 ticks for its ack. The countdown is
     * -1, so the loop sends nothing more until an ack sets it to 15.
     */
    @Override
    public void onConnected() {
        MyLog.d(TAG, "on connect controller succeed");
        if (this.eventListener != null) {
            this.eventListener.onControllerSuccess();
        }

        // Must be cleared before the thread starts; with closed still true, the loop would exit on
        // its first pass.
        this.closed = false;
        synchronized (this.lock) {
            this.keepAliveStatus = 0;
            this.timeoutCounter = 20;
            this.keepAliveCountdown = -1;
        }
        this.keepAliveThread = new Thread(new Runnable() {
            public void run() {
                QCController.this.runKeepAliveLoop();
            }
        });
        this.keepAliveThread.setName("QCController keep alive");
        this.keepAliveThread.start();
        this.sendKeepAlive();
    }

    @Override
    public void onData(int dataType, byte[] data) {
        switch(dataType) {
            case 1022:
                this.handleClientMsg(data);
                break;
            case 1023:
                this.handleStatusChange(data);
                break;
            case 33769:
                this.handleKeepAliveAck(data);
                break;
            case 33773:
                this.handleIgnoredMsg(data);
                break;
            case 33790:
                this.handleClientMsgResp(data);
                break;
            default:
                MyLog.d(TAG, "onReceiveData unknown proto type : " + dataType);
        }

    }

    /**
     * The message ids come from the arguments, while sendData checks the stored ids.
     */
    public void sendCommand(String sessionId, String userId, int keyCode) {
        byte[] data = QCProtoBuilder.buildKeyEvent(sessionId, userId, keyCode);
        this.sendData(data, 1003);
    }

    public void sendOperation(String sessionId, String userId, String screenSize, String content) {
        byte[] data = QCProtoBuilder.buildSwitchResolution(sessionId, userId, screenSize, 0);
        this.sendData(data, 1005);
    }

    /**
     * Dimensions are swapped so that width is the larger one: 720 x 1280 is sent as 1280 x 720.
     */
    public void sendTouchEvent(MotionEvent event, int width, int height, boolean isPortrait) {
        if (width <= height) {
            int i = width;
            width = height;
            height = i;
        }

        byte[] data = QCProtoBuilder.buildTouchEvent(this.sessionId, this.userId, width, height, isPortrait, event, 0);
        this.sendData(data, 1004);
    }

    /**
     * Wraps content in JSON with type, sequence 0 and content keys; handleClientMsg reads the same
     * content key from incoming 1022 frames.
     */
    public void sendClientMsg(String sessionId, String userId, String clientType, String content, int
            maxSequence) {
        ClientMsg clientMsg = new ClientMsg();
        clientMsg.type = clientType;
        clientMsg.sequence = 0;
        clientMsg.content = content;
        String datatoString = (new Gson()).toJson(clientMsg);
        byte[] data = QCProtoBuilder.buildClientMsg(sessionId, userId, datatoString, maxSequence, 0);
        this.sendData(data, 1022);
    }

    /**
     * SerializedName fixes the JSON keys regardless of the field names.
     */
    private static class ClientMsg {
        @SerializedName("type")
        public String type;
        @SerializedName("sequence")
        public int sequence;
        @SerializedName("content")
        public String content;

        private ClientMsg() {
        }
    }
}
