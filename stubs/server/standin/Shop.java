/*
 * Keeps the catalogue, stock, orders and per-device link changes in public mutable collections
 * that clear refills. The lookups, newOrder and pay synchronize on the Shop, as PayApi's handlers
 * do, so they share one lock. newOrder records an UNPAID order. pay acts once per order. For types
 * 1, 5 and 7 it takes the count from stock or machinesLeft and adds that many devices to State.
 * For other types it extends the device's vip or proxy end from the later of now and the old end,
 * and for a proxy it adds the plan's link changes.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;
import cn.ff.cloudphone.product.oem.net.IOemPayClient;
import cn.ff.cloudphone.product.oem.net.IOemProxyClient;

/**
 * The stand-in server's shop data, beside {@link State}'s users and devices: phone plans and their
 * categories (with the phones left to sell in each), orders, proxy plans, proxy links (cities by
 * region), each device's proxy link changes left, and the one-key offer. Paying an order (what the
 * payment provider would tell the server) applies it to the buyer's devices.
 */
public class Shop {
    public static final int PAID = 0, UNPAID = 1;
    static final long DAY = 24 * 3600;

    public static class Order {
        public String orderNo;
        public State.User user;
        public String channel;
        public int orderType;
        public int packId;
        public int count;
        public int days;
        public int changes;
        public String deviceId;
        public String deviceName;
        public String title;
        public float amount;
        public int state = UNPAID;
        public long addTime = System.currentTimeMillis() / 1000;
    }

    private final State state;
    public final List<IOemPayClient.Category> categories = new ArrayList<>();
    /** Phones left to sell per category id. */
    public final Map<Integer, Integer> stock = new LinkedHashMap<>();
    public final List<IOemPayClient.Plan> plans = new ArrayList<>();
    public final List<IOemProxyClient.ProxyPlan> proxyPlans = new ArrayList<>();
    /** Link changes each proxy plan grants, by plan id. */
    public final Map<Integer, Integer> proxyChanges = new LinkedHashMap<>();
    public final List<IOemProxyClient.ProxyLink> links = new ArrayList<>();
    /** Proxy link changes left, by device id. */
    public final Map<String, Integer> changesLeft = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    /** One-key purchase: phones that can still be opened, and the price of each. */
    public int machinesLeft;
    public int machinePrice;
    private int nextOrder = 1;

    Shop(State state) {
        this.state = state;
        clear();
    }

    /** The catalogue a fresh server starts with, and no orders. */
    public synchronized void clear() {
        categories.clear();
        stock.clear();
        plans.clear();
        proxyPlans.clear();
        proxyChanges.clear();
        links.clear();
        changesLeft.clear();
        orders.clear();
        categories.add(category(1, "普通云手机", IOemPayClient.Category.CategoryType.NORMAL, 10));
        categories.add(category(2, "超级云手机", IOemPayClient.Category.CategoryType.SUPER, 10));
        plans.add(plan(11, 1, "月卡", 30, 39.9f, 0));
        plans.add(plan(12, 1, "季卡", 90, 99f, 0));
        plans.add(plan(21, 2, "月卡", 30, 59.9f, 5));
        proxyPlans.add(proxyPlan(31, "30天", 30, "15", 3));
        proxyPlans.add(proxyPlan(32, "90天", 90, "40", 10));
        links.add(link(1, "广东", "101", "广州", "102", "深圳"));
        links.add(link(2, "浙江", "201", "杭州"));
        machinesLeft = 5;
        machinePrice = 30;
    }

    private IOemPayClient.Category category(int id, String name, IOemPayClient.Category.CategoryType type, int left) {
        IOemPayClient.Category c = new IOemPayClient.Category();
        c.packCateId = id;
        c.packCateName = name;
        c.packType = type;
        stock.put(id, left);
        return c;
    }

    private static IOemPayClient.Plan plan(int id, int cateId, String name, int days, float price, int limit) {
        IOemPayClient.Plan p = new IOemPayClient.Plan();
        p.packId = id;
        p.packCateId = String.valueOf(cateId);
        p.name = name;
        p.title = name;
        p.days = days;
        p.price = price;
        p.cost = String.valueOf(Math.round(price * 1.5f));
        p.label = "";
        p.purchaseCount = limit;
        return p;
    }

    private IOemProxyClient.ProxyPlan proxyPlan(int id, String name, int days, String price, int changes) {
        IOemProxyClient.ProxyPlan p = new IOemProxyClient.ProxyPlan();
        p.packId = id;
        p.name = name;
        p.title = name;
        p.days = days;
        p.price = price;
        p.cost = "";
        p.label = "";
        p.labelColor = "#f68d02";
        p.partial = Float.parseFloat(price) / days;
        proxyChanges.put(id, changes);
        return p;
    }

    /** A region and its cities as id, name pairs. */
    private static IOemProxyClient.ProxyLink link(int id, String name, String... cities) {
        IOemProxyClient.ProxyLink link = new IOemProxyClient.ProxyLink();
        link.id = id;
        link.name = name;
        link.city = new ArrayList<>();
        for (int i = 0; i + 1 < cities.length; i += 2) {
            IOemProxyClient.ProxyLink.City city = new IOemProxyClient.ProxyLink.City();
            city.id = cities[i];
            city.name = cities[i + 1];
            city.parent = String.valueOf(id);
            city.total = "1";
            link.city.add(city);
        }
        link.total = String.valueOf(link.city.size());
        return link;
    }

    public synchronized IOemPayClient.Plan plan(int packId) {
        for (IOemPayClient.Plan p : plans) if (p.packId == packId) return p;
        return null;
    }

    public synchronized IOemProxyClient.ProxyPlan proxyPlan(int packId) {
        for (IOemProxyClient.ProxyPlan p : proxyPlans) if (p.packId == packId) return p;
        return null;
    }

    public synchronized boolean isCity(int linkId) {
        for (IOemProxyClient.ProxyLink link : links) {
            for (IOemProxyClient.ProxyLink.City city : link.city) {
                if (city.id.equals(String.valueOf(linkId))) return true;
            }
        }
        return false;
    }

    public synchronized Order order(String orderNo) {
        for (Order o : orders) if (o.orderNo.equals(orderNo)) return o;
        return null;
    }

    public synchronized List<Order> orders(State.User user) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) if (o.user == user) list.add(o);
        return list;
    }

    public synchronized Order newOrder(State.User user, String channel, int orderType) {
        Order o = new Order();
        o.orderNo = "SO" + System.currentTimeMillis() + (nextOrder++);
        o.user = user;
        o.channel = channel;
        o.orderType = orderType;
        orders.add(o);
        return o;
    }

    /** The text the app turns into a payment: a signed query for the app channels, a QR payload for scan pay. */
    public static String orderString(Order o) {
        if ("WX".equals(o.channel)) {
            return "appid=wxstandin&partnerid=1000&prepayid=" + o.orderNo + "&noncestr=" + o.addTime
                    + "&timestamp=" + o.addTime + "&sign=standin";
        }
        if (o.channel != null && o.channel.startsWith("SCAN")) {
            return "https://qr.service.example/pay?order_no=" + o.orderNo;
        }
        return "out_trade_no=" + o.orderNo + "&total_amount=" + o.amount + "&subject=" + o.title;
    }

    /**
     * The payment provider's notice that the order was paid: marks it paid and applies it. New
     * phones are opened, renewals extend a device, a proxy plan makes the device's proxy usable.
     */
    public synchronized void pay(String orderNo) {
        Order o = order(orderNo);
        if (o == null || o.state == PAID) return;
        o.state = PAID;
        long now = System.currentTimeMillis() / 1000;
        if (o.orderType == 1 || o.orderType == 5 || o.orderType == 7) {
            if (o.orderType == 7) {
                machinesLeft -= o.count;
            } else {
                Integer cate = Integer.valueOf(plan(o.packId).packCateId);
                stock.put(cate, stock.get(cate) - o.count);
            }
            for (int i = 0; i < o.count; i++) {
                String name = o.deviceName == null || o.deviceName.isEmpty()
                        ? "云手机" + (o.user.devices.size() + 1) : o.deviceName + (o.count > 1 ? "-" + (i + 1) : "");
                state.addDevice(o.user, name, now + o.days * DAY);
            }
        } else {
            IDeviceClient.DeviceInfo device = device(o.user, o.deviceId);
            if (device == null) return;
            if (o.orderType == 2 || o.orderType == 6) {
                device.vipEndTime = Math.max(now, device.vipEndTime) + o.days * DAY;
            } else {
                device.vpnEndTime = Math.max(now, device.vpnEndTime) + o.days * DAY;
                if (device.vpnStatus == null || device.vpnStatus == IDeviceClient.VpnStatus.None
                        || device.vpnStatus == IDeviceClient.VpnStatus.Timeout) {
                    device.vpnStatus = IDeviceClient.VpnStatus.Disable;
                }
                changesLeft.put(device.deviceId, changesLeft(device.deviceId) + o.changes);
            }
        }
    }

    public synchronized int changesLeft(String deviceId) {
        Integer left = changesLeft.get(deviceId);
        return left == null ? 0 : left;
    }

    public static IDeviceClient.DeviceInfo device(State.User user, String deviceId) {
        for (IDeviceClient.DeviceInfo d : user.devices) {
            if (d.deviceId.equals(deviceId)) return d;
        }
        return null;
    }

    /** The user whose token the OEM API's "Authorization: Bearer" header carries, or null. */
    public State.User byBearer(StandIn.Req req) {
        String auth = req.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        String token = auth.substring("Bearer ".length());
        synchronized (state) {
            for (State.User user : state.usersByPhone.values()) {
                if (!user.token.isEmpty() && user.token.equals(token)) return user;
            }
        }
        return null;
    }
}
