/*
 * Adapts the update library's HttpManager interface to RequestManager. Both GET and POST pass the
 * URL, parameters and headers to RequestManager and wrap the caller's HttpCallback in an OkHttp
 * Callback. A transport failure becomes callback.onError with the exception message. Any response
 * body is read into a string and handed to callback.onResponse. A null callback is allowed:
 * failures are then dropped, and responses are closed without being read.
 */
package cn.ff.cloudphone.base.update;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.ff.cloudphone.core.requester.RequestManager;

import com.vector.update_app.interf.HttpManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpManagerImpl implements HttpManager {
    @Override
    public void asyncGet(@NonNull String url, @Nullable Map<String, String> params, @Nullable Map<String, String> headers, @Nullable final HttpCallback callback) {
        RequestManager.getInstance().getWithParams(url, params, headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback == null) {
                    return;
                }
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback == null) {
                    // The body is never read on this path, so closing the response here is what
                    // releases it.
                    response.close();
                    return;
                }
                ResponseBody body = response.body();
                // The HTTP status is not checked here, so error responses also reach callback.onResponse. A
                // missing body is passed on as null.
                if (body == null) {
                    callback.onResponse(null);
                } else {
                    // body.string() reads the whole body into memory. An IOException it throws
                    // propagates out of onResponse instead of reaching callback.onError.
                    callback.onResponse(body.string());
                }
            }
        });
    }

    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @Nullable Map<String, String> headers, @Nullable final HttpCallback callback) {
        // Wraps the callback the same way as asyncGet, but sends through postWithParams. Here
        // params is declared non-null.
        RequestManager.getInstance().postWithParams(url, params, headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback == null) {
                    return;
                }
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback == null) {
                    response.close();
                    return;
                }
                ResponseBody body = response.body();
                // The body handling mirrors the GET handler, status code included.
                if (body == null) {
                    callback.onResponse(null);
                } else {
                    callback.onResponse(body.string());
                }
            }
        });
    }
}
