package standin;

/**
 * The business API's account endpoints (/0/user/*) and the device list, over {@link State}.
 */
class UserApi {
    static void register(final StandIn s) {
        s.route("GET", "/0/pro/device/list", new StandIn.Handler() {
            public okhttp3.mockwebserver.MockResponse handle(StandIn.Req req) {
                State.User user = s.state.bySession(req);
                if (user == null) return StandIn.result(30015, "verify error");
                return StandIn.ok("device_list", user.devices);
            }
        });
    }
}
