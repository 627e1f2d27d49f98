// Stand-in for the unserved update_app library: only the members this app calls.
package com.vector.update_app.interf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

/** The HTTP client the app hands to the update manager (the check request goes through it). */
public interface HttpManager {

    void asyncGet(@NonNull String url, @Nullable Map<String, String> params, @Nullable Map<String, String> headers, @Nullable HttpCallback callback);

    void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @Nullable Map<String, String> headers, @Nullable HttpCallback callback);

    /** a: the response body; b: the error message. Either may come on any thread. */
    interface HttpCallback {
        void a(String result);

        void b(String error);
    }
}
