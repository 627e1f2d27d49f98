/*
 * Registers handlers on a StandIn that answer from its shared state. The clock endpoint adds
 * state.clockSkewMillis to the local time. The two report endpoints store a field on the session's
 * user, or answer 30015 when there is none. The upgrade handler takes the version from the query
 * or the form body and checks it against state.releaseVersion with compare. When the release is
 * newer, it also routes a download path whose body is short text rather than an APK.
 */
package standin;

import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the business API's system endpoints (/0/system/time, /0/system/report_isp, the
 * remote log /0/system/log), the push token report (/0/umeng/device_token/report), and the OEM
 * API's app release endpoints (/api/app/upgrade, /api/app/experience, /api/app/ignored, and the
 * APK it offers), over {@link State}.
 */
class SystemApi {
    static void register(final StandIn s) {
        s.route("GET", "/0/system/time", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                return StandIn.ok("time", System.currentTimeMillis() + s.state.clockSkewMillis);
            }
        });
        s.route("POST", "/0/system/report_isp", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                State.User user = s.state.bySession(req);
                if (user == null) return StandIn.result(30015, "verify error");
                user.ispSection = req.json().get("best_section").getAsString();
                return StandIn.ok();
            }
        });
        s.route("POST", "/0/umeng/device_token/report", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                State.User user = s.state.bySession(req);
                if (user == null) return StandIn.result(30015, "verify error");
                user.deviceToken = req.json().get("device_token").getAsString();
                return StandIn.ok();
            }
        });
        // the log lines stay in StandIn.received
        s.route("POST", "/0/system/log", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                return StandIn.ok();
            }
        });

        StandIn.Handler upgrade = new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                String version = req.query("version") != null ? req.query("version") : form(req, "version");
                String release = s.state.releaseVersion;
                JsonObject o = new JsonObject();
                boolean newer = release != null && (version == null || version.isEmpty() || compare(release, version) > 0);
                o.addProperty("update", newer);
                if (newer) {
                    final String apk = "APK " + release;
                    s.route("GET", "/download/app-" + release + ".apk", new StandIn.Handler() {
                        public MockResponse handle(StandIn.Req req) {
                            return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody(apk);
                        }
                    });
                    o.addProperty("new_version", release);
                    o.addProperty("apk_file_url", "http://" + req.url.host() + "/download/app-" + release + ".apk");
                    o.addProperty("update_log", s.state.releaseLog);
                    o.addProperty("only_wifi", false);
                }
                return StandIn.json(o);
            }
        };
        s.route("GET", "/api/app/upgrade", upgrade);
        s.route("POST", "/api/app/upgrade", upgrade);
        StandIn.Handler report = req -> OemApi.oem(0, "", null);
        s.route("POST", "/api/app/experience", report);
        s.route("POST", "/api/app/ignored", report);
    }

    /** A field of a form body (a=1&b=2), or null. */
    static String form(StandIn.Req req, String name) {
        for (String pair : req.body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    return java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    /** Compares dotted versions number by number (1.10.0 is newer than 1.9.2). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
