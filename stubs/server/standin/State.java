package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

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
        /** When the token goes out of date (ms); a later request with it gets 30014. */
        public long tokenExpires;
        public long registerTime = System.currentTimeMillis() / 1000;
        public final List<IDeviceClient.DeviceInfo> devices = new ArrayList<>();
        /** DeviceApi, by device id: what was done to the device, in order ("restart", "reset", "clear_data", "gps LON,LAT"). */
        public final Map<String, List<String>> deviceOps = new LinkedHashMap<>();
        /** SystemApi: the push device token and the best speed-test section that the app reported. */
        public String deviceToken;
        public String ispSection;
    }

    /** SystemApi: how far the server's clock is ahead of this machine's, and the app release on offer. */
    public long clockSkewMillis;
    public String releaseVersion;
    public String releaseLog;

    public final Map<String, User> usersByPhone = new LinkedHashMap<>();
    /** AppApi: uploaded files, upload tokens and the apps on each device. */
    public final AppApi.Apps apps = new AppApi.Apps();
    /** Plans, orders and proxies (Shop). */
    public final Shop shop = new Shop(this);
    /** Captchas sent and not yet used, by mobile and operation type ("mobile:opeType"). */
    public final Map<String, String> captchas = new LinkedHashMap<>();
    /** FileApi: the files served for download, by path. TaskApi: each virtual device's tasks, by virtual id. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, List<com.google.gson.JsonObject>> tasks = new LinkedHashMap<>();
    private int nextUid = 1000;
    private int nextDevice = 1;

    /** The first device of any user that the test accepts, or null. */
    public synchronized IDeviceClient.DeviceInfo device(Predicate<IDeviceClient.DeviceInfo> test) {
        for (User user : usersByPhone.values()) {
            for (IDeviceClient.DeviceInfo device : user.devices) {
                if (test.test(device)) return device;
            }
        }
        return null;
    }

    /** Whether the device's paid time has run out. */
    static boolean expired(IDeviceClient.DeviceInfo device) {
        return device.vipEndTime < System.currentTimeMillis() / 1000;
    }

    /** The device as the server sends it: an expired one carries the time it will be deleted, a week after its expiry. */
    static IDeviceClient.DeviceInfo sent(IDeviceClient.DeviceInfo device) {
        device.clearDeviceTime = expired(device) ? device.vipEndTime + 7 * Shop.DAY : 0;
        return device;
    }

    public synchronized void clear() {
        usersByPhone.clear();
        apps.clear();
        shop.clear();
        clockSkewMillis = 0;
        releaseVersion = null;
        releaseLog = null;
        captchas.clear();
        files.clear();
        tasks.clear();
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
        user.tokenExpires = System.currentTimeMillis() + 24 * 3600 * 1000L;
        return user;
    }

    /** The user whose session the request's uid and token headers name, or null. */
    public synchronized User bySession(StandIn.Req req) {
        for (User user : usersByPhone.values()) {
            if (user.uid.equals(req.header("uid")) && !user.token.isEmpty()
                    && user.token.equals(req.header("token")) && user.tokenExpires > System.currentTimeMillis()) {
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
        device.vpnStatus = IDeviceClient.VpnStatus.None;
        user.devices.add(device);
        return device;
    }
}
