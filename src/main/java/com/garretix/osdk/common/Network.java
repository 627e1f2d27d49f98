/*
 * Builds the backend URLs, appends an MD5 checksum of the request body to them, and sends JSON
 * requests in the background. postHttps and httpsGet wrap a request in an HttpsObject and hand it
 * to HttpTask, which calls the blocking HttpsHelper methods on an AsyncTask thread. httpPost
 * instead uses Apache HttpClient on a new thread. In every case results arrive through
 * RequestResult on a background thread, not on the calling thread. getInstance creates the single
 * instance lazily; it also holds the host and test items that its users set.
 */
package com.garretix.osdk.common;

import com.garretix.sdk.common.MD5Util;
import android.content.Context;
import android.os.AsyncTask;

import com.garretix.osdk.angoo.HttpsObject;
import com.garretix.sdk.QCNetTestItem;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Network {
    private String host = "192.168.1.11";
    private String debugHost = "192.168.1.111";
    private int debugPort = 8899;

    private static String logTag = "qcsdk";
    private List<QCNetTestItem> testItems;

    public static Network instance;

    public void setHost(String host) {
        this.host = host;
    }

    public void setTestItems(List<QCNetTestItem> testItems) {
        this.testItems = testItems;
    }

    public List<QCNetTestItem> getTestItems() {
        return testItems;
    }

    /**
     * onError receives the HTTP status for a server error, or -1 or -2 for a local failure,
     * depending on which path sent the request.
     */
    public interface RequestResult {
        void onSuccess(String response);

        void onError(int errorCode, String msg);
    }

    public static Network getInstance() {
        if (instance == null) {
            instance = new Network();
        }

        return instance;
    }

    public String getRegisterUrl() {
        // While DataCenter reports running, the register URL switches to the plain-HTTP debug host
        // and port, with a debug flag and a check_sum parameter instead of checksum.
        boolean debug = DataCenter.getInstance().isRunning();
        String urlStr = "https://api.vendor.example/portal/0/register?checksum=";
        if(debug) {
            urlStr = "http://"+ debugHost + ":" + debugPort + "/" + "portal" + "/" + "0" + "/"+"register" + "?" + "debug=0" +"&" + "check_sum="; //用于测试
        }
        return urlStr;
    }

    public String getStartUrl() {
        // Ends at '?' with no checksum= key, unlike the close, detach and attach URLs.
        return host + "/" + "0" + "/app/" + "start" + "?";
    }

    public String getCloseUrl() {
        // Ends with 'checksum=' so the signing methods can append the hex digest directly as its
        // value.
        return host + "/" + "0" + "/app/" + "close" + "?" + "checksum=";
    }

    public String getDetachUrl() {
        return host + "/" + "0" + "/app/" + "detach" + "?" + "checksum=";
    }

    public String getAttachUrl() {
        return host + "/" + "0" + "/app/" + "attach" + "?" + "checksum=";
    }

    public void login(Context context, String url, String via, JSONObject body, RequestResult requestResult) {
        String req_url;
        String md5 = "ANDROID_LOGIN_KEY";
        // The checksum is the 32-character lowercase MD5 hex of the body text followed by the
        // login key, and it is appended straight onto the URL.
        req_url = url + MD5Util.md5Hex(body.toString() + md5);

        if (req_url.startsWith("https:"))
            postHttps(req_url, via, body, requestResult);
        else
            httpPost(req_url, via, body, requestResult);
    }

    public void postSigned(String url, String via, JSONObject body, RequestResult requestResult) {
        // Unlike login, the key comes before the body text in the digested string. The request
        // always goes through postHttps whatever the scheme, and HttpsHelper then picks the client
        // from the URL.
        String dignStr = url + MD5Util.md5Hex("YOUR_SIGN_SECRET" + body.toString());
        postHttps(dignStr, via, body, requestResult);
    }

    public void postSignedB(String url, String via, JSONObject body, RequestResult requestResult) {
        String dignStr = url + MD5Util.md5Hex("YOUR_SIGN_SECRET" + body.toString());
        postHttps(dignStr, via, body, requestResult);
    }

    public void postSignedC(String url, String via, JSONObject body, RequestResult requestResult) {
        String dignStr = url + MD5Util.md5Hex("YOUR_SIGN_SECRET" + body.toString());
        postHttps(dignStr, via, body, requestResult);
    }

    public void postSignedD(String url, String via, JSONObject body, RequestResult requestResult) {
        String dignStr = (url + MD5Util.md5Hex("YOUR_SIGN_SECRET" + body.toString()));
        postHttps(dignStr, via, body, requestResult);
    }

    //发送统计信息
    public void reportStat(JSONObject stat, String via, RequestResult requestResult) {
        // A null stat is rejected before any network call, with onError(-2) when a callback is
        // given.
        if (stat == null) {
            if (requestResult != null) {
                requestResult.onError(-2, "no stat data");
            }

            return;
        }

        String dignStr = "http://stat.vendor.example/0/report_stat";
        httpPost(dignStr, via, stat, requestResult);
    }

    public void getStat(String queryString, RequestResult requestResult) {
        // queryString is appended after '?' without encoding. The plain-HTTP URL still goes
        // through HttpTask, where HttpsHelper uses its plain client.
        String strUrl = "http://stat.vendor.example/0/stat?" + queryString;
        httpsGet(strUrl, "VENDOR", requestResult);
    }

    /**
     * Handles one HttpsObject per execution. requestType 0 becomes a postRequest, and any other
     * value becomes a getRequest whose returned body is dropped here, so results reach the caller
     * only through requestResult.
     */
    private class HttpTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            HttpsObject object = (HttpsObject) objects[0];

            // 0: POST, 其他: GET
            if (object.requestType == 0) {
                HttpsHelper.postRequest(object.url, object.params, object.via, object.requestResult);
            } else {
                HttpsHelper.getRequest(object.url, object.via, object.requestResult);
            }

            return null;
        }
    }

    private void postHttps(String url, String via, JSONObject body, RequestResult requestResult) {
        HttpsObject httpsObject = new HttpsObject();
        httpsObject.requestType = 0;
        httpsObject.url = url;
        httpsObject.via = via;
        httpsObject.params = body;
        httpsObject.requestResult = requestResult;
        // execute uses AsyncTask's default serial executor, so these posts run one after another.
        // httpsGet uses the thread pool, so its GETs can run alongside them.
        new HttpTask().execute(httpsObject);
    }

    public void httpsGet(String url, String via, RequestResult requestResult) {
        HttpsObject httpsObject = new HttpsObject();
        httpsObject.requestType = 1;
        httpsObject.url = url;
        httpsObject.via = via;
        httpsObject.params = null;
        httpsObject.requestResult = requestResult;
        new HttpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpsObject);
    }

    private void httpPost(final String url, final String via, final JSONObject body, final RequestResult requestResult) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // A new client is made for each request and its connection manager is shut down in
                // the finally block, so no connection is reused between calls.
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Accept", "application/json");
                httpPost.addHeader("Content-Type", "application/json; charset=" + "UTF-8");
                httpPost.addHeader("Cookie", "via=" + via);

                // Only the connection timeout is set, to 2000 ms; no read timeout is set here.
                int timeout = 2000;
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);// 请求超时
                if (body.toString() == null) {
                    requestResult.onError(-1, "params may not be null");
                    return;
                }

                StringEntity stringEntity = null;
                try {
                    stringEntity = new StringEntity(body.toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                stringEntity.setContentEncoding("UTF-8");
                stringEntity.setContentType("application/json");
                httpPost.setEntity(stringEntity);

                try {
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    // Only 200 counts as success on this path; a 204, which HttpsHelper would
                    // accept, is reported through onError with its status code.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String strResult = EntityUtils
                                .toString(httpResponse.getEntity(), "utf-8");

                        if (null != requestResult) {
                            requestResult.onSuccess(strResult);
                        }

                        MyLog.i(logTag, "httpPost http request success");
                    } else {
                        if (null != requestResult) {
                            requestResult.onError(httpResponse.getStatusLine().getStatusCode(), "err statusCode");

                            MyLog.i(logTag, "httpPost http error---StatusCode=" + httpResponse.getStatusLine().getStatusCode());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    if (null == message)
                        message = "";
                    MyLog.e(logTag, "httpPost exception! exc : " + message);
                    if (null != requestResult) {
                        // Local failures are reported with -1 here, whereas HttpsHelper uses -2.
                        requestResult.onError(-1, e.getMessage());
                    }
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        });
        th.start();
    }
}
