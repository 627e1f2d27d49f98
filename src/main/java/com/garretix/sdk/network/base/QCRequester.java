/*
 * Sends signed JSON API requests and delivers typed results on the main thread. Both public
 * methods serialise the parameter with Gson, checksum the body joined with a fixed string, append
 * the checksum to the URL and call sendRequest. sendRequest posts through HttpRequester with JSON
 * and cookie headers. Each reply is parsed into the given BaseResp subtype and reported as OK with
 * the object, as a server error built from its code, or as LocalNetwork or ResponeError.
 */
package com.garretix.sdk.network.base;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.garretix.sdk.common.BaseResp;
import com.garretix.sdk.common.HttpRequesterCallback;
import com.garretix.sdk.common.QCCommon;
import com.garretix.sdk.common.QCSDKConfig;
import com.garretix.sdk.datadef.QCResult;

import java.util.ArrayList;
import java.util.List;

public class QCRequester {
    private static final QCRequester INSTANCE = new QCRequester();

    public static QCRequester getInstance() {
        return INSTANCE;
    }

    private QCRequester() {
    }

    /**
     * The checksum is appended directly, so url must already end with "?" or "&". The signed text
     * is the JSON body followed by a fixed suffix, and exactly that body is sent.
     */
    public <T extends BaseResp> void requestWithLoginKey(String url,
                                                         Object param,
                                                         final Class<T> clazz,
                                                         final QCRequesterCallback<T> callback) {
        Gson gson = new Gson();
        String body = gson.toJson(param);
        String sign  = body + "ANDROID_LOGIN_KEY";
        String checkSum = QCCommon.checksum(sign);

        url += "checksum=" + checkSum;
        sendRequest(url, body, clazz, callback);
    }

    /**
     * Same flow as requestWithLoginKey, except that the fixed string goes before the body when
     * signing.
     */
    public <T extends BaseResp> void requestWithSecret(String url,
                                                       Object param,
                                                       final Class<T> clazz,
                                                       final QCRequesterCallback<T> callback) {
        Gson gson = new Gson();
        String body = gson.toJson(param);
        String sign  = "SECRET_PLACEHOLDER" + body;
        String checkSum = QCCommon.checksum(sign);

        url += "checksum=" + checkSum;
        sendRequest(url, body, clazz, callback);
    }

    private <T extends BaseResp> void sendRequest(String url,
                                                      String body,
                                                      final Class<T> clazz,
                                                      final QCRequesterCallback<T> callback) {
        // An empty URL returns without calling the callback, so the caller never hears back.
        if(TextUtils.isEmpty(url))
            return;

        List<RequestHeader> headers = new ArrayList<>();
        headers.add(new RequestHeader("Accept", "application/json"));
        headers.add(new RequestHeader("Content-Type", "application/json; charset=UTF-8"));
        // Every request carries a cookie whose via value is read from QCSDKConfig at send time.
        headers.add(new RequestHeader("Cookie", "via=" + QCSDKConfig.getVia()));

        HttpRequester.getInstance().post(url, headers, HttpRequester.JSON_TYPE, body, new HttpRequesterCallback() {
            @Override
            public void onFailure(final int code, String msg) {
                if (callback == null)
                    return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(QCResult.LocalNetwork, null);
                    }
                });
            }

            @Override
            public void onSuccess(String resp) {
                XLog.v(resp);
                if (callback == null)
                    return;

                // Parsing runs on the OkHttp thread; only the callback is posted to the main
                // looper.
                final T obj;
                try {
                    Gson gson = new Gson();
                    obj = gson.fromJson(resp, clazz);
                }catch (Exception e){
                    // Unparseable JSON is reported as a response error on the main looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(QCResult.ResponeError, null);
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Gson returns null for an empty body such as a 204 reply, which is
                        // reported as ResponeError. Otherwise the body's own success flag chooses
                        // between OK with the object and a server error built from its code, with
                        // a null resp.
                        if (obj == null)
                            callback.onResult(QCResult.ResponeError, null);
                        else if (obj.isSuccess())
                            callback.onResult(QCResult.OK, obj);
                        else
                            callback.onResult(QCResult.buildRequestError(obj.getCode()), null);
                    }
                });
            }
        });
    }

    /**
     * Bound to the main looper, so every callback runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
}
