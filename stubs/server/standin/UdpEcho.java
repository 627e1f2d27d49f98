package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for a speed-test server that the streaming server's register names (test_network): a
 * UDP echo on 127.0.0.1 that sends every packet back to its sender unchanged.
 */
public class UdpEcho {
    private static UdpEcho instance;

    private final DatagramSocket socket;
    /** Packets echoed so far. */
    public final AtomicLong echoed = new AtomicLong();

    private UdpEcho() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[2048];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                while (!socket.isClosed()) {
                    try {
                        packet.setLength(buffer.length);
                        socket.receive(packet);
                        socket.send(new DatagramPacket(buffer, packet.getLength(), packet.getSocketAddress()));
                        echoed.incrementAndGet();
                    } catch (IOException e) {
                        // closed, or one packet lost: go on until closed
                    }
                }
            }
        }, "udp-echo");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the echo once for this JVM. */
    public static synchronized UdpEcho start() throws IOException {
        if (instance == null) {
            instance = new UdpEcho();
        }
        return instance;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** A UDP port on 127.0.0.1 where nothing answers. */
    public static int silentPort() throws IOException {
        DatagramSocket probe = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        int port = probe.getLocalPort();
        probe.close();
        return port;
    }
}
