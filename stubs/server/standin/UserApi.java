/*
 * Registers the account and device-list handlers on a StandIn. Each handler reads the JSON body or
 * the uid and token headers, looks the user up in the shared State, and answers through error,
 * session or StandIn.ok. Logout, reset and change of password empty the user's token and ticket,
 * so for the old token denied answers 30015, not 30014. Captchas are random six-digit strings kept
 * in State.captchas under mobile:ope_type, and each is removed when register or reset_psw uses it.
 */
package standin;

import static standin.StandIn.str;

import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;

import com.google.gson.JsonObject;

import java.util.Random;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the business API's account endpoints (/0/user/*: login, auto-login, logout,
 * captcha, register, reset and change password) and the device list, over {@link State}.
 * Codes as the app's Result reads them: 0 success, 30015 verify error (no such session),
 * 30014 out of date (the session's token has expired).
 */
class UserApi {
    private static final Random RANDOM = new Random();

    static void register(final StandIn s) {
        s.route("GET", "/0/pro/device/list", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                State.User user = s.state.bySession(req);
                if (user == null) return denied(s, req);
                for (IDeviceClient.DeviceInfo d : user.devices) State.sent(d);
                return StandIn.ok("device_list", user.devices);
            }
        });
        s.route("POST", "/0/user/login", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                JsonObject body = req.json();
                State.User user = s.state.usersByPhone.get(str(body, "user_name"));
                if (user == null) return error(30005, "用户不存在");
                if (!user.password.equals(str(body, "psw"))) return error(30001, "密码错误");
                return session(s.state.login(user));
            }
        });
        s.route("POST", "/0/user/auto_login", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                JsonObject body = req.json();
                State.User user = s.state.byUid(str(body, "uid"));
                if (user == null || user.ticket.isEmpty() || !user.ticket.equals(str(body, "ticket"))) {
                    return error(30015, "自动登录已失效，请重新登录");
                }
                return session(s.state.login(user));
            }
        });
        s.route("POST", "/0/user/logout", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                State.User user = s.state.bySession(req);
                if (user != null) {
                    user.token = "";
                    user.ticket = "";
                }
                return StandIn.ok();
            }
        });
        s.route("POST", "/0/user/send_captcha", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                JsonObject body = req.json();
                String mobile = str(body, "mobile");
                int opeType = body.has("ope_type") ? body.get("ope_type").getAsInt() : -1;
                boolean exists = s.state.usersByPhone.containsKey(mobile);
                // ope_type is User.OpeType's ordinal: 0 register, 1 reset password
                if (opeType == 0 && exists) return error(30016, "该手机号已注册");
                if (opeType == 1 && !exists) return error(30005, "用户不存在");
                if (opeType != 0 && opeType != 1) return error(30004, "参数错误");
                synchronized (s.state) {
                    s.state.captchas.put(mobile + ":" + opeType, String.format("%06d", RANDOM.nextInt(1000000)));
                }
                return StandIn.ok();
            }
        });
        s.route("POST", "/0/user/register", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                JsonObject body = req.json();
                String mobile = str(body, "mobile");
                if (!useCaptcha(s, mobile, 0, str(body, "captcha"))) return error(30004, "验证码错误");
                if (s.state.usersByPhone.containsKey(mobile)) return error(30016, "该手机号已注册");
                State.User user = s.state.login(s.state.addUser(mobile, str(body, "psw")));
                return StandIn.ok("uid", user.uid, "ticket", user.ticket, "token", user.token,
                        "register_time", user.registerTime, "custom_token", "", "mobile", user.phone);
            }
        });
        s.route("POST", "/0/user/reset_psw", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                JsonObject body = req.json();
                String mobile = str(body, "mobile");
                if (!useCaptcha(s, mobile, 1, str(body, "captcha"))) return error(30004, "验证码错误");
                State.User user = s.state.usersByPhone.get(mobile);
                if (user == null) return error(30005, "用户不存在");
                user.password = str(body, "psw");
                user.token = "";
                user.ticket = "";
                return StandIn.ok();
            }
        });
        s.route("POST", "/0/user/change_psw", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                State.User user = s.state.bySession(req);
                if (user == null) return denied(s, req);
                JsonObject body = req.json();
                if (!user.password.equals(str(body, "old_psw"))) return error(30001, "原密码错误");
                user.password = str(body, "new_psw");
                user.token = "";
                user.ticket = "";
                return StandIn.ok();
            }
        });
    }

    /** The answer to a request without a live session: 30014 when its token ran out, else 30015. */
    static MockResponse denied(StandIn s, StandIn.Req req) {
        State.User user = s.state.byUid(req.header("uid"));
        if (user != null && !user.token.isEmpty() && user.token.equals(req.header("token"))) {
            return error(30014, "登录已过期");
        }
        return error(30015, "verify error");
    }

    /** A captcha is good once, for the mobile and operation it was sent for. */
    private static boolean useCaptcha(StandIn s, String mobile, int opeType, String captcha) {
        synchronized (s.state) {
            String key = mobile + ":" + opeType;
            if (captcha.isEmpty() || !captcha.equals(s.state.captchas.get(key))) return false;
            s.state.captchas.remove(key);
            return true;
        }
    }

    private static MockResponse session(State.User user) {
        return StandIn.ok("uid", user.uid, "user_name", user.phone, "ticket", user.ticket,
                "token", user.token, "register_time", user.registerTime, "custom_token", "");
    }

    /** A business error: err_msg and err_desc both carry the text that the screens show. */
    static MockResponse error(int rtn, String text) {
        return StandIn.result(rtn, text, "err_desc", text);
    }
}
