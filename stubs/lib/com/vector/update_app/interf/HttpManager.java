// Stand-in for the unserved update_app library: only the members this app calls.
package com.vector.update_app.interf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

/** The HTTP client the app hands to the update manager (the check request goes through it). */
public interface HttpManager {

    void asyncGet(@NonNull String url, @Nullable Map<String, String> params, @Nullable Map<String, String> headers, @Nullable HttpCallback callback);

    void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @Nullable Map<String, String> headers, @Nullable HttpCallback callback);

    /** onResponse: the response body; onError: the error message. Either may come on any thread. */
    interface HttpCallback {
        void onResponse(String result);

        void onError(String error);
    }
}
