/*
 * Keeps one framed TCP connection that sends and receives typed binary messages. connect() opens
 * the socket on a dedicated thread, which then runs readLoop. readLoop reassembles frames from the
 * byte stream and passes each through parseData to the listener's onData. sendData writes frames
 * from the AsyncTask thread pool through sendFrame. A frame is a 12-byte header (the ASCII magic
 * "1528", a length equal to the payload size plus 4, and a type) followed by the payload. The
 * caller, connection and send threads all share close() and the closed flag, which stop the loop
 * and silence errors caused by a deliberate shutdown.
 */
package com.garretix.sdk.network.base;

import android.os.AsyncTask;

import com.blankj.utilcode.util.StringUtils;
import com.elvishew.xlog.XLog;
import com.garretix.sdk.common.MyLog;
import com.garretix.sdk.common.QCCommon;
import com.garretix.sdk.datadef.QCCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class QCConnection {
    /**
     * Callbacks arrive off the main thread: onConnected and onData on the connection thread, and
     * onError on whichever thread hit the failure.
     */
    public interface ConnectListener {
        void onConnected();

        void onData(int type, byte[] data);

        void onError(QCCode errCode, String errmsg);
    }

    private static String TAG = "qcsdk";

    private String host = "";
    private int port = 0;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private ConnectListener listener = null;
    /**
     * Starts false and is set by every close(), including the one at the start of connect(). It is
     * cleared only after a new socket connects, so it stays true while an attempt is pending.
     * Exceptions seen while it is true count as shutdown rather than errors.
     */
    private boolean closed = false;

    /**
     * The thread of the current connection. close() clears it, so a loop from an older connection
     * can recognise itself as stale.
     */
    private Thread thread = null;
    /**
     * Bytes received that do not yet form a complete frame, carried over between reads. Only the
     * read loop touches it.
     */
    private byte[] pendingData = null;

    private class AsyncSendObject {
        public byte[] data;
        public int type;
    }

    /**
     * Runs one sendFrame per task, so callers of sendData never block on the socket write.
     */
    private class AsyncSendTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            AsyncSendObject sendObj = (AsyncSendObject) objects[0];
            sendFrame(sendObj.data, sendObj.type);
            return null;
        }
    }

    /**
     * Expects exactly one complete frame, which readLoop guarantees is at least 12 bytes long. The
     * length check ties the header to the body: a 10-byte body needs a length field of 14. Frames
     * that fail either check are logged and dropped without notifying the listener.
     */
    private void parseData(byte[] stream) {
        int bodyLen = stream.length - 12;
        byte[] body = new byte[bodyLen];
        byte[] magic;
        byte[] len;
        byte[] type;
        type = new byte[4];
        len = new byte[4];
        magic = new byte[4];
        System.arraycopy(stream, 0, magic, 0, magic.length);

        System.arraycopy(stream, magic.length, len, 0, len.length);

        System.arraycopy(stream, magic.length + len.length, type, 0, type.length);

        System.arraycopy(stream, magic.length + len.length + type.length, body, 0, body.length);
        String magicStr = new String(magic);
        int receivedLen = QCCommon.bytesToInt(len);
        int receivedType = QCCommon.bytesToInt(type);
        if (!magicStr.equals("1528")) {
            MyLog.e(TAG, "parseData magic string error.");
        } else if ((receivedLen - body.length) != 4) {
            MyLog.e(TAG, "parseData receive length error.");
        } else {
            if (listener != null) {
                listener.onData(receivedType, body);
            }
        }
    }

    /**
     * The length field counts the type field plus the payload, so a 10-byte payload goes out as a
     * 22-byte frame with length 14. QCCommon.intToBytes sets the byte order, which must match
     * bytesToInt on the reading side.
     */
    private void sendFrame(byte[] data, int type) {
        byte[] stream = null;

        try {
            stream = new byte[data.length + 12];
            String magic = "1528";
            byte[] magicBytes = magic.getBytes();
            byte[] lenBytes = QCCommon.intToBytes(data.length + 4);
            byte[] typeBytes = QCCommon.intToBytes(type);
            System.arraycopy(magicBytes, 0, stream, 0, magicBytes.length);
            System.arraycopy(lenBytes, 0, stream, magicBytes.length, lenBytes.length);
            System.arraycopy(typeBytes, 0, stream, magicBytes.length + lenBytes.length, typeBytes.length);
            System.arraycopy(data, 0, stream, magicBytes.length + lenBytes.length + typeBytes.length, data.length);

            // Locking on this stops frames from concurrent send tasks from interleaving on the
            // stream.
            synchronized (this) {
                outputStream.write(stream);
                outputStream.flush();
            }
        } catch (IOException e) {
            // A write that fails after close() is expected, so it is dropped silently.
            if (closed) {
                return;
            }

            XLog.e("send failed. error = " + e.getMessage());
            XLog.e(QCCommon.getStackTraceString(e));

            if (listener != null) {
                listener.onError(QCCode.Interrupted, "send data exception. msg : " + e.getMessage());
            }
        }
    }

    /**
     * Runs on the connection thread until end of stream, an exception or close(). Each read is
     * appended to pendingData, and every whole frame in the buffer is cut off and parsed. A
     * partial frame waits for the next read.
     */
    private void readLoop() {
        try {
            byte[] buf = new byte[1024 * 4];
            while (true) {
                // close() sets closed before it interrupts the thread, so this check still stops
                // the loop after the sleep below has swallowed an interrupt.
                if (closed || Thread.currentThread().isInterrupted()) {
                    return;
                }
                int size = inputStream.read(buf);
                // A negative count means end of stream: the peer has closed, so the loop exits to
                // the lost-connection handling below.
                if (size < 0) {
                    XLog.d("controller read size is %d", size);
                    break;
                }
                long beginTime = System.currentTimeMillis();
                if (size > 0) {
                    if (pendingData == null) {
                        pendingData = new byte[size];
                        System.arraycopy(buf, 0, pendingData, 0, size);
                    } else {
                        byte[] newData = new byte[pendingData.length + size];
                        System.arraycopy(pendingData, 0, newData, 0, pendingData.length);
                        System.arraycopy(buf, 0, newData, pendingData.length, size);
                        pendingData = newData;
                    }

                    while (pendingData.length >= 12) {
                        byte[] magc = new byte[4];
                        System.arraycopy(pendingData, 0, magc, 0, magc.length);
                        String magcStr = new String(magc);
                        // A bad magic means frame alignment is lost, so every buffered byte is
                        // discarded rather than searched for the next header.
                        if (!magcStr.equals("1528")) {
                            MyLog.e(TAG, "magic error.");
                            pendingData = null;
                            break;
                        }

                        byte[] dataLen = new byte[4];
                        System.arraycopy(pendingData, 4, dataLen, 0, dataLen.length);
                        int len = QCCommon.bytesToInt(dataLen);
                        // The length must at least cover the 4-byte type field; anything smaller
                        // is corrupt and clears the buffer.
                        if (len < 4) {
                            MyLog.e(TAG, "length error.");
                            pendingData = null;
                            break;
                        }

                        // Waits for more data until the whole frame (length minus 4, plus the
                        // 12-byte header) is buffered. Widening to long keeps a huge length from
                        // overflowing. For example, length 14 needs 22 bytes, so with 20 buffered
                        // the loop goes back to read.
                        if ((long) len - 4 + 12 > pendingData.length) {
                            break;
                        }

                        // Turns the length field into the full frame size, length + 12 - 4 (that
                        // is, length + 8), so a length of 14 cuts out a 22-byte frame.
                        len += 8;
                        len += 4;
                        byte[] resp = new byte[len - 4];
                        System.arraycopy(pendingData, 0, resp, 0, resp.length);
                        parseData(resp);

                        // Keeps the bytes after the frame, which may start the next one. An exact
                        // fit leaves an empty array, which ends the inner loop.
                        byte[] tmp = new byte[pendingData.length - resp.length];
                        System.arraycopy(pendingData, resp.length, tmp, 0, tmp.length);
                        pendingData = tmp;
                    }
                }

                // Limits reads to at most one per 100 ms: if a pass took 30 ms the thread sleeps
                // 70 ms, and slower passes skip the sleep. Data that arrives in the meantime waits
                // in the socket.
                long endTime = System.currentTimeMillis();
                long sleepTime = 100 - endTime + beginTime;
                if (sleepTime > 0) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (Exception e) {
                        XLog.e("sleep exception.");
                    }
                }
            }
        } catch (Exception e) {
            // close() makes a blocked read throw; with closed set this is a normal shutdown, so
            // nothing is reported.
            if (closed) {
                return;
            }

            XLog.e("qc connection loop data failed. exception e : " + e.getMessage());
            XLog.e(QCCommon.getStackTraceString(e));
        }

        // Reached on end of stream or a non-shutdown error, so the connection is marked closed
        // and the listener is notified. A loop left over from an earlier connect() does nothing.
        if (!closed && thread == Thread.currentThread()) {
            close();
            if (listener != null) {
                listener.onError(QCCode.Interrupted, "connection lost.");
            }
        }
    }

    /**
     * The setters return this for chaining. Set host and port before connect(); port defaults to
     * 0.
     */
    public QCConnection setPort(int port) {
        this.port = port;
        return this;
    }

    public QCConnection setListener(ConnectListener listener) {
        this.listener = listener;
        return this;
    }

    public QCConnection setHost(String host) {
        this.host = host;
        return this;
    }

    /**
     * Returns at once: the frame is built and written later on a pool thread, and a write failure
     * arrives through onError. The array is kept by reference, so data must not change before the
     * write.
     */
    public void sendData(byte[] data, int type) {
        AsyncSendObject object = new AsyncSendObject();
        object.data = data;
        object.type = type;

        new AsyncSendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, object);
    }

    /**
     * An empty host is reported through QCCommon.reportError and leaves any current connection
     * untouched. Otherwise the old connection is closed first, then a new thread connects with a
     * 2-second timeout and runs readLoop. onConnected fires before the first read.
     */
    public void connect() {
        if (StringUtils.isEmpty(host)) {
            QCCommon.reportError(null, "host must not be null.");
            return;
        }
        close();

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                socket = new Socket();
                try {
                    MyLog.d(TAG, "Socket connect host : " + host + ", port : " + port);
                    socket.connect(new InetSocketAddress(host, port), 2000);
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    MyLog.d(TAG, "connect controller succeed.");
                    // Reset only once the streams exist, because readLoop returns at once if it
                    // finds closed set.
                    closed = false;
                    if (listener != null) {
                        listener.onConnected();
                    }

                    readLoop();
                } catch (Exception e) {
                    XLog.e("connect controller failed.");
                    close();
                    if (listener != null) {
                        listener.onError(QCCode.Interrupted, e.getMessage());
                    }
                }
            }
        });
        thread.setName("QCConnection");
        thread.start();
    }

    /**
     * Can be called repeatedly, since each step checks for null first. Closing the socket makes a
     * blocked read throw, and setting closed before the interrupt lets the loop treat that as
     * shutdown. close() itself notifies the listener only when socket.close fails.
     */
    public void close() {
        if (socket != null) {
            try {
                socket.close();
                MyLog.d(TAG, "close controller succeed.");
            } catch (IOException e) {
                if (listener != null) {
                    listener.onError(QCCode.Interrupted, "close failed.");
                }

                MyLog.e(TAG, "close controller failed.");
            }
            socket = null;
        }

        closed = true;

        if (thread != null) {
            try {
                thread.interrupt();
            } catch (Exception e) {
                XLog.e(QCCommon.getStackTraceString(e));
            }
            // Clearing the reference marks the old loop as stale, so its exit path skips notifying
            // the listener.
            thread = null;
        }
    }

    public boolean isClosed() {
        return closed;
    }
}
