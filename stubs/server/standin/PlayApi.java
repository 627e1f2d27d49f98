package standin;

import static standin.StandIn.str;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;
import com.garretix.sdk.QCNetTestItem;
import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the HTTP side of com.garretix.sdk's streaming server: register (POST
 * /portal/0/register on the SDK's https address, reached through the stand-in's tunnel), then
 * start, attach, detach and close of a session (POST {url_prefix}/0/app/...), where register names
 * this stand-in itself as url_prefix. A session belongs to a device of {@link State} and is that
 * device's session_id; start and attach answer the addresses of {@link StreamAgent}.
 * Codes are those of com.garretix.sdk's QCCode: 1002 session not found, -4 no such device,
 * -5 the device's paid time is over.
 */
public class PlayApi {
    static void register(final StandIn s) throws IOException {
        final StreamAgent agent = StreamAgent.start(s);
        s.route("POST", "/portal/0/register", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) throws IOException {
                JsonObject body = req.json();
                if (str(body, "app_key").isEmpty()) return StandIn.result(-4, "app_key missing");
                String androidId = body.has("client_info") ? str(body.getAsJsonObject("client_info"), "android_id") : "";
                List<QCNetTestItem> tests = Arrays.asList(
                        testItem("local", UdpEcho.start().port()), testItem("far", UdpEcho.silentPort()));
                return StandIn.ok("device_id", "qc-" + UUID.nameUUIDFromBytes((str(body, "app_key") + androidId).getBytes()),
                        "url_prefix", "http://127.0.0.1:" + s.port(), "test_network", tests);
            }
        });
        s.route("POST", "/0/app/start", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                IDeviceClient.DeviceInfo device = device(s, str(req.json(), "client_id"));
                if (device == null) return StandIn.result(-4, "no such device");
                if (State.expired(device)) return StandIn.result(-5, "device expired");
                return addresses(agent, openSession(device));
            }
        });
        s.route("POST", "/0/app/attach", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                JsonObject body = req.json();
                IDeviceClient.DeviceInfo device = device(s, str(body, "client_id"));
                if (device == null) return StandIn.result(-4, "no such device");
                if (State.expired(device)) return StandIn.result(-5, "device expired");
                if (!sessionOf(device, str(body, "session_id"))) return StandIn.result(1002, "session not found");
                return addresses(agent, device.sessionId);
            }
        });
        // a detached session stays open on the device, to be attached again
        s.route("POST", "/0/app/detach", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                JsonObject body = req.json();
                IDeviceClient.DeviceInfo device = device(s, str(body, "client_id"));
                if (device == null || !sessionOf(device, str(body, "session_id"))) return StandIn.result(1002, "session not found");
                return StandIn.ok();
            }
        });
        s.route("POST", "/0/app/close", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                JsonObject body = req.json();
                IDeviceClient.DeviceInfo device = device(s, str(body, "client_id"));
                if (device == null || !sessionOf(device, str(body, "session_id"))) return StandIn.result(1002, "session not found");
                device.sessionId = "";
                return StandIn.ok();
            }
        });
    }

    /** Opens a new session on the device (as a device start does) and returns its id. */
    public static synchronized String openSession(IDeviceClient.DeviceInfo device) {
        device.sessionId = "s-" + UUID.randomUUID();
        return device.sessionId;
    }

    /** The device whose device_id is the given client id, of any user, or null. */
    static IDeviceClient.DeviceInfo device(StandIn s, String clientId) {
        return s.state.device(d -> d.deviceId.equals(clientId));
    }

    private static boolean sessionOf(IDeviceClient.DeviceInfo device, String sessionId) {
        return !sessionId.isEmpty() && sessionId.equals(device.sessionId);
    }

    private static MockResponse addresses(StreamAgent agent, String sessionId) {
        List<String> control = Arrays.asList("127.0.0.1:" + agent.controlPort());
        List<String> stream = Arrays.asList("127.0.0.1:" + agent.streamPort());
        return StandIn.ok("session_id", sessionId, "session_status", 1, "agent_addr", control,
                "streamer_addr", stream, "streamer_tcp_addr", stream);
    }

    private static QCNetTestItem testItem(String section, int port) {
        QCNetTestItem item = new QCNetTestItem("127.0.0.1", port, section);
        item.netISP = "standin";
        return item;
    }
}
