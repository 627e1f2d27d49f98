/*
 * Tests QCConnection by acting as its TCP peer: a ServerSocket on a free local port accepts the
 * connection, then reads frames the connection sends and writes frames for it to parse. Each frame
 * is a 12-byte header followed by the body. The header holds the four ASCII bytes "1528", a 4-byte
 * big-endian length that counts the body plus 4, and a 4-byte big-endian type. The Recorder
 * listener queues what the connection reports so the test thread can wait on each event with a
 * timeout.
 */
package com.garretix.sdk.network.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.garretix.sdk.datadef.QCCode;
import com.garretix.sdk.protobuf.ClientMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The control channel's framing: "1528", length (body + 4), type, body, both ways over TCP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QCConnectionTest {
    @BeforeClass
    public static void initLog() {
        try {
            XLog.init(LogLevel.ALL);
        } catch (IllegalStateException alreadyInitialised) {
            // another test of this run set it up first
        }
    }

    /**
     * Fills only the lowest byte of the length, so bodies must be at most 251 bytes (251 + 4 =
     * 255). Fills only the low two bytes of the type, so types must be below 65536.
     */
    private static byte[] frame(int type, byte[] body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("1528".getBytes());
        // A 2-byte body gives 0,0,0,6 and a 3-byte body gives 0,0,0,7.
        out.write(new byte[]{0, 0, 0, (byte) (body.length + 4)});
        // For type 33769 this writes 0,0,131,233, since 131 * 256 + 233 = 33769.
        out.write(new byte[]{0, 0, (byte) (type >> 8), (byte) type});
        out.write(body);
        return out.toByteArray();
    }

    /** What the connection tells its listener. */
    private static class Recorder implements QCConnection.ConnectListener {
        final CountDownLatch connected = new CountDownLatch(1);
        /**
         * onData adds to types before received, so once a body has been polled its type is already
         * queued and a non-waiting poll is enough.
         */
        final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        final BlockingQueue<Integer> types = new LinkedBlockingQueue<>();
        final BlockingQueue<QCCode> errors = new LinkedBlockingQueue<>();

        public void onConnected() {
            connected.countDown();
        }

        public void onData(int type, byte[] data) {
            types.add(type);
            received.add(data);
        }

        public void onError(QCCode errCode, String errmsg) {
            errors.add(errCode);
        }
    }

    @Test
    public void sendsAndReceivesFramedProtobufMessages() throws Exception {
        Recorder recorder = new Recorder();
        // Port 0 lets the system choose a free port, which is then passed to the connection
        // through getLocalPort.
        try (ServerSocket server = new ServerSocket(0)) {
            QCConnection connection = new QCConnection().setHost("127.0.0.1").setPort(server.getLocalPort())
                    .setListener(recorder);
            connection.connect();
            // Blocks until the connection opened by connect() reaches the server. onConnected is
            // then awaited separately, with a five-second limit.
            Socket peer = server.accept();
            assertTrue(recorder.connected.await(5, TimeUnit.SECONDS));

            byte[] keepAlive = QCProtoBuilder.buildKeepAlive("s1", "c1", 0);
            connection.sendData(keepAlive, 1001);
            DataInputStream in = new DataInputStream(peer.getInputStream());
            byte[] header = new byte[12];
            in.readFully(header);
            assertEquals("1528", new String(header, 0, 4));
            // Only byte 7 of the length is compared, which holds while the keep-alive body is
            // under 252 bytes.
            assertEquals(keepAlive.length + 4, header[7] & 0xff);
            assertEquals(1001, ((header[10] & 0xff) << 8) | (header[11] & 0xff));
            byte[] body = new byte[keepAlive.length];
            in.readFully(body);
            ClientMessage.KeepAlive_Req req = ClientMessage.KeepAlive_Req.parseFrom(body);
            assertEquals("s1", req.getSessionId());
            // The type inside the protobuf header is expected to equal the frame type passed to
            // sendData.
            assertEquals(1001, req.getHeader().getType());

            // two frames in one write, the second cut in half, are delivered whole and in order
            OutputStream out = peer.getOutputStream();
            // 33769 is above 32767, so this frame checks that the type field is read as unsigned.
            byte[] first = frame(33769, new byte[]{1, 2});
            byte[] second = frame(1022, new byte[]{3, 4, 5});
            ByteArrayOutputStream both = new ByteArrayOutputStream();
            both.write(first);
            // Writes only "1528" and three zero length bytes of the second frame. Its header is
            // still incomplete, so the reader must wait for the remaining bytes before it can know
            // the body size.
            both.write(second, 0, 7);
            out.write(both.toByteArray());
            out.flush();
            // The pause makes it likely that the first write arrives in its own read, apart from
            // the rest of the second frame.
            Thread.sleep(300);
            out.write(second, 7, second.length - 7);
            out.flush();
            assertArrayEquals(new byte[]{1, 2}, recorder.received.poll(5, TimeUnit.SECONDS));
            assertEquals(33769, (int) recorder.types.poll());
            assertArrayEquals(new byte[]{3, 4, 5}, recorder.received.poll(5, TimeUnit.SECONDS));
            assertEquals(1022, (int) recorder.types.poll());
            connection.close();
            assertTrue(connection.isClosed());
            peer.close();
        }
    }

    @Test
    public void thePeerClosingTheConnectionIsReportedAsInterrupted() throws Exception {
        Recorder recorder = new Recorder();
        try (ServerSocket server = new ServerSocket(0)) {
            QCConnection connection = new QCConnection().setHost("127.0.0.1").setPort(server.getLocalPort())
                    .setListener(recorder);
            connection.connect();
            Socket peer = server.accept();
            assertTrue(recorder.connected.await(5, TimeUnit.SECONDS));
            // Closing the peer gives the connection's reader end of stream, which it must report
            // through onError.
            peer.close();
            assertEquals(QCCode.Interrupted, recorder.errors.poll(5, TimeUnit.SECONDS));
            assertTrue(connection.isClosed());
        }
    }
}
