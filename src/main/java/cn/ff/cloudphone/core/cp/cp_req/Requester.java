/*
 * Builds and sends one HTTP request through the shared OkHttpClient and hands a Result to a
 * callback on the main thread. Callers set the URL, params, method and an optional Host header
 * through chained setters, then call execute, which builds the call and enqueues it. POST sends
 * the params as a JSON object written by ParamWriter and GET appends them as a query string; both
 * add uid and session_token when they are set. Network failures, empty bodies and unparsable JSON
 * are turned into Results with local codes from ResultDef before dispatch.
 */
package cn.ff.cloudphone.core.cp.cp_req;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.ff.cloudphone.base.Result;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Requester<T extends Result> {
    private static final String TAG = "Request";
    /**
     * Bound to the main looper, so every callback runs on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private String userId = "";
    private String sessionToken = "";
    private String url = "";
    private ArrayList<Param> params = null;
    /**
     * Only consulted when the method is Post.
     */
    private boolean signed = true;
    private Method method = Method.Post;
    private String host = null;

    public Requester(String userId, String sessionToken) {
        this.userId = userId;
        this.sessionToken = sessionToken;
    }

    public Requester setUrl(String url) {
        this.url = url;
        return this;
    }

    public Requester setHost(String host) {
        this.host = host;
        return this;
    }

    public Requester addParam(String name, Object value) {
        // Params keep insertion order and duplicates are kept; null or empty values are filtered
        // out when the request is built.
        if (params == null) {
            params = new ArrayList<>();
        }
        params.add(new Param(name, value));
        return this;
    }

    public Requester setSigned(boolean signed) {
        this.signed = signed;
        return this;
    }

    public Requester setMethod(Method method) {
        this.method = method;
        return this;
    }

    public int execute(Class<T> rspClass, RequestCallback<T> callback) {
        // Returns at once; the callback runs later on the main thread with the same request id.
        int reqId = 123;
        Call call = buildCall();
        enqueue(call, reqId, rspClass, callback);
        return reqId;
    }

    private Call buildCall() {
        Call call;
        Request.Builder builder = new Request.Builder();

        if (method == Method.Post) {
            String bodyContent = buildPostBody();
            String url = this.url;
            if (signed) {
                if (url.indexOf('?') < 0) {
                    url += "?";
                } else {
                    url += "&";
                }
                url += "check_sum=";
            }
            builder.url(url).post(RequestBody.create(JSON_TYPE, bodyContent));
        } else {
            builder.url(buildGetUrl()).get();
        }

        // A non-empty host is sent as the Host header in place of the one OkHttp derives from the
        // URL.
        if (!TextUtils.isEmpty(host))
            builder.header("Host", host);

        call = RequestManager.getInstance().newCall(builder.build());

        return call;
    }

    private void enqueue(Call call, final int requestId, final Class<T> resultClass, final RequestCallback<T> callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures are converted into a Result by Result.fromException.
                dispatch(callback, requestId, Result.fromException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int httpCode = response.code();
                try {
                    String json = response.body().string();
                    // An empty body maps to CODE_RESP_EMPTY (106); a body that Gson parses to
                    // null, or fails to parse, maps to CODE_PACK_ERROR (103).
                    if (TextUtils.isEmpty(json)) {
                        dispatch(callback, requestId, newEmptyResult().setReturnCode(ResultDef.CODE_RESP_EMPTY));
                        return;
                    }
                    Result result = new Gson().fromJson(json, resultClass);
                    if (result == null) {
                        dispatch(callback, requestId, newEmptyResult().setReturnCode(ResultDef.CODE_PACK_ERROR));
                        return;
                    }
                    dispatch(callback, requestId, result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    dispatch(callback, requestId, newEmptyResult().setReturnCode(ResultDef.CODE_PACK_ERROR));
                }
            }

            // Makes a blank result through the response class's no-argument constructor so an
            // error code can be set on it; it returns null if that construction fails.
            private final T newEmptyResult() {
                T result = null;
                try {
                    result = resultClass.newInstance();
                } catch (Exception ex) {
                }
                return result;
            }
        });
    }

    private String buildGetUrl() {
        StringBuilder sb = new StringBuilder();
        // Works on a copy, so uid and session_token are never added to the stored params and
        // repeated builds do not duplicate them.
        ArrayList<Param> params = new ArrayList<>();
        if (this.params != null) {
            params.addAll(this.params);
        }
        if (!TextUtils.isEmpty(userId)) {
            params.add(new Param("uid", userId));
        }
        if (!TextUtils.isEmpty(sessionToken)) {
            params.add(new Param("session_token", sessionToken));
        }
        // Each non-empty param becomes &name=value with both parts percent-encoded; values go
        // through String.valueOf, so an Integer 5 becomes 5.
        for (Param param : params) {
            if (param.isEmpty())
                continue;
            sb.append("&");
            sb.append(Uri.encode(param.name));
            sb.append("=");
            sb.append(Uri.encode(String.valueOf(param.value)));
        }
        String result = this.url;
        String appendix = sb.toString();
        // With url "/p" and params a=1 and uid u, the appendix is "&a=1&uid=u"; the URL has no
        // '?', so one is added and the leading '&' dropped, giving "/p?a=1&uid=u", while "/p?x=2"
        // would become "/p?x=2&a=1&uid=u".
        if (!TextUtils.isEmpty(appendix)) {
            int startIndex = 0;
            if (result.indexOf('?') < 0) {
                result += "?";
                startIndex = 1;
            }
            result += appendix.substring(startIndex);
        }
        return result;
    }

    private String buildPostBody() {
        StringWriter out = new StringWriter();
        JsonWriter writer = new JsonWriter(out);
        try {
            writer.beginObject();
            // Copied as in buildGetUrl, so the stored params stay unchanged.
            ArrayList<Param> params = new ArrayList<>();
            if (this.params != null) {
                params.addAll(this.params);
            }
            if (!TextUtils.isEmpty(userId)) {
                params.add(new Param("uid", userId));
            }
            if (!TextUtils.isEmpty(sessionToken)) {
                params.add(new Param("session_token", sessionToken));
            }
            for (Param param : params) {
                String name = param.name;
                Object value = param.value;
                // Null values are skipped here; empty strings, lists and maps are dropped by
                // ParamWriter itself.
                if (value == null)
                    continue;
                ParamWriter.writeValue(writer, name, value);
            }
            writer.endObject();
            writer.flush();
        } catch (Exception ex) {
            // If writing fails, the request is sent with an empty body.
            return "";
        }
        return out.toString();
    }

    private void dispatch(final RequestCallback callback, final int requestId, final Result result) {
        // A result for a null callback is dropped; otherwise it is posted to the main looper.
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(requestId, result);
                }
            });
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    enum Method {
        Post, Get,
    }
}
