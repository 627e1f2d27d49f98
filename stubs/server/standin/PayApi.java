/*
 * Registers route handlers on a StandIn. Each handler resolves the caller through bySession, then
 * checks the plan, device and stock while holding the Shop's lock. It answers either a refusal
 * built by refuse or a new Shop.Order, which it fills and returns through order. The proxy routes
 * share refuseProxy, which also marks a device's proxy Timeout when it turns the device away for
 * an expired proxy. Orders stay UNPAID here; only Shop.pay changes their state.
 */
package standin;

import com.google.gson.JsonObject;

import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;
import cn.ff.cloudphone.core.requester.interfaces.IPayClient;
import cn.ff.cloudphone.product.oem.net.IOemPayClient;
import cn.ff.cloudphone.product.oem.net.IOemProxyClient;
import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the business API's orders (/0/pro/order/*: create a phone or proxy order, its pay
 * status) and a device's proxy (/0/pro/device/vpn/*: switch on, off, change the link within the
 * changes left), over {@link Shop} and {@link State}'s devices. Callers are known by the uid and
 * token headers; answers carry rtn (0 is success), err_msg and err_desc.
 */
class PayApi {
    static MockResponse refuse(int rtn, String msg, String desc) {
        return StandIn.result(rtn, msg, "err_desc", desc);
    }

    static MockResponse order(Shop.Order o) {
        JsonObject order = new JsonObject();
        order.addProperty("channel", o.channel);
        order.addProperty("order_str", Shop.orderString(o));
        order.addProperty("order_no", o.orderNo);
        order.addProperty("expire_minute", 15);
        return StandIn.ok("data", order);
    }

    static void register(final StandIn s) {
        final Shop shop = s.state.shop;

        s.route("POST", "/0/pro/order/create", req -> {
            State.User user = s.state.bySession(req);
            if (user == null) return StandIn.result(30015, "verify error");
            IPayClient.GenPayReq body = StandIn.GSON.fromJson(req.body, IPayClient.GenPayReq.class);
            synchronized (shop) {
                IOemPayClient.Plan plan = shop.plan(body.packId);
                if (plan == null) return refuse(30006, "item not found", "套餐不存在");
                boolean isNew = body.orderType == 1 || body.orderType == 5;
                if (isNew) {
                    if (body.deviceCount <= 0) return refuse(30004, "invalid param", "购买数量不能为0");
                    if (plan.purchaseCount > 0 && body.deviceCount > plan.purchaseCount) {
                        return refuse(30004, "invalid param", "超过单笔限购数量");
                    }
                    if (shop.stock.get(Integer.valueOf(plan.packCateId)) < body.deviceCount) {
                        return refuse(30019, "device limit", "没有多余设备");
                    }
                } else if (Shop.device(user, body.deviceId) == null) {
                    return refuse(30006, "item not found", "设备不存在");
                }
                Shop.Order o = shop.newOrder(user, body.channel, body.orderType);
                o.packId = plan.packId;
                o.count = isNew ? body.deviceCount : 1;
                o.days = plan.days;
                o.deviceId = body.deviceId;
                o.deviceName = body.deviceName;
                o.amount = plan.price * o.count;
                o.title = plan.name + "x" + o.count;
                return order(o);
            }
        });

        // the app sends the proxy plan's id as "bandwidth" (User.genVpnPay)
        s.route("POST", "/0/pro/order/create_vpn", req -> {
            State.User user = s.state.bySession(req);
            if (user == null) return StandIn.result(30015, "verify error");
            IPayClient.GenVPNPayReq body = StandIn.GSON.fromJson(req.body, IPayClient.GenVPNPayReq.class);
            synchronized (shop) {
                IOemProxyClient.ProxyPlan plan = shop.proxyPlan(body.bandwidth);
                if (plan == null) return refuse(30006, "item not found", "套餐不存在");
                IDeviceClient.DeviceInfo device = Shop.device(user, body.deviceId);
                if (device == null) return refuse(30006, "item not found", "设备不存在");
                if (State.expired(device)) return refuse(30014, "out date", "设备已过期，续费后才能使用IP代理");
                Shop.Order o = shop.newOrder(user, body.channel, body.orderType);
                o.packId = plan.packId;
                o.count = 1;
                o.days = plan.days;
                o.changes = shop.proxyChanges.get(plan.packId);
                o.deviceId = device.deviceId;
                o.amount = plan.getPriceValue();
                o.title = "IP代理" + plan.name;
                return order(o);
            }
        });

        s.route("GET", "/0/pro/order/status", req -> {
            State.User user = s.state.bySession(req);
            if (user == null) return StandIn.result(30015, "verify error");
            Shop.Order o = shop.order(req.query("order_no"));
            if (o == null || o.user != user) return refuse(30006, "item not found", "订单不存在");
            return StandIn.ok("status", o.state);
        });

        s.route("POST", "/0/pro/device/vpn/enable", req -> {
            State.User user = s.state.bySession(req);
            if (user == null) return StandIn.result(30015, "verify error");
            IDeviceClient.DeviceInfo device = Shop.device(user, req.json().get("device_id").getAsString());
            synchronized (shop) {
                MockResponse refused = refuseProxy(device);
                if (refused != null) return refused;
                if (device.defaultVpnLink <= 0) return refuse(30032, "vpn links is empty", "未设置路线");
                device.vpnStatus = IDeviceClient.VpnStatus.Enable;
                return StandIn.ok();
            }
        });

        s.route("POST", "/0/pro/device/vpn/disable", req -> {
            State.User user = s.state.bySession(req);
            if (user == null) return StandIn.result(30015, "verify error");
            IDeviceClient.DeviceInfo device = Shop.device(user, req.json().get("device_id").getAsString());
            if (device == null) return refuse(30006, "item not found", "设备不存在");
            synchronized (shop) {
                if (device.vpnStatus == null || device.vpnStatus == IDeviceClient.VpnStatus.None) {
                    return refuse(30002, "forbidden", "未购买IP代理");
                }
                if (device.vpnStatus == IDeviceClient.VpnStatus.Enable) device.vpnStatus = IDeviceClient.VpnStatus.Disable;
                return StandIn.ok();
            }
        });

        s.route("POST", "/0/pro/device/vpn/change_link", req -> {
            State.User user = s.state.bySession(req);
            if (user == null) return StandIn.result(30015, "verify error");
            JsonObject body = req.json();
            IDeviceClient.DeviceInfo device = Shop.device(user, body.get("device_id").getAsString());
            int link = body.get("default_link").getAsInt();
            synchronized (shop) {
                MockResponse refused = refuseProxy(device);
                if (refused != null) return refused;
                if (!shop.isCity(link)) return refuse(30006, "item not found", "线路不存在");
                if (shop.changesLeft(device.deviceId) <= 0) return refuse(30028, "invalid operation", "更换次数已用完");
                shop.changesLeft.put(device.deviceId, shop.changesLeft(device.deviceId) - 1);
                device.defaultVpnLink = link;
                return StandIn.ok();
            }
        });
    }

    /** Why the device cannot use its proxy now (unknown, device expired, no proxy, proxy expired), or null. */
    private static MockResponse refuseProxy(IDeviceClient.DeviceInfo device) {
        if (device == null) return refuse(30006, "item not found", "设备不存在");
        if (State.expired(device)) return refuse(30014, "out date", "设备已过期，续费后才能使用IP代理");
        if (device.vpnStatus == null || device.vpnStatus == IDeviceClient.VpnStatus.None) {
            return refuse(30002, "forbidden", "未购买IP代理");
        }
        if (device.vpnEndTime < System.currentTimeMillis() / 1000) {
            device.vpnStatus = IDeviceClient.VpnStatus.Timeout;
            return refuse(30014, "out date", "IP代理已过期");
        }
        return null;
    }
}
