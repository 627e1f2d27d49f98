/*
 * Answers the OEM routes from the shared Shop in s.state once register has added them to the
 * StandIn router. Every handler first finds the caller through shop.byBearer; all but
 * /api/machines/buys answer a missing caller with code 419 through noSession, while buys answers
 * 30015 in the business API's shape. oem builds each reply as code, msg and optional data, and
 * adds extra key and value pairs only when the value is non-null, so device_count is left out when
 * /api/packages gets no pack_cate_id. Order pages count page_index from 1 and list the newest
 * order first.
 */
package standin;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;
import cn.ff.cloudphone.product.oem.net.IOemPayClient;
import cn.ff.cloudphone.product.oem.net.IOemProxyClient;
import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the OEM API (product/oem/net OemRequester: /api/*): phone plan categories and plans,
 * the user's orders and their state, the one-key purchase (phones left, price, order) and the
 * proxy plans, links and link changes left, over {@link Shop}. Callers are known by the
 * "Authorization: Bearer token" header; answers carry code (0 is success), msg and data.
 */
class OemApi {
    /** OemResult.TOKEN_EXPIRED */
    static final int NO_SESSION = 419;
    /** What the order list shows for each PayManager.OrderType. */
    static final String[] ORDER_TYPES = {"", "购买云手机", "续费云手机", "购买IP代理", "续费IP代理",
            "购买超级云手机", "续费超级云手机", "一键新机"};

    static MockResponse oem(int code, String msg, Object data, Object... keyValues) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", StandIn.GSON.toJsonTree(data));
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) o.add((String) keyValues[i], StandIn.GSON.toJsonTree(keyValues[i + 1]));
        }
        return StandIn.json(o);
    }

    static MockResponse noSession() {
        return oem(NO_SESSION, "登录状态失效", null);
    }

    static void register(final StandIn s) {
        final Shop shop = s.state.shop;

        s.route("GET", "/api/package/categorys", req -> {
            if (shop.byBearer(req) == null) return noSession();
            synchronized (shop) {
                return oem(0, "", shop.categories);
            }
        });

        s.route("GET", "/api/packages", req -> {
            if (shop.byBearer(req) == null) return noSession();
            String cate = req.query("pack_cate_id");
            synchronized (shop) {
                List<IOemPayClient.Plan> list = new ArrayList<>();
                for (IOemPayClient.Plan p : shop.plans) {
                    if (cate == null || p.packCateId.equals(cate)) list.add(p);
                }
                Integer left = cate == null ? null : shop.stock.get(Integer.valueOf(cate));
                return oem(0, "", list, "device_count", left);
            }
        });

        s.route("GET", "/api/orders", req -> {
            State.User user = shop.byBearer(req);
            if (user == null) return noSession();
            int size = Integer.parseInt(req.query("page_size"));
            int index = Integer.parseInt(req.query("page_index"));
            List<Shop.Order> orders = shop.orders(user);
            IOemPayClient.GetOrderListRespTemp page = new IOemPayClient.GetOrderListRespTemp();
            page.pageIndex = index;
            page.pageSize = size;
            page.dataCount = orders.size();
            page.items = new ArrayList<>();
            // newest first
            for (int i = orders.size() - 1 - (index - 1) * size; i >= 0 && page.items.size() < size; i--) {
                Shop.Order o = orders.get(i);
                IOemPayClient.OrderInfo info = new IOemPayClient.OrderInfo();
                info.orderId = shop.orders.indexOf(o) + 1;
                info.orderNo = o.orderNo;
                info.orderType = ORDER_TYPES[o.orderType];
                info.orderAmount = String.format("%.2f", o.amount);
                info.orderTitle = o.title;
                info.days = String.valueOf(o.days);
                info.status = o.state == Shop.PAID ? "交易成功" : "待付款";
                info.addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(o.addTime * 1000));
                page.items.add(info);
            }
            return oem(0, "", page);
        });

        s.route("GET", "/api/machines/order/state", req -> {
            State.User user = shop.byBearer(req);
            if (user == null) return noSession();
            Shop.Order o = shop.order(req.query("order_no"));
            if (o == null || o.user != user) return oem(404, "订单不存在", null);
            if (o.state != Shop.PAID) return oem(Shop.UNPAID, "订单未支付", null);
            JsonObject use = new JsonObject();
            use.addProperty("use", o.count);
            return oem(0, "", use);
        });

        s.route("GET", "/api/machines/howmany", req -> {
            if (shop.byBearer(req) == null) return noSession();
            JsonObject use = new JsonObject();
            use.addProperty("use", shop.machinesLeft);
            return oem(0, "", use);
        });

        s.route("GET", "/api/machines/howmuch", req -> {
            if (shop.byBearer(req) == null) return noSession();
            JsonObject price = new JsonObject();
            price.addProperty("price", shop.machinePrice);
            return oem(0, "", price);
        });

        // the one-key order answers in the business API's shape (GenOnekeyResp is a Result)
        s.route("POST", "/api/machines/buys", req -> {
            State.User user = shop.byBearer(req);
            if (user == null) return StandIn.result(30015, "verify error");
            IOemPayClient.GenOnekeyPayReq body = StandIn.GSON.fromJson(req.body, IOemPayClient.GenOnekeyPayReq.class);
            synchronized (shop) {
                if (body.useCount <= 0) return PayApi.refuse(30004, "invalid param", "购买数量不能为0");
                if (body.useCount > shop.machinesLeft) return PayApi.refuse(30019, "device limit", "没有多余设备");
                Shop.Order o = shop.newOrder(user, body.channel, body.orderType);
                o.count = body.useCount;
                o.days = 30;
                o.amount = shop.machinePrice * o.count;
                o.title = "一键购买云手机x" + o.count;
                JsonObject order = new JsonObject();
                order.addProperty("orderno", o.orderNo);
                order.addProperty("orderStr", Shop.orderString(o));
                order.addProperty("expireMinute", 15);
                order.addProperty("channel", o.channel);
                return StandIn.ok("data", order);
            }
        });

        s.route("GET", "/api/agent/packages", req -> {
            State.User user = shop.byBearer(req);
            if (user == null) return noSession();
            if (Shop.device(user, req.query("device_id")) == null) return oem(404, "设备不存在", null);
            synchronized (shop) {
                return oem(0, "", shop.proxyPlans);
            }
        });

        s.route("GET", "/api/agent/links", req -> {
            if (shop.byBearer(req) == null) return noSession();
            synchronized (shop) {
                return oem(0, "", shop.links);
            }
        });

        s.route("GET", "/api/agent/usecount", req -> {
            State.User user = shop.byBearer(req);
            if (user == null) return noSession();
            IDeviceClient.DeviceInfo device = Shop.device(user, req.query("device_id"));
            if (device == null) return oem(404, "设备不存在", new IOemProxyClient.VPNUseCount.Data());
            IOemProxyClient.VPNUseCount.Data data = new IOemProxyClient.VPNUseCount.Data();
            data.useCount = shop.changesLeft(device.deviceId);
            return oem(0, "", data);
        });
    }
}
