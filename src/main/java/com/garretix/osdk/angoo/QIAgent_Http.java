/*
 * Runs a control connection to a remote session over QISocket_Http. It forwards local touch,
 * motion, sensor, key and text-message input as protobuf messages, and it parses framed replies
 * from the socket. Each outgoing message is serialized on the caller's thread and handed to a
 * SocketTask on AsyncTask's thread pool, which calls sendBytes; sendBytes drops the message unless
 * a socket exists and connected is set. Incoming chunks pass through onDataReceived, which
 * reassembles framed packets and hands each one to handlePacket, which dispatches by type to
 * QIAgentEvent callbacks. Calling connect starts a connection; its success callbacks start a
 * one-second status timer and a 15-second keep-alive sender, and stopTimers, disconnect and
 * connectInterrupted cancel them.
 */
package com.garretix.osdk.angoo;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.garretix.osdk.common.DataCenter;
import com.garretix.osdk.common.DeviceInfo;
import com.garretix.osdk.common.MyLog;
import com.garretix.osdk.protobuf.ClientMessage;
import com.garretix.osdk.protobuf.Common;
import com.garretix.osdk.protobuf.MessageHeader;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QIAgent_Http {

    private static String logTag = "qcsdk";
    private Context context;
    // socket
    private QISocket_Http socket;
    /**
     * Client id used by the keep-alive requests sent on connect and by the keep-alive timer; the
     * connect callbacks skip the first request when it is null.
     */
    private String clientId = null;
    private String sessionId = "";
    private Timer statusTimer;
    private TimerTask statusTask;
    private TimerTask keepAliveTask;
    private Timer keepAliveTimer;
    /**
     * Counts one-second status ticks in which no keep-alive response has arrived since connect. It
     * is reset by connect and by each response, and checkKeepLive reads it only while
     * lastKeepAliveTime is 0.
     */
    private int missedKeepAliveCount = 0;
    /**
     * Wall-clock time of the latest keep-alive response, 0 until one arrives after connect. The
     * receive path writes it and the status timer reads it, so every access goes through timeLock.
     */
    private long lastKeepAliveTime=0;
    /**
     * Received bytes that do not yet form a complete packet; null when nothing is buffered or
     * after a bad frame is discarded.
     */
    private byte[] pendingBytes;
    private QIAgentEvent listener;
    /**
     * Receives the header status of a 33790 reply. Each sendClientMsg2 call replaces it, so only
     * the latest caller is notified.
     */
    public SendMsgCallback sendMsgCallback;
    private String host;
    private int port;
    /**
     * Reused for every call of its send method; each call sets header, ids and event before
     * building, so no field carries over from the previous message.
     */
    private ClientMessage.SendMotionEvent.Builder motionEventBuilder = ClientMessage.SendMotionEvent.newBuilder();
    private ClientMessage.SendTouchEvent.Builder touchEventBuilder = ClientMessage.SendTouchEvent.newBuilder();
    private ClientMessage.SendSensorEvent.Builder sensorEventBuilder = ClientMessage.SendSensorEvent.newBuilder();
    private Object timeLock=new Object();

    /**
     * Shared across pointers; buildPointerCoords sets every field it uses before each build, so
     * one pointer's values do not leak into the next.
     */
    private Common.PointerCoords.Builder pointerCoordsBuilder = Common.PointerCoords.newBuilder();
    private int retryCount = 0;
    /**
     * Gates sendBytes. The success callbacks set it and connect clears it at its start.
     */
    private boolean connected = false;
    /**
     * Number of interruptions in a row while the device still reports a network. Either success
     * callback resets it to 0, and it is passed to netError.
     */
    public int netErrorCount=0;
    private boolean connecting=false;


    /**
     * Callbacks to the owner of the connection: connection outcome, remote status changes,
     * messages, and foreground-app changes seen by the status timer.
     */
    public interface QIAgentEvent {
        void onConnectSuccess(String tag);

        void socketClose();

        void appCrash();

        void sendClientMsg(Object obj);

        void netError(int errorCount);

        void topActivity(String msg);

        void clientExit();
    }


    /**
     * Only stores its arguments; no connection is made until connect is called.
     */
    public QIAgent_Http(String host, int port, String clientId,String sessionId, Context context, QIAgentEvent listener){
        this.context=context;
        this.clientId=clientId;
        this.listener=listener;
        this.host=host;
        this.port=port;
        this.sessionId=sessionId;
    }

    /**
     * The old socket is closed and the timers are stopped even when a connect is already in
     * progress; only after that does the call return early if connecting is still set. The
     * keep-alive state is reset here so that checkKeepLive starts counting afresh for the new
     * socket.
     */
    public void connect(final boolean isReconnect){
        try {
            if(null!= socket){
                socket.close();
            }
        } catch (Exception e) {

        }finally {
            stopTimers();
        }
        // The two success callbacks and connectInterrupted clear this flag.
        if(this.connecting){
            return;
        }
        connecting=true;
        missedKeepAliveCount=0;
        synchronized (timeLock){
            lastKeepAliveTime=0;
        }
        connected=false;
        socket = new QISocket_Http(host, port, context, isReconnect, new QISocket_Http.QISocketEvent() {
            public void connectSuccess() {
                connected=true;
                // Timers start here rather than in connect, so the keep-alive check begins
                // counting only once the socket is up.
                startTimers();
                MyLog.info(logTag, "connect connectSuccess");
                if (clientId != null) {
                    // Sends one keep-alive right away; the timer's first one follows 15 s later.
                    keepLive(clientId);
                }
                netErrorCount=0;
                connecting=false;
                listener.onConnectSuccess("\u63a7\u5236\u6d41\uff1a"+host+":"+port+":\u8fde\u63a5\u6210\u529f");
            }

            public void reConnectSuccess() {
                connected=true;
                startTimers();
                MyLog.info(logTag, "connect reConnectSuccess");
                listener.onConnectSuccess("\u63a7\u5236\u6d41\uff1a"+host+":"+port+":\u91cd\u8fde\u63a5\u6210\u529f");
                if (clientId != null) {
                    keepLive(clientId);
                }
                netErrorCount=0;
                connecting=false;
            }

            public void receiveData(byte[] data) {
                onDataReceived(data);
            }

            // With no network at all the owner gets socketClose. Otherwise it gets netError with
            // the running count; for example, a third interruption with no success in between
            // reports 3.
            public void connectInterrupted() {
                stopTimers();
                connecting=false;
                String networkType = com.garretix.osdk.common.Common.getNetworkType(context);
                if (networkType.equals(com.garretix.osdk.common.Common.NET_INVALID)) {
                    if (listener != null) {
                        listener.socketClose();
                    }
                } else {
                    netErrorCount++;
                    if (listener != null) {
                        listener.netError(netErrorCount);
                    }
                }
            }
        });
    }

    /**
     * Orders the given dimensions as (larger, smaller) so the stream width is the longer side, and
     * treats the screen as landscape when its height is below its width. sendTouchEvent receives
     * DataCenter's host value as its sessionId argument and this method's sessionId as its
     * clientId. Exceptions from the screen queries or from sending are printed, and the event is
     * dropped.
     */
    public void dispatchTouchEvent(Activity activity,MotionEvent event,String sessionId,int width,int height){
        int bigger=0;
        int smaller=0;
        if(width>height){
            bigger=width;
            smaller=height;
        }else{
            bigger=height;
            smaller=width;
        }

        try {
            if(com.garretix.osdk.common.Common.getScreenHeight(activity)<com.garretix.osdk.common.Common.getScreenWidth(activity)){
                sendTouchEvent(bigger,smaller,DataCenter.getInstance().host,sessionId,true,event);
            }else{
                sendTouchEvent(bigger,smaller,DataCenter.getInstance().host,sessionId,false,event);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Packs the three axis values in x, y, z order. The message's session id is DataCenter's host
     * value and its client id is the sessionId argument. As with the other senders, it serializes
     * here and leaves the write to a SocketTask.
     */
    public void sendSensorEvent(String sessionId, int sensorType, float sensorX, float sensorY, float sensorZ){
        Common.SensorEvent.Builder temBuilder=Common.SensorEvent.newBuilder();
        temBuilder.setType(Common.SensorType.valueOf(sensorType));
        temBuilder.addValues(sensorX);
        temBuilder.addValues(sensorY);
        temBuilder.addValues(sensorZ);

        sensorEventBuilder.setHeader(buildHeader(1, 1007, 0));
        sensorEventBuilder.setSessionId(DataCenter.getInstance().host);
        sensorEventBuilder.setClientId(sessionId);
        sensorEventBuilder.setEvent(temBuilder.build());

        ClientMessage.SendSensorEvent req = sensorEventBuilder.build();
        SocketTask task = new SocketTask();
        NetObject obj = new NetObject();
        obj.content = req.toByteArray();
        obj.contentType = 1007;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,obj);
    }

    /**
     * The header type must match the frame type passed to sendBytes, for example 1002 for motion
     * events. The status written is 0 for every caller.
     */
    private MessageHeader.Header buildHeader(int version, int type, int status) {
        MessageHeader.Header.Builder builder = MessageHeader.Header.newBuilder();
        builder.setVersion(version);
        builder.setType(type);
        builder.setStatus(0);
        return builder.build();
    }

    /**
     * Runs on an AsyncTask pool thread. When no socket exists or connected is false, the message
     * is dropped with no error and no retry.
     */
    private void sendBytes(byte[] bytes, int type) {
        if (this.socket != null&&connected) {
            this.socket.send(bytes, type);
        }
    }


    /**
     * Any failure in close, including having no socket yet, is swallowed in closeSocket.
     */
    public void disconnect() {
        this.stopTimers();
        this.closeSocket();
    }

    /**
     * Copies DeviceInfo fields into a ClientInfo message; userKey is set only when it is non-null.
     */
    private Common.ClientInfo buildClientInfo(DeviceInfo deviceInfo, String userKey) {
        Common.ClientInfo.Builder builder = Common.ClientInfo.newBuilder();
        builder.setIp(deviceInfo.ip);
        builder.setAppKey(deviceInfo.appKey);
        builder.setAppName(deviceInfo.appName);
        builder.setModel(deviceInfo.model);
        builder.setBuildId(deviceInfo.buildId);
        builder.setManufacturer(deviceInfo.manufacturer);
        builder.setOsRelease(deviceInfo.osRelease);
        builder.setMacAddress(deviceInfo.macAddress);
        builder.setImei(deviceInfo.imei);
        builder.setAndroidId(deviceInfo.androidId);
        builder.setNetworkName(deviceInfo.networkName);
        if (userKey != null)
            builder.setUserKey(userKey);
        builder.setResolution(deviceInfo.resolution);

        return builder.build();
    }

    /**
     * Copies the event's scalar fields and maps the primary pointer to 0..1 coordinates. Example
     * in portrait with screenWidth 1920 and screenHeight 1080: a touch at x=108, y=480 gives
     * X=480/1920=0.25 and Y=(1080-108)/1080=0.9. Pointer ids and coordinates are added in the same
     * order, so index i of both lists is the same pointer.
     */
    private Common.MotionEvent buildMotionEvent(MotionEvent event, int screenWidth, int screenHeight,boolean isLandscape) {
        Common.MotionEvent.Builder builder = Common.MotionEvent.newBuilder();
        builder.setAction(event.getAction());
        builder.setDownTime(event.getDownTime());
        builder.setEventTime(event.getEventTime());
        builder.setMetaState(event.getMetaState());
        float x = event.getX();
        float y = event.getY();
        // in portrait the axes are swapped to match the landscape stream
        float normalizedX = isLandscape ? x / screenWidth : y / screenWidth;
        float normalizedY = isLandscape ? y / screenHeight : (screenHeight - x) / screenHeight;
        builder.setX(normalizedX);
        builder.setY(normalizedY);
        builder.setEdgeFlags(event.getEdgeFlags());
        builder.setSource(event.getSource());
        builder.setFlags(event.getFlags());
        builder.setDeviceId(event.getDeviceId());
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; ++i) {
            builder.addPointerIds(event.getPointerId(i));
            builder.addPointerCoords(buildPointerCoords(event, i, screenWidth, screenHeight,isLandscape));
        }

        for (int i = 0; i < pointerCount; ++i) {
            MotionEvent.PointerProperties temProp = new MotionEvent.PointerProperties();
            event.getPointerProperties(i, temProp);
        }
        return builder.build();
    }

    /**
     * Normalizes with the same axis mapping as buildMotionEvent. Pressure, size, tool and touch
     * axes are copied unscaled, and orientation is truncated to an int.
     */
    private Common.PointerCoords buildPointerCoords(MotionEvent event, int index, int width, int height,boolean isLandscape) {
        MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
        event.getPointerCoords(index, pointerCoords);
        if(isLandscape){
            pointerCoordsBuilder.setX(pointerCoords.getAxisValue(MotionEvent.AXIS_X) / width);
            pointerCoordsBuilder.setY(pointerCoords.getAxisValue(MotionEvent.AXIS_Y) / height);
        }else{
            pointerCoordsBuilder.setX(pointerCoords.getAxisValue(MotionEvent.AXIS_Y) / width);
            pointerCoordsBuilder.setY((height - pointerCoords.getAxisValue(MotionEvent.AXIS_X)) / height);
        }
        pointerCoordsBuilder.setPressure(pointerCoords.getAxisValue(MotionEvent.AXIS_PRESSURE));
        pointerCoordsBuilder.setSize(pointerCoords.getAxisValue(MotionEvent.AXIS_SIZE));
        pointerCoordsBuilder.setToolMinor(pointerCoords.getAxisValue(MotionEvent.AXIS_TOOL_MINOR));
        pointerCoordsBuilder.setToolMajor(pointerCoords.getAxisValue(MotionEvent.AXIS_TOOL_MAJOR));
        pointerCoordsBuilder.setTouchMajor(pointerCoords.getAxisValue(MotionEvent.AXIS_TOUCH_MAJOR));
        pointerCoordsBuilder.setTouchMinor(pointerCoords.getAxisValue(MotionEvent.AXIS_TOUCH_MINOR));
        pointerCoordsBuilder.setOrientation((int) pointerCoords.getAxisValue(MotionEvent.AXIS_ORIENTATION));
        return pointerCoordsBuilder.build();
    }

    /**
     * Returns without sending when sessionId is null.
     */
    private void sendMotionEvent(int width, int height, String sessionId, String clientId, MotionEvent event, boolean isLandscape) {
        if (sessionId == null) {
            return;
        }
        motionEventBuilder.setHeader(buildHeader(1, 1002, 0));
        motionEventBuilder.setSessionId(sessionId);
        motionEventBuilder.setClientId(clientId);
        motionEventBuilder.setEvent(buildMotionEvent(event,width,height,isLandscape));
        ClientMessage.SendMotionEvent req = motionEventBuilder.build();
        SocketTask task = new SocketTask();
        NetObject obj = new NetObject();
        obj.content = req.toByteArray();
        obj.contentType = 1002;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,obj);
    }

    /**
     * Builds one TouchPoint per pointer. Every pointer is reported as a move except the one named
     * by the action's pointer index, which gets down or up. Example: a second finger landing gives
     * ACTION_POINTER_DOWN with index 1, so point 1 is down and point 0 is move.
     */
    private void sendTouchEvent(int width, int height, String sessionId, String clientId,boolean isLandscape, MotionEvent event) {
        if (sessionId == null) {
            return;
        }
        touchEventBuilder.setHeader(buildHeader(1, 1004, 0));
        touchEventBuilder.setSessionId(sessionId);
        touchEventBuilder.setClientId(clientId);
        int pointerCount = event.getPointerCount();
        int defaultAction = event.getAction();
        int action = defaultAction & MotionEvent.ACTION_MASK;
        // For plain ACTION_DOWN and ACTION_UP the index bits are 0, so the first pointer carries
        // the down or up state.
        int index = (defaultAction >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) & 0xFF;


        Common.TouchEvent.Builder rootBuilder = Common.TouchEvent.newBuilder();

        for (int i = 0; i != pointerCount; ++i) {
            Common.TouchPoint.Builder pointBuilder = Common.TouchPoint.newBuilder();
            pointBuilder.setPointerId(i);
            pointBuilder.setAction(Common.TouchAction.ACTION_MOVE);
            if (index == i) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        pointBuilder.setAction(Common.TouchAction.ACTION_DOWN);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        pointBuilder.setAction(Common.TouchAction.ACTION_UP);
                        break;
                    default:
                        break;
                }
            }
            // Replaces the loop index set above with the event's own pointer id, which can differ
            // from i after fingers lift.
            pointBuilder.setPointerId(event.getPointerId(i));
            float x = event.getX(i);
            float y = event.getY(i);
            float normalizedX = isLandscape ? x / width : y / width;
            float normalizedY = isLandscape ? y / height : (height - x) / height;

            pointBuilder.setX(normalizedX);
            pointBuilder.setY(normalizedY);
            rootBuilder.addPoints(pointBuilder.build());
        }

        touchEventBuilder.setEvent(rootBuilder.build());
        ClientMessage.SendTouchEvent req = touchEventBuilder.build();
        SocketTask task = new SocketTask();
        NetObject obj = new NetObject();
        obj.content = req.toByteArray();
        obj.contentType = 1004;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,obj);
    }

    /**
     * Moves the socket write off the caller's thread; it returns null because no result is used.
     */
    private class SocketTask extends AsyncTask<NetObject,Integer,Boolean> {
        @Override
        protected Boolean doInBackground(NetObject... netObj) {
            NetObject obj = netObj[0];
            QIAgent_Http.this.sendBytes(obj.content, obj.contentType);
            return null;
        }
    }

    // packet layout: 4-byte head, 4-byte size (content length + 4), 4-byte type, content
    private void onDataReceived(byte[] bytes) {
        // Appends the new chunk to any buffered bytes, copying it so the caller's array is not
        // kept.
        byte[] tempSrcBytes = pendingBytes;
        if (tempSrcBytes == null) {
            pendingBytes = new byte[bytes.length];
            System.arraycopy(bytes, 0, pendingBytes, 0, bytes.length);
        } else {
            tempSrcBytes = new byte[bytes.length + pendingBytes.length];
            System.arraycopy(pendingBytes, 0, tempSrcBytes, 0, pendingBytes.length);
            System.arraycopy(bytes, 0, tempSrcBytes, pendingBytes.length, bytes.length);
            pendingBytes = tempSrcBytes;
        }

        while (true) {
            // At least 12 bytes are needed before parsing starts. A packet with empty content
            // (exactly 12 bytes) is parsed at once.
            if (pendingBytes.length < 12) {
                return;
            }
            tempSrcBytes = new byte[4];
            System.arraycopy(pendingBytes, 0, tempSrcBytes, 0, 4);
            String headStr = new String(tempSrcBytes);
            // A head that does not match means the stream is out of step, so the whole buffer is
            // dropped instead of scanning for the next marker.
            if (!headStr.equals(com.garretix.osdk.common.Common.DEFAULT_PORT)) {
                pendingBytes = null;
                return;
            }
            tempSrcBytes = new byte[4];
            System.arraycopy(pendingBytes, 4, tempSrcBytes, 0, 4);
            int contentLen = com.garretix.osdk.common.Common.bytesToIntLittleEndian(tempSrcBytes);
            // The size field counts the content plus the 4-byte type, so a value below 4 cannot be
            // a valid frame; the upper bound keeps contentLen + 8 from overflowing.
            if (contentLen < 4 || contentLen > Integer.MAX_VALUE - 8) {
                pendingBytes = null;
                return;
            }
            // Total frame length is size + 8. For example, 10 bytes of content give size 14 and a
            // 22-byte frame, so with 20 bytes buffered the method returns and waits for more.
            int currentLen = contentLen - 4 + 12;
            if (currentLen > pendingBytes.length) {
                return;
            }
            //获取到的数据长度大于Content的长度
            byte[] splitArray = new byte[contentLen + 8];
            System.arraycopy(pendingBytes, 0, splitArray, 0, splitArray.length);

            // Handling is synchronous, so callbacks fire on the thread that delivered the data.
            // The loop then continues with the leftover bytes, which may hold further complete
            // frames.
            handlePacket(splitArray);
            byte[] last = new byte[pendingBytes.length - splitArray.length];
            System.arraycopy(pendingBytes, splitArray.length, last, 0, last.length);
            pendingBytes = last;
        }
    }

    /**
     * Splits a complete frame into head, size, type and content, and checks head and size again
     * before dispatch; unknown types are only logged. Protobuf parse failures are caught in each
     * case, so one bad message does not stop the stream.
     */
    private void handlePacket(byte[] packetBytes) {
        byte[] typeBytes = new byte[4];
        byte[] conBytes = new byte[packetBytes.length - 12];
        byte[] sizeBytes = new byte[4];

        byte[] headBytes = new byte[4];
        System.arraycopy(packetBytes, 0, headBytes, 0, 4);
        System.arraycopy(packetBytes, 4, sizeBytes, 0, 4);
        System.arraycopy(packetBytes, 8, typeBytes, 0, 4);
        System.arraycopy(packetBytes, 12, conBytes, 0, packetBytes.length - 12);

        String head = new String(headBytes);
        int contentLen = com.garretix.osdk.common.Common.bytesToIntLittleEndian(sizeBytes);
        int conLen = conBytes.length;
        int typeInt = com.garretix.osdk.common.Common.bytesToIntLittleEndian(typeBytes);
        if (!head.equals(com.garretix.osdk.common.Common.DEFAULT_PORT)) {
            return;
        }
        if (contentLen - conLen != 4) {
            return;
        }
        switch (typeInt) {
            // On a remote status change, the status number is stored in DataCenter.port. On status
            // 2 or -1 the agent sends an answer, reports appCrash and closes the connection.
            case 1023:
                try {
                    ClientMessage.NotifyStatusChange_Req temReq = ClientMessage.NotifyStatusChange_Req.parseFrom(conBytes);
                    Common.SessionStatus sessionStatus = temReq.getSessionStatus();
                    DataCenter.getInstance().port=sessionStatus.getNumber();
                    int status = temReq.getSessionStatus().getNumber();
                    MyLog.warn(logTag, "parse status : " + status);
                    if (status == 2 || status == -1) {
                        sendStatusChangeResponse();
                        if (listener != null) {
                            listener.appCrash();
                        }
                        stopTimers();
                        disconnect();
                    }
                } catch (InvalidProtocolBufferException e) {

                }
                break;
            // A keep-alive response refreshes lastKeepAliveTime for checkKeepLive, unless
            // DataCenter's host is null, in which case the reply is ignored.
            case 33769:
                MyLog.info(logTag, "parse \u6536\u5230\u5fc3\u8df3\u54cd\u5e94");
                if(DataCenter.getInstance().host==null){
                    break;
                }
                synchronized (timeLock){
                    lastKeepAliveTime=System.currentTimeMillis();
                }
                missedKeepAliveCount=0;
                break;
            case 33773:
                try {
                    ClientMessage.SwitchResolution_Resp buildAccept = ClientMessage.SwitchResolution_Resp.parseFrom(conBytes);
                    MessageHeader.Header header = buildAccept.getHeader();
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
            // A message from the remote side: the text background is passed on and disconnects.
            // The text is then still parsed as JSON, and its content field, when present, goes to
            // sendClientMsg.
            case 1022:
                try {
                    ClientMessage.SendClientMsg_Req buildAccept = ClientMessage.SendClientMsg_Req.parseFrom(conBytes);
                    String result = new String(buildAccept.getClientMsg().toByteArray());
                    MyLog.debug(logTag, "parse ClientMsg ------------板子返回消息 : " + result);
                    if ("background".equalsIgnoreCase(result)) {
                        listener.sendClientMsg("background");
                        stopTimers();
                        disconnect();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        //消息正文
                        String msg = jsonObject.getString("content");
                        listener.sendClientMsg(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
            // Reply to sendClientMsg2: the header status reaches sendMsgCallback only when the
            // reply text parses as JSON.
            case 33790:
                try {
                    ClientMessage.SendClientMsg_Resp buildAccept = ClientMessage.SendClientMsg_Resp.parseFrom(conBytes);
                    int status = buildAccept.getHeader().getStatus();
                    String result = new String(buildAccept.getReply().toByteArray());
                    MyLog.debug(logTag, "parse ClientMsg ------------发送状态：" + result + " code : " + status);
                    try{
                        JSONObject jsonObject=new JSONObject(result);
                        if(sendMsgCallback!=null){
                            sendMsgCallback.onResponse(status);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
            default:
                MyLog.debug(logTag, "parse type : " + typeInt);
        }
    }

    /**
     * Acknowledges a status change with a message that carries only a header.
     */
    private void sendStatusChangeResponse() {
        ClientMessage.NotifyStatusChange_Resp.Builder builder = ClientMessage.NotifyStatusChange_Resp.newBuilder();
        builder.setHeader(buildHeader(1, 33791, 0));
        SocketTask task = new SocketTask();
        NetObject obj = new NetObject();
        obj.content = builder.build().toByteArray();
        obj.contentType = 33791;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,obj);
    }


    /**
     * Skips sending while DataCenter's host is null; that value is used as the request's session
     * id.
     */
    public void keepLive(String clientId) {
        MyLog.info(logTag,"keepLive");

        String tempSessionId=DataCenter.getInstance().host;
        if(tempSessionId==null){
            return;
        }
        ClientMessage.KeepAlive_Req.Builder builder = ClientMessage.KeepAlive_Req.newBuilder();
        builder.setHeader(buildHeader(1, 1001, 1));
        builder.setSessionId(tempSessionId);
        builder.setClientId(clientId);
        SocketTask task = new SocketTask();
        NetObject obj = new NetObject();
        obj.content = builder.build().toByteArray();
        obj.contentType = 1001;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,obj);
    }

    /**
     * The reply arrives as type 33773 in handlePacket, which parses it without notifying the
     * listener.
     */
    public void switchResolution(String sessionId,String clientId,String quality,String hostName) {
        if (sessionId == null) {
            return;
        }
        ClientMessage.SwitchResolution_Req.Builder builder = ClientMessage.SwitchResolution_Req.newBuilder();
        builder.setHeader(buildHeader(1, 1005, 0));
        builder.setSessionId(sessionId);
        builder.setClientId(clientId);
        builder.setQuality(quality);
        SocketTask task = new SocketTask();
        NetObject obj = new NetObject();
        obj.content = builder.build().toByteArray();
        obj.contentType = 1005;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,obj);
    }

    /**
     * Creates new Timer objects on each call because a cancelled java.util.Timer cannot be
     * rescheduled. stopTimers must run before a second call, or the earlier timers keep running.
     */
    private void startTimers() {
        statusTimer = new Timer();
        statusTask = new TimerTask() {
            @Override
            public void run() {
                QIAgent_Http.this.checkKeepLive();
                // The foreground name is split on dashes, with the package first and the activity
                // second, and names with fewer than three parts are ignored. A package other than
                // this app's is reported as clientExit.
                String curActivityName = com.garretix.osdk.common.Common.getForegroundActivityName(context);
                String[] temNames = curActivityName.split("-");
                if (temNames.length > 2) {
                    String packageName = temNames[0];
                    if (packageName != null && !packageName.equals(context.getPackageName())) {
                        if (listener != null) {
                            listener.clientExit();
                        }
                    } else {
                        String activityName = temNames[1];
                        if (listener != null) {
                            listener.topActivity(activityName);
                        }
                    }
                }
            }
        };
        statusTimer.schedule(statusTask, 1000, 1000);

        keepAliveTimer = new Timer();
        keepAliveTask = new TimerTask() {
            @Override
            public void run() {
                QIAgent_Http.this.keepLive(clientId);
            }
        };
        // With checkKeepLive's 20 s limit and this 15 s cadence, one lost response is enough for
        // the status timer to report socketClose.
        keepAliveTimer.schedule(keepAliveTask, 15000, 15000);
    }

    /**
     * Cancelling an already cancelled timer has no effect, and any exception is swallowed, so this
     * is safe to call repeatedly.
     */
    private void stopTimers() {

        try {
            if (statusTimer != null)
                statusTimer.cancel();
        } catch (Exception e) {

        }
        try {
            if (keepAliveTimer != null)
                keepAliveTimer.cancel();
        } catch (Exception e) {

        }

    }


    /**
     * Called once a second from the status timer. After a response has arrived, a gap of more than
     * 20 s since the last one ends the session. Before any response arrives, ten ticks are
     * counted, and the next tick forces dropTime to 42000 ms to take the same path.
     */
    private void checkKeepLive() {
        if(DataCenter.getInstance().host==null){
            return;
        }
        long curTime=System.currentTimeMillis();
        long dropTime=0;
        synchronized (timeLock){
            if(lastKeepAliveTime!=0){
                //检测时间戳
                dropTime=curTime-lastKeepAliveTime;
            }else{
                //没有任何时间戳
                if(missedKeepAliveCount>=10){
                    dropTime=21*2*1000;
                    MyLog.info(logTag,"checkKeepLiveResponse 21");
                }else{
                    missedKeepAliveCount++;
                    MyLog.info(logTag,"checkKeepLiveResponse neverReceiveKeepLiveRespCount="+missedKeepAliveCount);
                }
            }
        }

        // The timers are stopped before the owner is told, so socketClose is reported once per
        // timer run instead of every second.
        if(dropTime>20000){
            stopTimers();
            if(DataCenter.getInstance().host!=null&&listener!=null){
                listener.socketClose();
            }
        }
    }


    /**
     * Exceptions, including the one thrown when no socket exists yet, are swallowed.
     */
    private void closeSocket() {
        try {
            socket.close();
        } catch (Exception e) {

        }

    }

    /**
     * Sends a single key event with key code 4, Android's KEYCODE_BACK, rather than separate down
     * and up events.
     */
    public void sendBackKey(String sessionId, String clientId) {
        if (sessionId == null) {
            return;
        }
        ClientMessage.SendKeyEvent.Builder builder = ClientMessage.SendKeyEvent.newBuilder();
        builder.setSessionId(sessionId);
        builder.setClientId(clientId);
        Common.KeyEvent.Builder keyEvent = Common.KeyEvent.newBuilder();
        keyEvent.setKeyCode(4);
        builder.setEvent(keyEvent.build());
        builder.setHeader(buildHeader(1, 1003, 0));
        SocketTask task = new SocketTask();
        NetObject obj = new NetObject();
        obj.content = builder.build().toByteArray();
        obj.contentType = 1003;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,obj);
    }

    /**
     * Sends a single key event with key code 3, Android's KEYCODE_HOME.
     */
    public void sendHomeKey(String sessionId, String clientId) {
        if (sessionId == null) {
            return;
        }
        ClientMessage.SendKeyEvent.Builder builder = ClientMessage.SendKeyEvent.newBuilder();
        builder.setSessionId(sessionId);
        builder.setClientId(clientId);
        Common.KeyEvent.Builder keyEvent = Common.KeyEvent.newBuilder();
        keyEvent.setKeyCode(3);
        builder.setEvent(keyEvent.build());
        builder.setHeader(buildHeader(1, 1003, 0));
        SocketTask task = new SocketTask();
        NetObject obj = new NetObject();
        obj.content = builder.build().toByteArray();
        obj.contentType = 1003;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,obj);
    }

    /**
     * Sends a single key event with key code 82, Android's KEYCODE_MENU.
     */
    public void sendMenuKey(String sessionId, String clientId) {
        if (sessionId == null) {
            return;
        }
        ClientMessage.SendKeyEvent.Builder builder = ClientMessage.SendKeyEvent.newBuilder();
        builder.setSessionId(sessionId);
        builder.setClientId(clientId);
        Common.KeyEvent.Builder keyEvent = Common.KeyEvent.newBuilder();
        keyEvent.setKeyCode(82);
        builder.setEvent(keyEvent.build());
        builder.setHeader(buildHeader(1, 1003, 0));
        SocketTask task = new SocketTask();
        NetObject obj = new NetObject();
        obj.content = builder.build().toByteArray();
        obj.contentType = 1003;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,obj);
    }

    /**
     * Sends msg as UTF-8 with needReply set and the given timeout. The callback is stored before
     * sending and is answered from handlePacket's 33790 case; when sessionId is null the method
     * returns without storing it.
     */
    public void sendClientMsg2(String sessionId, String clientId,String msg,int timeout,SendMsgCallback callback) {
        if (sessionId == null) {
            return;
        }
        this.sendMsgCallback=callback;
        MyLog.debug(logTag, "sendClientMsg ----------  sessionId:" + sessionId + " clientId:" + clientId+" msg:"+msg+" timeout:"+timeout);
        ClientMessage.SendClientMsg_Req.Builder builder = ClientMessage.SendClientMsg_Req.newBuilder();
        builder.setSessionId(sessionId);
        builder.setClientId(clientId);
        builder.setHeader(buildHeader(1, 1022, 0));
        builder.setNeedReply(true);
        builder.setTimeout(timeout);
        builder.setClientMsg(ByteString.copyFromUtf8(msg));
        SocketTask task = new SocketTask();
        NetObject obj = new NetObject();
        obj.content = builder.build().toByteArray();
        obj.contentType = 1022;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,obj);
    }

}
