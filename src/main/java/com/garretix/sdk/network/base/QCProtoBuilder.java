/*
 * Serialises the client-to-server protobuf messages: key events, touch events, resolution
 * switches, client messages and keep-alives. Each message starts with a header from buildHeader.
 * The header holds a number from one static counter shared by all builders, a fixed type (1001
 * keep-alive, 1003 key, 1004 touch, 1005 resolution switch, 1022 client message) and a status. The
 * caller supplies the status, except for key events, which always use 0. Each method returns the
 * encoded bytes, ready to be framed and sent.
 */
package com.garretix.sdk.network.base;

import android.view.MotionEvent;

import com.google.protobuf.ByteString;
import com.garretix.sdk.protobuf.ClientMessage;
import com.garretix.sdk.protobuf.Common;
import com.garretix.sdk.protobuf.MessageHeader;

public class QCProtoBuilder {
    /**
     * Starts at 1 and goes up by one for every message built, across all message kinds.
     */
    private static int sequence = 1;
    /**
     * One builder reused by every touch event. Each call overwrites its header, session id, client
     * id and event, so no field carries over from the previous call.
     */
    private static ClientMessage.SendTouchEvent.Builder touchBuilder = ClientMessage.SendTouchEvent.newBuilder();

    private static int nextSequence() {
        int next = sequence;
        sequence++;
        return next;
    }

    private static MessageHeader.Header buildHeader(int seq, int type, int status) {
        MessageHeader.Header.Builder builder = MessageHeader.Header.newBuilder();
        builder.setSequence(seq);
        builder.setType(type);
        builder.setStatus(status);
        return builder.build();
    }

    /**
     * Key events always carry status 0 in their header.
     */
    public static byte[] buildKeyEvent(String sessionId, String clientId, int keyCode) {
        ClientMessage.SendKeyEvent.Builder builder = ClientMessage.SendKeyEvent.newBuilder();
        builder.setHeader(buildHeader(nextSequence(), 1003, 0));
        builder.setClientId(clientId);
        builder.setSessionId(sessionId);
        Common.KeyEvent.Builder eventBuilder = Common.KeyEvent.newBuilder();
        eventBuilder.setKeyCode(keyCode);
        builder.setEvent(eventBuilder.build());
        return builder.build().toByteArray();
    }

    public static byte[] buildTouchEvent(String sessionId,
                                         String clientId,
                                         int width,
                                         int height,
                                         boolean isPortrait,
                                         MotionEvent event,
                                         int status) {

        touchBuilder.setHeader(buildHeader(nextSequence(), 1004, status));
        touchBuilder.setSessionId(sessionId);

        touchBuilder.setClientId(clientId);
        int pointerCount = event.getPointerCount();

        int action = event.getAction();
        int maskAction = action & MotionEvent.ACTION_MASK;

        // Index of the pointer the action refers to. A second finger going down gives action
        // 0x0105, so index 1 and masked action ACTION_POINTER_DOWN. For ACTION_DOWN and ACTION_UP
        // the index bits are 0.
        int activePointerIndex =
                (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        Common.TouchEvent.Builder eventBuilder = Common.TouchEvent.newBuilder();
        // Sends every pointer in the event. All are reported as moves except the one at the action
        // index, which becomes DOWN or UP. Cancel and other actions leave every pointer as a move.
        for (int i = 0; i != pointerCount; ++i) {
            Common.TouchPoint.Builder pointBuiler = Common.TouchPoint.newBuilder();
            pointBuiler.setId(i);
            pointBuiler.setAction(Common.TouchAction.ACTION_MOVE);
            if (activePointerIndex == i) {
                if (maskAction == MotionEvent.ACTION_DOWN || maskAction == MotionEvent.ACTION_POINTER_DOWN) {
                    pointBuiler.setAction(Common.TouchAction.ACTION_DOWN);
                } else if (maskAction == MotionEvent.ACTION_UP || maskAction == MotionEvent.ACTION_POINTER_UP) {
                    pointBuiler.setAction(Common.TouchAction.ACTION_UP);
                }
            }

            // Sends the stable pointer id rather than the index, so the receiver can follow a
            // finger while others lift.
            pointBuiler.setId(event.getPointerId(i));
            float x = event.getX(i);
            float y = event.getY(i);

            float pointX = 0;
            float pointY = 0;
            // Coordinates become fractions of width and height. In portrait, a touch at (540, 960)
            // with width 1080 and height 1920 gives (0.5, 0.5). In landscape x and y swap roles,
            // so x 480 and y 270 with the same sizes give (0.25, 0.75).
            if (isPortrait) {
                pointX = x / width;
                pointY = y / height;
            } else {
                // rotate the point for landscape
                pointX = y / width;
                pointY = (height - x) / height;
            }

            pointBuiler.setX(pointX); // normalize!
            pointBuiler.setY(pointY); // normalize!
            eventBuilder.addPoints(pointBuiler.build());
        }

        touchBuilder.setEvent(eventBuilder.build());
        return touchBuilder.build().toByteArray();
    }

    /**
     * The resolution string is sent in the message's quality field under type 1005.
     */
    public static byte[] buildSwitchResolution(String sessionId, String clientId, String resolution, int status) {
        ClientMessage.SwitchResolution_Req.Builder builder = ClientMessage.SwitchResolution_Req.newBuilder();
        builder.setHeader(buildHeader(nextSequence(), 1005, status));
        builder.setClientId(clientId);
        builder.setSessionId(sessionId);
        builder.setQuality(resolution);
        return builder.build().toByteArray();
    }

    /**
     * The message text is sent as UTF-8 bytes.
     */
    public static byte[] buildClientMsg(String sessionId, String clientId, String msg, int msgLen, int status) {
        ClientMessage.SendClientMsg_Req.Builder builder = ClientMessage.SendClientMsg_Req.newBuilder();
        builder.setHeader(buildHeader(nextSequence(), 1022, status));
        builder.setClientId(clientId);
        builder.setSessionId(sessionId);
        builder.setClientMsg(ByteString.copyFromUtf8(msg));
        return builder.build().toByteArray();
    }

    /**
     * Keep-alives carry only the header and the two ids, under type 1001.
     */
    public static byte[] buildKeepAlive(String sessionId, String clientId, int status) {
        ClientMessage.KeepAlive_Req.Builder builder = ClientMessage.KeepAlive_Req.newBuilder();
        builder.setHeader(buildHeader(nextSequence(), 1001, status));
        builder.setClientId(clientId);
        builder.setSessionId(sessionId);
        return builder.build().toByteArray();
    }
}
