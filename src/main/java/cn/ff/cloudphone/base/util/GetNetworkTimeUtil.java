/*
 * Fetches the server's time. getNetworkTime sends a GET to TIME_URL through OKHttpUtils and hands
 * the long "time" field of the JSON reply to the callback. The callback runs only when the body
 * contains "rtn":0. Failures, missing bodies and other rtn values produce no call at all.
 */
package cn.ff.cloudphone.base.util;

import cn.ff.cloudphone.core.requester.RequestManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GetNetworkTimeUtil {
    /**
     * Built once when the class loads, from RequestManager's base URL at that moment.
     */
    public static String TIME_URL = RequestManager.getInstance().getBaseUrl() + "/0/system/time";

    public interface CallBack{
        void onTimeReceived(long time);
    }

    public static void getNetworkTime(CallBack callBack){
        requestTime(TIME_URL, callBack);
    }
    private static void requestTime(String url,CallBack callBack) {
        // With no callback, the request is never sent.
        if (callBack == null) {
            return;
        }
        OKHttpUtils.enqueueGet(url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    return;
                }

                String bodyString = body.string();

                // This is a plain substring test, so "rtn": 0 written with a space would not
                // match.
                if (bodyString.contains("\"rtn\":0")) {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = (JsonObject) parser.parse(bodyString);
                    JsonElement jsontime = jsonObject.get("time");
                    callBack.onTimeReceived(jsontime.getAsLong());

                }
            }
        });
    }


}
