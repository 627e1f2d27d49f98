package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the servers the app talks to (the business API, the screenshot and time URLs, the
 * streaming server's HTTP side, statistics): one HTTP server on this machine with in-memory state.
 *
 * <p>The server addresses in the app stay as written. The one setting that points them here is the
 * JVM's proxy setting: {@link #start()} sets http.proxyHost/https.proxyHost to this machine, so every
 * request to a named host reaches these servers (plain HTTP as a proxy request, HTTPS through a
 * CONNECT tunnel with a certificate made at start and trusted by this JVM). Each area of the API
 * registers its routes in its own class ({@link UserApi}, ...), keyed by method and path.
 */
public class StandIn {
    /** A request as the app sent it, with the host it named. */
    public static class Req {
        public final String method;
        public final HttpUrl url;
        public final String body;
        /** The body as sent (an upload's bytes stay intact here). */
        public final byte[] bytes;
        public final RecordedRequest raw;

        Req(RecordedRequest raw, HttpUrl url) {
            this.raw = raw;
            this.method = raw.getMethod();
            this.url = url;
            this.bytes = raw.getBody().readByteArray();
            this.body = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
        }

        public String query(String name) {
            return url.queryParameter(name);
        }

        public JsonObject json() {
            JsonElement e = body.isEmpty() ? null : JsonParser.parseString(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        public String header(String name) {
            return raw.getHeader(name);
        }
    }

    public interface Handler {
        MockResponse handle(Req req) throws Exception;
    }

    public static final Gson GSON = new Gson();
    private static StandIn instance;

    private final MockWebServer plain = new MockWebServer();
    private final MockWebServer tunnel = new MockWebServer();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    public final List<Req> received = Collections.synchronizedList(new ArrayList<Req>());
    public final State state = new State();

    /** Starts the stand-in once for this JVM and points the app's server addresses at it. */
    public static synchronized StandIn start() throws IOException {
        if (instance == null) {
            instance = new StandIn();
            instance.listen();
        }
        return instance;
    }

    /** Forgets every request and all state, as after a fresh server start. */
    public void reset() {
        received.clear();
        state.clear();
    }

    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    public int port() {
        return plain.getPort();
    }

    public List<Req> requests(String path) {
        List<Req> list = new ArrayList<>();
        synchronized (received) {
            for (Req r : received) {
                if (r.url.encodedPath().equals(path)) list.add(r);
            }
        }
        return list;
    }

    public static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(body instanceof String ? (String) body : GSON.toJson(body));
    }

    /** The JSON body's string field, or "" when it is absent or null. */
    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    /** The business API's answer shape: rtn (0 is success), err_msg, and the given fields. */
    public static MockResponse result(int rtn, String errMsg, Object... keyValues) {
        JsonObject o = new JsonObject();
        o.addProperty("rtn", rtn);
        o.addProperty("err_msg", errMsg);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        }
        return json(o);
    }

    public static MockResponse ok(Object... keyValues) {
        return result(0, "", keyValues);
    }

    private void listen() throws IOException {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StandIn.this.dispatch(request);
            }
        };
        plain.setDispatcher(dispatcher);
        tunnel.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StandIn.this.dispatch(request);
            }

            @Override
            public MockResponse peek() {
                // each tunnelled connection starts with CONNECT, then speaks TLS
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });

        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("*.example")
                .addSubjectAlternativeName("*.vendor.example")
                .addSubjectAlternativeName("*.service.example")
                .addSubjectAlternativeName("*.cloudservice.example")
                .addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName("*.qiniup.com") // the Qiniu SDK's upload hosts (AppApi)
                .addSubjectAlternativeName("*.qbox.me")
                .build();
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder()
                .heldCertificate(certificate).build();
        tunnel.useHttps(serverCerts.sslSocketFactory(), true);
        tunnel.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        plain.start();
        tunnel.start();
        trust(certificate);

        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(plain.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getPort()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*");

        UserApi.register(this);
        PlayApi.register(this);
        DeviceApi.register(this);
        OemApi.register(this);
        PayApi.register(this);
        AppApi.register(this);
        SystemApi.register(this);
        TaskApi.register(this);
    }

    /** Makes this JVM's default trust store hold the stand-in's certificate. */
    private static void trust(HeldCertificate certificate) throws IOException {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("standin", certificate.certificate());
            File file = File.createTempFile("standin-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, "standin".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
        String target = request.getRequestLine().split(" ")[1];
        HttpUrl url = target.startsWith("http") ? HttpUrl.parse(target)
                : HttpUrl.parse("https://" + request.getHeader("Host") + target);
        Req req = new Req(request, url);
        received.add(req);
        Handler handler = routes.get(req.method + " " + url.host() + url.encodedPath()); // a route for one host only
        if (handler == null) handler = routes.get(req.method + " " + url.encodedPath());
        if (handler == null) handler = routes.get(req.method + " " + url.encodedPath().replaceFirst("^(/[^/]+/).+$", "$1*")); // a path prefix: "/mkblk/*"
        if (handler == null) {
            return new MockResponse().setResponseCode(404).setBody("no such path: " + url);
        }
        try {
            return handler.handle(req);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }
}
