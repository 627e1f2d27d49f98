/*
 * Holds one OkHttpClient shared by all requests, so they reuse its connection pool and dispatcher;
 * Requester gets its calls from newCall.
 */
package cn.ff.cloudphone.core.cp.cp_req;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RequestManager {
    private static RequestManager instance = new RequestManager();

    private static OkHttpClient client = new OkHttpClient();

    public static RequestManager getInstance() {
        return instance;
    }

    private RequestManager() {
        // do nothing
    }

    public Call newCall(Request request) {
        return client.newCall(request);
    }
}
