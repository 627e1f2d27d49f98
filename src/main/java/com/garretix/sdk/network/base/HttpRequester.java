/*
 * Sends asynchronous HTTP POSTs through OkHttp and reports the outcome to an
 * HttpRequesterCallback. post() builds the request from the given headers and body, then enqueue2
 * picks a cached client by URL scheme and queues the call. OkHttp runs the callbacks on its own
 * worker threads, not the caller's. Only status 200 and 204 count as success; every other status
 * and any I/O failure go to onFailure.
 */
package com.garretix.sdk.network.base;

import android.os.Handler;
import android.os.Looper;

import com.elvishew.xlog.XLog;
import com.garretix.sdk.common.HttpRequesterCallback;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequester {
    public static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    public static final MediaType TEXT_TYPE = MediaType.get("text/plain; charset=utf-8");
    public static final MediaType FORM_TYPE = MediaType.get("application/x-www-form-urlencoded; charset=utf-8");
    public static final MediaType MULTIPART_TYPE = MediaType.get("multipart/form-data; charset=utf-8");
    public static final MediaType XML_TYPE = MediaType.get("text/xml; charset=utf-8");

    /**
     * The single process-wide instance; the private constructor prevents others, so all callers
     * share the two cached clients.
     */
    private static final HttpRequester INSTANCE = new HttpRequester();

    public static HttpRequester getInstance() {
        return INSTANCE;
    }

    private HttpRequester() {
    }

    /**
     * Null or empty header lists are skipped, and type sets the body's Content-Type. The listener
     * may be null, in which case responses are closed unread.
     */
    public void post(final String url, List<RequestHeader> headers, MediaType type, String body, final HttpRequesterCallback listener) {
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (headers != null && headers.size() > 0) {
            for (RequestHeader header : headers) {
                requestBuilder.addHeader(header.name, header.value);
            }
        }
        XLog.v("post ur:%s content:%s", new Object[]{url, body});
        RequestBody requestBody = RequestBody.create(type, body);
        final Request request = requestBuilder.post(requestBody).build();
                enqueue2(request, listener);
    }

    /**
     * HTTPS and plain HTTP requests use separate cached clients, each built on first use with the
     * same 25-second connect and read timeouts.
     */
    private void enqueue2(final Request request, final HttpRequesterCallback listener) {
        OkHttpClient httpClient = null;
        if (request.url().isHttps())
            httpClient = getHttpsClient();
        else
            httpClient = getHttpClient();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (listener != null) {

                    // Transport failures carry -1 as the code, which no HTTP status uses, and the
                    // exception's text as the message.
                    listener.onFailure(-1, e.toString());

                }

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final int code = response.code();

                XLog.i("request complete. %s. code:%d", request.url().toString(), response.code());
                // With no listener, the response is closed here so that its connection is
                // released.
                if (listener == null) {
                    response.close();
                    return;
                }

                // Non-success responses are closed before reporting because their body is never
                // read. The HTTP reason phrase becomes the message.
                if (code != 200 && code != 204) {
                    response.close();
                    listener.onFailure(code, response.message());
                } else {
                    // string() reads the whole body and closes it, so the success path needs no
                    // explicit close.
                    String resp = response.body().string();
                    XLog.v("resp:%s", resp);
                    listener.onSuccess(resp);
                }
            }
        });
    }

    /**
     * Created lazily by getHttpClient and reused for every plain HTTP call.
     */
    private OkHttpClient httpClient = null;

    private OkHttpClient getHttpClient() {
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(25, TimeUnit.SECONDS);
            builder.readTimeout(25, TimeUnit.SECONDS);
            httpClient = builder.build();
        }

        return httpClient;
    }

    private OkHttpClient httpsClient = null;

    private OkHttpClient getHttpsClient() {
        if (httpsClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(25, TimeUnit.SECONDS);
            builder.readTimeout(25, TimeUnit.SECONDS);
            httpsClient = builder.build();
        }

        return httpsClient;
    }

    private Handler handler = new Handler(Looper.getMainLooper());

}
