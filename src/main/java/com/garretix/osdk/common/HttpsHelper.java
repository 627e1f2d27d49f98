/*
 * Runs blocking OkHttp GET and POST calls for Network's background tasks and reports each outcome
 * through a Network.RequestResult callback. Both request methods add the same Cookie (via=...),
 * Accept and JSON Content-Type headers. Each picks a client from the URL scheme, executes the call
 * on the calling thread and maps the response status to onSuccess or onError. The two clients are
 * static fields that are built on first use and then shared by every later call. Any exception
 * inside a request is reported as onError with code -2.
 */
package com.garretix.osdk.common;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpsHelper {
    private static String logTag = "qcsdk";

    private static final String charset = "UTF-8";
    private static final String httpMethodGet = "GET";
    private static final String httpMethodPost = "POST";

    /**
     * Built lazily by getHttpClient and getHttpsClient, and null until the first request that uses
     * that scheme.
     */
    private static OkHttpClient httpClient;
    private static OkHttpClient httpsClient;

    private static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            MyLog.d(logTag, "hostName = " + hostname);
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify("vendor.example", session);
        }
    };

    //okhttp GET 请求
    public static String getRequest(final String strUrl, final String via, final Network.RequestResult requestResult) {
        // Blocks until the response arrives, so it has to run off the UI thread; Network's
        // HttpTask calls it from doInBackground. Returns the body text for any status, or null
        // after reporting an exception through onError.
        try {
            Request httpRequest = new Request.Builder()
                    .url(strUrl)
                    .addHeader("Cookie", "via=" + via)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json; charset=" + charset)
                    .build();

            OkHttpClient client;
            if (isHttps(strUrl)) {
                client = getHttpsClient();
            } else {
                client = getHttpClient();
            }

            if (client == null) {
                MyLog.e(logTag, "get http client is null");
                return null;
            }

            Response response = client.newCall(httpRequest).execute();
            // The body is read before the status check, and string() also closes the response. The
            // same text is therefore passed to onSuccess and returned; on an error status it is
            // returned but not given to onError.
            String strResult = response.body().string();
            // Only 200 and 204 count as success; a 201, for example, goes to onError with its code
            // and reason phrase.
            if (response.code() == 200 || response.code() == 204) {
                requestResult.onSuccess(strResult);
                MyLog.i(logTag, "get request success");
            } else {
                requestResult.onError(response.code(), response.message());
                MyLog.i(logTag, "get error---StatusCode=" + response.code() + "  responseMessage = " + response.message());
            }

            return strResult;
        } catch (Exception e) {
            e.printStackTrace();
            // -2 marks a local failure such as a connection error or timeout, as opposed to an
            // HTTP status.
            requestResult.onError(-2, e.toString());
        }
        return null;
    }

    //okhttp POST 请求
    public static void postRequest(final String url, final JSONObject params, final String via, final Network.RequestResult requestResult) {
        // Follows the same flow as getRequest but returns nothing, so the callback is the only way
        // to see the result. A null params fails at toString inside this try and is reported as
        // onError(-2).
        try {
            MyLog.v(logTag, "post params = " + params.toString());
            RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), params.toString());
            Request httpRequest = new Request.Builder()
                    .url(url)
                    .addHeader("Cookie", "via=" + via)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json; charset=" + charset)
                    .post(body)
                    .build();

            OkHttpClient client;
            if (isHttps(url)) {
                client = getHttpsClient();
            } else {
                client = getHttpClient();
            }

            if (client == null) {
                MyLog.e(logTag, "post http client is null");
                return;
            }

            Response response = client.newCall(httpRequest).execute();
            if (response.code() == 200 || response.code() == 204) {
                // string() reads and closes the body, so only the error branch needs the explicit
                // close below.
                requestResult.onSuccess(response.body().string());
                MyLog.i(logTag, "post request success");
            } else {
                requestResult.onError(response.code(), response.message());
                MyLog.i(logTag, "post error---StatusCode=" + response.code() + "  responseMessage = " + response.message());
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.v(logTag, "post exception e:" + e.toString());
            requestResult.onError(-2, e.toString());
        }
    }

    //是否是 https
    private static boolean isHttps(String strUrl) {
        return strUrl.startsWith("https");
    }

    //获取 httpclient
    private static OkHttpClient getHttpClient() {
        if (null == httpClient) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // A server that stalls for 25 seconds on connect or read surfaces as an exception and
            // so as onError(-2).
            builder.connectTimeout(25, TimeUnit.SECONDS);
            builder.readTimeout(25, TimeUnit.SECONDS);

            httpClient = builder.build();
        }

        return httpClient;
    }

    //获取 https client
    private static OkHttpClient getHttpsClient() {
        // Configured the same way as the plain client, but held in its own field so that each
        // scheme gets one shared instance.
        if (null == httpsClient) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(25, TimeUnit.SECONDS);
            builder.readTimeout(25, TimeUnit.SECONDS);

            httpsClient = builder.build();
        }

        return httpsClient;
    }

    private static X509TrustManager loadAnchorTrustManager() {
        try {
            // Load certificate from file
            FileInputStream in = new FileInputStream("anchor.crt");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate anchorCert = cf.generateCertificate(in);

            // Create a KeyStore containing our trusted CAs
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            keyStore.setCertificateEntry("anchor", anchorCert);

            // Create a TrustManager that trusts the CAs in our KeyStore.
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected qc trust managers");
            }

            return (X509TrustManager) trustManagers[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
