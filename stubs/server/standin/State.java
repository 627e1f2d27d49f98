package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;

/**
 * The stand-in server's in-memory data: users, their sessions and their devices.
 */
public class State {
    public static class User {
        public String uid;
        public String phone;
        public String password;
        public String token = "";
        public String ticket = "";
        public long registerTime = System.currentTimeMillis() / 1000;
        public final List<IDeviceClient.DeviceInfo> devices = new ArrayList<>();
    }

    public final Map<String, User> usersByPhone = new LinkedHashMap<>();
    private int nextUid = 1000;
    private int nextDevice = 1;

    public synchronized void clear() {
        usersByPhone.clear();
    }

    public synchronized User addUser(String phone, String password) {
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.phone = phone;
        user.password = password;
        usersByPhone.put(phone, user);
        return user;
    }

    /** Opens a session: a new token and auto-login ticket. */
    public synchronized User login(User user) {
        user.token = UUID.randomUUID().toString();
        user.ticket = UUID.randomUUID().toString();
        return user;
    }

    /** The user whose session the request's uid and token headers name, or null. */
    public synchronized User bySession(StandIn.Req req) {
        for (User user : usersByPhone.values()) {
            if (user.uid.equals(req.header("uid")) && !user.token.isEmpty()
                    && user.token.equals(req.header("token"))) {
                return user;
            }
        }
        return null;
    }

    public synchronized User byUid(String uid) {
        for (User user : usersByPhone.values()) {
            if (user.uid.equals(uid)) return user;
        }
        return null;
    }

    /** A device that the user owns until vipEndTime (seconds). */
    public synchronized IDeviceClient.DeviceInfo addDevice(User user, String name, long vipEndTime) {
        IDeviceClient.DeviceInfo device = new IDeviceClient.DeviceInfo();
        device.deviceId = "dev" + nextDevice;
        device.qcDeviceId = "qc" + nextDevice++;
        device.deviceName = name;
        device.vipEndTime = vipEndTime;
        device.createTime = System.currentTimeMillis() / 1000;
        user.devices.add(device);
        return device;
    }
}
