package standin;

import com.garretix.sdk.player.QCPAgent;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for libqcp, the native stream library that QCPAgent loads (System.loadLibrary("qcp")),
 * as a Robolectric shadow of QCPAgent's natives (registered in src/test/resources/
 * robolectric.properties). Connect opens a TCP connection to the streamer and names the session;
 * RecvLoop reads the streamer's packets (kind, pts, length, data; see {@link StreamAgent}) and
 * hands each to QCPAgent.fireData until Disconnect.
 */
@Implements(QCPAgent.class)
public class ShadowQCPAgent {
    private volatile Socket socket;
    private volatile boolean disconnected;

    /** QCPAgent's static initializer, less the loading of the native library that this stands in for. */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(QCPAgent.class, "TAG", "qcsdk");
    }

    @Implementation
    protected static void Init() {
    }

    @Implementation
    protected int Connect(String host, int port, String sessionID, int connectType) {
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), 2000);
            s.getOutputStream().write((sessionID + "\n").getBytes("UTF-8"));
            s.getOutputStream().flush();
            socket = s;
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Returns 0 when Disconnect ended it, -1 when the stream failed or the streamer closed it. */
    @Implementation
    protected int RecvLoop() {
        Socket s = socket;
        if (s == null) return -1;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int kind = in.read();
                if (kind < 0) return disconnected ? 0 : -1;
                int pts = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                QCPAgent.fireData(pts, kind, data);
            }
        } catch (IOException e) {
            return disconnected ? 0 : -1;
        }
    }

    @Implementation
    protected int Disconnect() {
        disconnected = true;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        return 0;
    }
}
