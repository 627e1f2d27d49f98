package standin;

import com.garretix.sdk.protobuf.ClientMessage;
import com.garretix.sdk.protobuf.MessageHeader;
import com.google.protobuf.ByteString;
import com.google.protobuf.Message;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * Stand-in for the streaming server's agent and streamer that a session's start/attach answer
 * names, both on 127.0.0.1:
 * <ul>
 * <li>the control port: frames of "1528", length (body + 4), type, protobuf body (src/main/proto).
 * Every message the app sends is recorded in {@link #received}; a keep-alive (1001) is acked with
 * 33769, a quality switch (1005) with 33773, a client message (1022) with 33790.</li>
 * <li>the stream port: the libqcp stand-in ({@link ShadowQCPAgent}) sends its session id as one
 * line; for a live session the port sends FLV-style packets, each as kind (1 byte: 9 video,
 * 8 audio, 10 metadata), pts (4 bytes), length (4 bytes), data: every 100 ms the AVC config
 * (SPS/PPS of a {@link #width} x {@link #height} picture), a key frame and an AAC frame, until the
 * app leaves.</li>
 * </ul>
 */
public class StreamAgent {
    /** A control message as the agent received it. */
    public static class Received {
        public final int type;
        public final String sessionId;
        public final Message message;

        Received(int type, String sessionId, Message message) {
            this.type = type;
            this.sessionId = sessionId;
            this.message = message;
        }
    }

    /** The size of the cloud phone's screen that the stream shows (a test may turn it). */
    public static volatile int width = 720;
    public static volatile int height = 1280;
    private static StreamAgent instance;

    private final StandIn standIn;
    private final ServerSocket control;
    private final ServerSocket stream;
    public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());

    private StreamAgent(StandIn standIn) throws IOException {
        this.standIn = standIn;
        control = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        stream = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        accept(control, true);
        accept(stream, false);
    }

    /** Starts the agent once for this JVM. */
    public static synchronized StreamAgent start(StandIn standIn) throws IOException {
        if (instance == null) instance = new StreamAgent(standIn);
        return instance;
    }

    public static StreamAgent get() {
        return instance;
    }

    public int controlPort() {
        return control.getLocalPort();
    }

    public int streamPort() {
        return stream.getLocalPort();
    }

    /** The messages of the given type that the session sent. */
    public List<Message> messages(String sessionId, int type) {
        List<Message> list = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.type == type && r.sessionId.equals(sessionId)) list.add(r.message);
            }
        }
        return list;
    }

    private void accept(final ServerSocket server, final boolean isControl) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        Thread peer = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    if (isControl) serveControl(socket); else serveStream(socket);
                                } catch (IOException e) {
                                    // the app went away
                                } finally {
                                    try {
                                        socket.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }, isControl ? "agent-control" : "agent-stream");
                        peer.setDaemon(true);
                        peer.start();
                    } catch (IOException e) {
                        // go on accepting
                    }
                }
            }
        }, isControl ? "agent-control-accept" : "agent-stream-accept");
        thread.setDaemon(true);
        thread.start();
    }

    private void serveControl(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        byte[] magic = new byte[4];
        while (true) {
            in.readFully(magic);
            if (!"1528".equals(new String(magic, "US-ASCII"))) throw new IOException("bad magic");
            int length = in.readInt();
            int type = in.readInt();
            byte[] body = new byte[length - 4];
            in.readFully(body);
            Message message = parse(type, body);
            String sessionId = message == null ? "" : (String) message.getField(message.getDescriptorForType().findFieldByName("session_id"));
            received.add(new Received(type, sessionId, message));
            int seq = message == null ? 0 : ((MessageHeader.Header) message.getField(message.getDescriptorForType().findFieldByName("header"))).getSequence();
            if (type == 1001 || type == 1005) {
                send(out, type + 0x8000, header(seq, type + 0x8000).toByteArray());
            } else if (type == 1022) {
                send(out, 33790, ClientMessage.SendClientMsg_Resp.newBuilder().setHeader(header(seq, 33790))
                        .setReply(ByteString.copyFromUtf8("ok")).build().toByteArray());
            }
        }
    }

    private static Message parse(int type, byte[] body) throws IOException {
        switch (type) {
            case 1001: return ClientMessage.KeepAlive_Req.parseFrom(body);
            case 1003: return ClientMessage.SendKeyEvent.parseFrom(body);
            case 1004: return ClientMessage.SendTouchEvent.parseFrom(body);
            case 1005: return ClientMessage.SwitchResolution_Req.parseFrom(body);
            case 1022: return ClientMessage.SendClientMsg_Req.parseFrom(body);
            default: return null;
        }
    }

    private static MessageHeader.Header header(int seq, int type) {
        return MessageHeader.Header.newBuilder().setSequence(seq).setType(type).build();
    }

    private static void send(DataOutputStream out, int type, byte[] body) throws IOException {
        synchronized (out) {
            out.writeBytes("1528");
            out.writeInt(body.length + 4);
            out.writeInt(type);
            out.write(body);
            out.flush();
        }
    }

    private void serveStream(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        String sessionId = reader.readLine();
        if (sessionId == null || sessionId.isEmpty() || !live(sessionId)) return;
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        byte[] sps = sps(width, height);
        byte[] pps = {0x68, (byte) 0xce, 0x3c, (byte) 0x80};
        ByteArrayOutputStream config = new ByteArrayOutputStream();
        // FLV video tag: key frame + AVC (0x17), AVC sequence header (0), composition time 0,
        // then the AVCDecoderConfigurationRecord with one SPS and one PPS
        config.write(new byte[]{0x17, 0, 0, 0, 0, 1, sps[1], sps[2], sps[3], (byte) 0xff, (byte) 0xe1});
        config.write(sps.length >> 8);
        config.write(sps.length);
        config.write(sps);
        config.write(1);
        config.write(pps.length >> 8);
        config.write(pps.length);
        config.write(pps);
        // key frame: 0x17, AVC NALU (1), composition time 0, NALU length, an IDR slice
        byte[] idr = {0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33, (byte) 0xff};
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(new byte[]{0x17, 1, 0, 0, 0, 0, 0, 0, (byte) idr.length});
        frame.write(idr);
        // FLV audio tag: AAC 48 kHz stereo (0xaf), raw AAC frame (1), then the frame
        byte[] aac = {(byte) 0xaf, 1, 0x21, 0x10, 0x04, 0x60, (byte) 0x8c, 0x1c};
        // a stream goes on until the app disconnects, which makes a write fail
        for (int pts = 0; ; pts += 100) {
            packet(out, 9, pts, config.toByteArray());
            packet(out, 9, pts, frame.toByteArray());
            packet(out, 8, pts, aac);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private boolean live(String sessionId) {
        return standIn.state.device(d -> sessionId.equals(d.sessionId)) != null;
    }

    private static void packet(DataOutputStream out, int kind, int pts, byte[] data) throws IOException {
        out.writeByte(kind);
        out.writeInt(pts);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    /** A baseline-profile SPS NAL unit of the given size in pixels (multiples of 16). */
    static byte[] sps(int width, int height) {
        Bits bits = new Bits();
        bits.put(0x67, 8);          // NAL header: nal_ref_idc 3, type 7 (SPS)
        bits.put(66, 8);            // profile_idc: baseline
        bits.put(0xc0, 8);          // constraint flags
        bits.put(31, 8);            // level_idc 3.1
        bits.ue(0);                 // seq_parameter_set_id
        bits.ue(0);                 // log2_max_frame_num_minus4
        bits.ue(2);                 // pic_order_cnt_type
        bits.ue(1);                 // max_num_ref_frames
        bits.put(0, 1);             // gaps_in_frame_num_value_allowed_flag
        bits.ue(width / 16 - 1);    // pic_width_in_mbs_minus1
        bits.ue(height / 16 - 1);   // pic_height_in_map_units_minus1
        bits.put(1, 1);             // frame_mbs_only_flag
        bits.put(1, 1);             // direct_8x8_inference_flag
        bits.put(0, 1);             // frame_cropping_flag
        bits.put(0, 1);             // vui_parameters_present_flag
        bits.put(1, 1);             // rbsp stop bit
        return bits.toByteArray();
    }

    private static class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void put(int value, int n) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        /** Unsigned Exp-Golomb code. */
        void ue(int value) {
            int n = 32 - Integer.numberOfLeadingZeros(value + 1);
            put(0, n - 1);
            put(value + 1, n);
        }

        byte[] toByteArray() {
            if (count > 0) put(0, 8 - count);
            return out.toByteArray();
        }
    }
}
