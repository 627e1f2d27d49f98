package standin;

import static standin.StandIn.str;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import cn.ff.cloudphone.core.datadef.CloudApp;
import cn.ff.cloudphone.core.requester.interfaces.IAppClient;
import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the business API's app endpoints (/0/pro/app/list, pre_upload, install, uninstall,
 * start, /1/pro/app/custom_install), its upload token (/0/app_market/qiniu), and Qiniu's upload
 * endpoints on the upload hosts of the Qiniu SDK's zone (form upload POST /; resumable upload of files
 * over 4 MB: /mkblk, /bput, /mkfile); the SDK's requests reach them through the JVM proxy setting
 * like every other host. The upload stand-in keeps the bytes it receives per
 * key; an install puts the app in that device's app list. State lives in {@link State#apps}.
 * Codes as the app's Result reads them: 30004 invalid param, 30006 item not found, 30015 verify error.
 */
public class AppApi {
    /** The apps area's in-memory data. */
    public static class Apps {
        /** Files the upload stand-in received, by key. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** Upload tokens handed out, with their deadline (seconds). */
        public final Map<String, Long> tokens = new LinkedHashMap<>();
        /** Apps installed on each device, by device id. */
        public final Map<String, List<IAppClient.AppInfo>> byDevice = new LinkedHashMap<>();
        /** What pre_upload learned of each APK, by its md5: the keys to upload it under, pack, version. */
        public final Map<String, IAppClient.App> byMd5 = new LinkedHashMap<>();
        /** How many of the next uploads the upload stand-in refuses (as a full storage space would). */
        public int refuseUploads;
        /** How many of the next upload token requests fail with HTTP 500 (a server fault, not a business error). */
        public int failTokenRequests;
        /** Blocks of resumable uploads in progress, by the context last handed out for each. */
        final Map<String, java.io.ByteArrayOutputStream> blocks = new LinkedHashMap<>();

        synchronized void clear() {
            files.clear();
            tokens.clear();
            byDevice.clear();
            byMd5.clear();
            blocks.clear();
            refuseUploads = 0;
            failTokenRequests = 0;
        }

        public synchronized List<IAppClient.AppInfo> appsOf(String deviceId) {
            List<IAppClient.AppInfo> list = byDevice.get(deviceId);
            if (list == null) {
                list = new ArrayList<>();
                byDevice.put(deviceId, list);
            }
            return list;
        }

        synchronized IAppClient.AppInfo find(String deviceId, String packName) {
            for (IAppClient.AppInfo app : appsOf(deviceId)) {
                if (app.packName.equals(packName)) return app;
            }
            return null;
        }

        /** Puts the app on the device, in place of an older version of it. */
        public synchronized IAppClient.AppInfo install(String deviceId, String icon, String appName, String packName, int ver) {
            IAppClient.AppInfo app = find(deviceId, packName);
            if (app == null) {
                app = new IAppClient.AppInfo();
                appsOf(deviceId).add(app);
            }
            app.icon = icon;
            app.appName = appName;
            app.packName = packName;
            app.appVer = ver;
            app.verCode = ver;
            app.status = 0;
            return app;
        }

        /** The APK record whose file the upload stand-in holds, for this pack and version, or null. */
        synchronized IAppClient.App uploaded(String packName, int ver) {
            for (IAppClient.App app : byMd5.values()) {
                if (packName.equals(app.getPackName()) && app.getVerCode() == ver && held(app)) return app;
            }
            return null;
        }

        /** Whether the upload stand-in holds the APK record's file. */
        synchronized boolean held(IAppClient.App app) {
            return app.getApkMd5().equals(md5(files.get(app.getApkKey())));
        }
    }

    static void register(final StandIn s) {
        final Apps apps = s.state.apps;
        s.route("GET", "/0/pro/app/list", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                String deviceId = req.query("device_id");
                if (!owns(s, req, deviceId)) return StandIn.result(30015, "verify error");
                synchronized (apps) {
                    return StandIn.ok("app_list", apps.appsOf(deviceId));
                }
            }
        });
        s.route("POST", "/0/pro/app/pre_upload", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                JsonObject body = req.json();
                String deviceId = str(body, "device_id");
                if (!owns(s, req, deviceId)) return StandIn.result(30015, "verify error");
                String md5 = str(body, "apk_md5");
                String packName = str(body, "pack_name");
                if (md5.isEmpty() || packName.isEmpty()) return StandIn.result(30004, "invalid param");
                synchronized (apps) {
                    IAppClient.App known = apps.byMd5.get(md5);
                    if (known != null && apps.held(known)) {
                        // the server has this file already: it installs it without an upload
                        apps.install(deviceId, known.getIconKey(), known.getAppName(), known.getPackName(), known.getVerCode());
                        return StandIn.ok("exist", true, "app", known);
                    }
                    IAppClient.App app = new IAppClient.App();
                    app.setApkMd5(md5);
                    app.setPackName(packName);
                    app.setAppVer(body.has("ver_code") ? body.get("ver_code").getAsInt() : 0);
                    app.setApkKey("apk/" + md5 + ".apk");
                    app.setIconKey("icon/" + md5 + ".png");
                    app.setAppName("");
                    apps.byMd5.put(md5, app);
                    return StandIn.ok("exist", false, "app", app);
                }
            }
        });
        s.route("GET", "/0/app_market/qiniu", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                synchronized (apps) {
                    if (apps.failTokenRequests > 0) {
                        apps.failTokenRequests--;
                        return new MockResponse().setResponseCode(500);
                    }
                }
                if (s.state.bySession(req) == null) return StandIn.result(30015, "verify error");
                String type = req.query("upload_type");
                if (!"icon".equals(type) && !"apk".equals(type)) return StandIn.result(30004, "invalid param");
                long deadline = System.currentTimeMillis() / 1000 + 3600;
                String policy = "{\"scope\":\"apps-" + type + "\",\"deadline\":" + deadline + "}";
                Base64.Encoder b64 = Base64.getUrlEncoder();
                String token = "standin:" + b64.encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8))
                        + ":" + b64.encodeToString(policy.getBytes(StandardCharsets.UTF_8));
                synchronized (apps) {
                    apps.tokens.put(token, deadline);
                }
                return StandIn.ok("token", token);
            }
        });
        s.route("POST", "/", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                Map<String, byte[]> form = multipart(req);
                String token = text(form.get("token"));
                String key = text(form.get("key"));
                byte[] file = form.get("file");
                synchronized (apps) {
                    if (!validToken(apps, token)) return upload(401, "{\"error\":\"bad token\"}");
                    if (file == null || key.isEmpty()) return upload(400, "{\"error\":\"no file or key\"}");
                    if (apps.refuseUploads > 0) {
                        apps.refuseUploads--;
                        return upload(403, "{\"error\":\"no space left in bucket\"}");
                    }
                    CRC32 crc = new CRC32();
                    crc.update(file);
                    if (form.containsKey("crc32") && !text(form.get("crc32")).equals(String.valueOf(crc.getValue()))) {
                        return upload(406, "{\"error\":\"crc32 not match\"}");
                    }
                    return stored(apps, key, file);
                }
            }
        });
        // resumable upload of a larger file: mkblk starts a block, bput adds a chunk, mkfile joins the blocks
        s.route("POST", "/mkblk/*", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                synchronized (apps) {
                    MockResponse refused = refuse(apps, req);
                    if (refused != null) return refused;
                    return chunk(apps, new java.io.ByteArrayOutputStream(), req.bytes);
                }
            }
        });
        s.route("POST", "/bput/*", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                String[] path = req.url.encodedPath().split("/"); // "", "bput", ctx, offset
                synchronized (apps) {
                    MockResponse refused = refuse(apps, req);
                    if (refused != null) return refused;
                    java.io.ByteArrayOutputStream block = apps.blocks.remove(path[2]);
                    if (block == null || block.size() != Long.parseLong(path[3])) {
                        return upload(701, "{\"error\":\"context expired or offset mismatch\"}");
                    }
                    return chunk(apps, block, req.bytes);
                }
            }
        });
        s.route("POST", "/mkfile/*", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                List<String> path = req.url.encodedPathSegments(); // mkfile, size, [mimeType, m, fname, f,] key, k
                String key = new String(Base64.getUrlDecoder().decode(path.get(path.indexOf("key") + 1)), StandardCharsets.UTF_8);
                java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();
                synchronized (apps) {
                    MockResponse refused = refuse(apps, req);
                    if (refused != null) return refused;
                    for (String ctx : req.body.split(",")) {
                        java.io.ByteArrayOutputStream block = apps.blocks.remove(ctx);
                        if (block == null) return upload(701, "{\"error\":\"context expired\"}");
                        file.write(block.toByteArray(), 0, block.size());
                    }
                    if (file.size() != Long.parseLong(path.get(1))) return upload(400, "{\"error\":\"file size mismatch\"}");
                    return stored(apps, key, file.toByteArray());
                }
            }
        });
        s.route("POST", "/0/pro/app/install", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                JsonObject body = req.json();
                String deviceId = str(body, "device_id");
                if (!owns(s, req, deviceId)) return StandIn.result(30015, "verify error");
                String packName = str(body, "pack_name");
                int ver = body.has("ver_code") ? body.get("ver_code").getAsInt() : 0;
                synchronized (apps) {
                    IAppClient.App uploaded = apps.uploaded(packName, ver);
                    if (uploaded == null) return StandIn.result(30006, "apk not uploaded");
                    uploaded.setAppName(str(body, "app_name"));
                    IAppClient.AppInfo app = apps.install(deviceId, str(body, "icon"), str(body, "app_name"), packName, ver);
                    return StandIn.ok("app", new CloudApp(null, app.icon, app.appName, app.packName, ver));
                }
            }
        });
        s.route("POST", "/1/pro/app/custom_install", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                JsonObject body = req.json();
                String deviceId = str(body, "device_id");
                if (!owns(s, req, deviceId)) return StandIn.result(30015, "verify error");
                if (str(body, "apk_url").isEmpty() || str(body, "pack_name").isEmpty()) {
                    return StandIn.result(30004, "invalid param");
                }
                apps.install(deviceId, str(body, "icon_url"), str(body, "app_name"), str(body, "pack_name"), 0);
                return StandIn.ok();
            }
        });
        s.route("POST", "/0/pro/app/uninstall", req -> onApp(s, req, (deviceId, app) -> apps.appsOf(deviceId).remove(app)));
        s.route("POST", "/0/pro/app/start", req -> onApp(s, req, (deviceId, app) -> app.status = 1));
    }

    interface AppAction {
        void apply(String deviceId, IAppClient.AppInfo app);
    }

    /** Does the action on the app of the body's pack_name on the body's device, which the session's user must own. */
    private static MockResponse onApp(StandIn s, StandIn.Req req, AppAction action) {
        JsonObject body = req.json();
        String deviceId = str(body, "device_id");
        if (!owns(s, req, deviceId)) return StandIn.result(30015, "verify error");
        synchronized (s.state.apps) {
            IAppClient.AppInfo app = s.state.apps.find(deviceId, str(body, "pack_name"));
            if (app == null) return StandIn.result(30006, "item not found");
            action.apply(deviceId, app);
        }
        return StandIn.ok();
    }

    /** Whether the request's session is a user who owns the device. */
    private static boolean owns(StandIn s, StandIn.Req req, String deviceId) {
        State.User user = s.state.bySession(req);
        return user != null && Shop.device(user, deviceId) != null;
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The refusal of a resumable upload's request (its token in the Authorization header), or null. */
    private static MockResponse refuse(Apps apps, StandIn.Req req) {
        String auth = req.header("Authorization");
        if (auth == null || !validToken(apps, auth.replaceFirst("^UpToken ", ""))) return upload(401, "{\"error\":\"bad token\"}");
        if (req.url.encodedPath().startsWith("/mkblk/") && apps.refuseUploads > 0) {
            apps.refuseUploads--;
            return upload(403, "{\"error\":\"no space left in bucket\"}");
        }
        return null;
    }

    /** Whether the upload token was handed out and is not out of date. */
    private static boolean validToken(Apps apps, String token) {
        Long deadline = apps.tokens.get(token);
        return deadline != null && deadline >= System.currentTimeMillis() / 1000;
    }

    /** Keeps the uploaded file under its key, and answers with its hash and key. */
    private static MockResponse stored(Apps apps, String key, byte[] file) {
        apps.files.put(key, file);
        return upload(200, "{\"hash\":\"" + md5(file) + "\",\"key\":\"" + key + "\"}");
    }

    /** Adds a chunk to a block and hands out a new context for it, with the chunk's crc32. */
    private static MockResponse chunk(Apps apps, java.io.ByteArrayOutputStream block, byte[] bytes) {
        block.write(bytes, 0, bytes.length);
        String ctx = UUID.randomUUID().toString();
        apps.blocks.put(ctx, block);
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return upload(200, "{\"ctx\":\"" + ctx + "\",\"checksum\":\"" + md5(bytes) + "\",\"crc32\":" + crc.getValue()
                + ",\"offset\":" + block.size() + "}");
    }

    /** An answer of the upload host: JSON with the request id header that the Qiniu SDK expects. */
    private static MockResponse upload(int code, String json) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
                .setHeader("X-Reqid", UUID.randomUUID().toString()).setBody(json);
    }

    static String md5(byte[] bytes) {
        if (bytes == null) return "";
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body, by field name. */
    static Map<String, byte[]> multipart(StandIn.Req req) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = req.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return parts;
        byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = req.bytes;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2; // past the delimiter and its CRLF
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            byte[] value = new byte[next - 2 - (headerEnd + 4)]; // the part ends with CRLF before the delimiter
            System.arraycopy(body, headerEnd + 4, value, 0, value.length);
            parts.put(name, value);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
