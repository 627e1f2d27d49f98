package standin;

import static standin.StandIn.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Stand-in for the business API's device endpoints (/0/pro/device/*: start, restart, reset,
 * clear_data, delete, rename, update_gps, get) and the screenshot URL of a running device
 * (/0/screencap, a small PNG drawn in memory), over the devices in {@link State}. A request acts
 * only on a device of the user whose session it carries: no session 30015 (or 30014 when its token
 * ran out), a device the user does not own 30006, an expired device cannot start (30014).
 */
class DeviceApi {
    static void register(final StandIn s) {
        s.route("POST", "/0/pro/device/start", req -> act(s, req, (user, d) -> {
            if (State.expired(d)) return UserApi.error(30014, "设备已过期");
            if (d.sessionId.isEmpty()) d.sessionId = UUID.randomUUID().toString();
            return StandIn.ok("session_id", d.sessionId);
        }));
        s.route("POST", "/0/pro/device/restart", req -> act(s, req, (user, d) -> {
            d.sessionId = UUID.randomUUID().toString();
            return record(user, d, "restart");
        }));
        s.route("POST", "/0/pro/device/reset", req -> act(s, req, (user, d) -> record(user, d, "reset")));
        s.route("POST", "/0/pro/device/clear_data", req -> act(s, req, (user, d) -> record(user, d, "clear_data")));
        s.route("POST", "/0/pro/device/delete", req -> act(s, req, (user, d) -> {
            user.devices.remove(d);
            return StandIn.ok();
        }));
        s.route("POST", "/0/pro/device/rename", req -> act(s, req, (user, d) -> {
            d.deviceName = str(req.json(), "device_name");
            return StandIn.ok();
        }));
        s.route("GET", "/0/pro/device/get", req -> act(s, req, (user, d) -> StandIn.ok("device", State.sent(d))));
        s.route("POST", "/0/pro/device/update_gps", req -> {
            synchronized (s.state) {
                State.User user = s.state.bySession(req);
                if (user == null) return UserApi.denied(s, req);
                JsonObject body = req.json();
                String gps = "gps " + body.get("longitude").getAsDouble() + "," + body.get("latitude").getAsDouble();
                for (JsonElement id : body.getAsJsonArray("device_list")) {
                    IDeviceClient.DeviceInfo d = Shop.device(user, id.getAsString());
                    if (d == null) return UserApi.error(30006, "设备不存在");
                    ops(user, d).add(gps);
                }
                return StandIn.ok();
            }
        });
        s.route("GET", "/0/screencap", req -> {
            IDeviceClient.DeviceInfo d = s.state.device(device -> device.qcDeviceId.equals(req.query("client_id"))
                    && !device.sessionId.isEmpty() && device.sessionId.equals(req.query("session_id")));
            if (d == null) return new MockResponse().setResponseCode(404).setBody("no running device");
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(screen(d.deviceName)));
        });
    }

    interface DeviceAction {
        MockResponse apply(State.User user, IDeviceClient.DeviceInfo device) throws Exception;
    }

    /** Runs the action on the device that the request names (device_id in the body or the query). */
    private static MockResponse act(StandIn s, StandIn.Req req, DeviceAction action) throws Exception {
        synchronized (s.state) {
            State.User user = s.state.bySession(req);
            if (user == null) return UserApi.denied(s, req);
            String id = req.method.equals("GET") ? req.query("device_id") : str(req.json(), "device_id");
            IDeviceClient.DeviceInfo d = Shop.device(user, id);
            if (d == null) return UserApi.error(30006, "设备不存在");
            return action.apply(user, d);
        }
    }

    private static List<String> ops(State.User user, IDeviceClient.DeviceInfo d) {
        return user.deviceOps.computeIfAbsent(d.deviceId, k -> new ArrayList<>());
    }

    /** Notes the operation; the answer carries the device's session (empty when it is not running). */
    private static MockResponse record(State.User user, IDeviceClient.DeviceInfo d, String op) {
        ops(user, d).add(op);
        return StandIn.ok("session_id", d.sessionId);
    }

    /** A small portrait PNG of the device's screen: a coloured frame whose colour follows the name. */
    private static byte[] screen(String name) throws Exception {
        BufferedImage image = new BufferedImage(36, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x202830));
        g.fillRect(0, 0, 36, 64);
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f)));
        g.fillRect(3, 6, 30, 52);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
