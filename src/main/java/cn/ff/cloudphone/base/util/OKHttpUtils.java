/*
 * Sends asynchronous HTTP GET and form POST requests with OkHttp, adding optional query
 * parameters, form fields and headers from maps. Calls without a client argument share one lazily
 * built client with fixed timeouts and retry on connection failure. checkNetwork reuses the GET
 * path against the base URL from RequestManager and reduces the outcome to one of three state
 * codes for a listener. Results reach the callback on OkHttp's own threads, not the caller's.
 */
package cn.ff.cloudphone.base.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.ff.cloudphone.core.requester.RequestManager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OKHttpUtils {

    private static final String TAG = "OKHttpUtils";
    /**
     * Created on the first getClient call and kept for the process; nothing here resets it.
     */
    private static OkHttpClient client;

    /**
     * Goes through getWithParams, so a URL that HttpUrl cannot parse throws
     * IllegalArgumentException here instead of failing the callback.
     */
    public static void enqueueGet(@NonNull String url, @NonNull Callback callback) {
        getWithParams(getClient(), url, null, null, callback);
    }

    /**
     * @param params as query parameters
     * @param headers request headers
     */
    public static void getWithParams(@NonNull OkHttpClient client, @NonNull String url,
                                     @Nullable Map<String, String> params, Map<String,String> headers,
                                     @NonNull Callback callback) {
        Request.Builder requestBuilder = new Request.Builder();

        HttpUrl httpUrl = HttpUrl.parse(url);
        // parse returns null for anything that is not a well-formed http or https URL, such as a
        // bare host name with no scheme.
        if (httpUrl == null) throw new IllegalArgumentException(" can't parse url:" + url);
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        if (headers != null) {
            for(Map.Entry<String,String> h : headers.entrySet()){
                requestBuilder.addHeader(h.getKey(), h.getValue());
            }
        }

        requestBuilder.url(urlBuilder.build());
        // enqueue returns at once; the callback runs later on OkHttp's dispatcher threads.
        client.newCall(requestBuilder.build()).enqueue(callback);
    }


    public static void enqueueGet(@NonNull OkHttpClient client, @NonNull String url, @NonNull Callback callback) {
        // Unlike the one-argument form, the string goes straight to Request.Builder with no query
        // or header handling.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * @param params as forms
     * @param headers request headers
     */
    public static void postForm(@NonNull OkHttpClient client, @NonNull String url,
                                Map<String, String> params, Map<String,String> headers,
                                @NonNull Callback callback) {
        Request.Builder requestBuilder = new Request.Builder().url(url);
        FormBody body = null;
        // With null params no body is built, and the request below stays a GET.
        if (params != null) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
            body = formBuilder.build();
        }

        if(headers != null){
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        if (body != null) {
            requestBuilder.post(body);
        }
        client.newCall(requestBuilder.build()).enqueue(callback);
    }

    public static void postForm(@NonNull String url,
                                Map<String, String> params,  Map<String,String> headers,
                                @NonNull Callback callback) {
        postForm(getClient(), url, params, headers, callback);
    }


    public static OkHttpClient getClient() {
        if (client == null) {
            // Connect limit of 10 seconds, read and write limits of 20 seconds each, with retries
            // on connection failure.
            OkHttpClient newClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
            client = newClient;
        }

        return client;
    }

    private static void checkNetwork(String url, @NonNull final OnCheckNetworkListener listener) {
        enqueueGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Sorts failures by the exception's package name: java.net.SocketTimeoutException
                // gives STATE_NET_FAILURE, while javax.net.ssl.SSLHandshakeException does not
                // match and gives STATE_FAILURE.
                if(e.getClass().getName().contains("java.net")){
                    listener.onResult(OnCheckNetworkListener.STATE_NET_FAILURE);
                }else{
                    listener.onResult(OnCheckNetworkListener.STATE_FAILURE);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any response counts as success, whatever its status code; only reaching the
                    // server is reported.
                    listener.onResult(OnCheckNetworkListener.STATE_SUCCESS);
                } finally {
                    // Closing releases the body and its connection even if the listener throws.
                    response.close();
                }
            }
        });
    }

    public static void checkNetwork(OnCheckNetworkListener listener) {
        checkNetwork(RequestManager.getInstance().getBaseUrl(), listener);
    }

    /**
     * 判断网络的结果回调
     */
    public interface OnCheckNetworkListener {

        int STATE_SUCCESS = 1;
        int STATE_NET_FAILURE = 0;
        int STATE_FAILURE = -1;

        void onResult(int state);

    }
}
