/*
 * Singleton that builds the app's HTTP stack. init sets up an OkHttp client with a header
 * interceptor and a body-level logging interceptor, then initRetrofit builds a Retrofit instance
 * on that client for either the test or the normal base URL. Typed API clients are created lazily
 * from that Retrofit and cached until the next initRetrofit clears them, so init must run before
 * any getter or raw request. User credentials passed to setUserInfo are held in the shared header
 * interceptor and apply to every later request. errorHandler lets Rx callers turn any request
 * failure into a network-error Result.
 */
package cn.ff.cloudphone.core.requester;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.util.OKHttpUtils;
import cn.ff.cloudphone.base.util.Util;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.AppMode;
import cn.ff.cloudphone.core.datadef.ServerType;
import cn.ff.cloudphone.core.requester.custom.CustomGsonConverterFactory;
import cn.ff.cloudphone.core.requester.interfaces.IAppClient;
import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;
import cn.ff.cloudphone.core.requester.interfaces.IMarketClient;
import cn.ff.cloudphone.core.requester.interfaces.IPayClient;
import cn.ff.cloudphone.core.requester.interfaces.IProcessClient;
import cn.ff.cloudphone.core.requester.interfaces.IUserClient;
import cn.ff.cloudphone.core.requester.interfaces.LogFilter;
import cn.ff.cloudphone.core.requester.logging.MyHttpLoggingInterceptor;

import com.blankj.utilcode.util.StringUtils;
import com.elvishew.xlog.XLog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RequestManager {
    private static final String BASE_URL = "http://api.vendor.example";
    private static final String TEST_BASE_URL = "http://api.vendor.example:81";
    private static final String HOST = "api.vendor.example";

    /**
     * Chooses by the app mode held by XPhoneManager: Normal gives the main URL, and any other mode
     * gives the test URL on port 81.
     */
    public String getBaseUrl() {
        if (XPhoneManager.getInstance().getAppMode() == AppMode.Normal) {
            return BASE_URL;
        } else {
            return TEST_BASE_URL;
        }
    }

    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static RequestManager instance = new RequestManager();
    /**
     * Null until initRetrofit runs, and every client getter dereferences it.
     */
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;

    /**
     * Service proxies cached per Retrofit instance; clearClients resets them whenever Retrofit is
     * rebuilt.
     */
    private IAppClient appClient;
    private IDeviceClient deviceClient;
    private IProcessClient processClient;
    private IUserClient userClient;
    private IMarketClient marketClient;
    private IPayClient payClient;

    private HeaderInterceptor headerInterceptor = new HeaderInterceptor();
    private HttpLogger httpLogger = new HttpLogger();
    /**
     * Masks password values in logged JSON bodies before they reach the logger.
     */
    private MyHttpLoggingInterceptor loggingInterceptor = new MyHttpLoggingInterceptor(httpLogger,
            new LogFilter() {
                @Override
                public String filter(String origin){
                    // Only text that starts like a JSON object and mentions psw is rewritten;
                    // everything else is logged unchanged.
                    if (origin.startsWith("{") && origin.contains("psw")){
                        try{
                            // Replaces the value after psw":" up to the next quote, e.g.
                            // {"psw":"abc","a":1} becomes {"psw":"***","a":1}.
                            String result = origin.replaceAll("psw\\\"\\:\\\"[^\\\"]*", "psw\":\"***");
                            // An empty replacement result falls back to the original text.
                            if (TextUtils.isEmpty(result)){
                                return origin;
                            } else {
                                return result;
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    return origin;
                }
            });

    /**
     * Adds the JSON content type, the client id and, when both are set, the uid and token headers
     * to each outgoing request. The fields are read on every request, so setter changes take
     * effect on the next call.
     */
    private static class HeaderInterceptor implements Interceptor {
        private String clientId = "";
        private String uid = "";
        private String token = "";

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder builder = original.newBuilder();
            builder.addHeader("Content-Type", "application/json;charset=UTF-8");
            builder.addHeader("client-id", clientId);
            // Both uid and token must be non-empty; if only one is set, neither header is sent.
            if (!StringUtils.isEmpty(uid) && !StringUtils.isEmpty(token)) {
                builder.addHeader("uid", uid);
                builder.addHeader("token", token);
            }
            Request request = builder.build();
            return chain.proceed(request);
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        /**
         * Null arguments are stored as empty strings, so passing nulls stops the uid and token
         * headers from being sent.
         */
        public void setUserInfo(String uid, String token) {
            if (token == null) {
                token = "";
            }
            if (uid == null) {
                uid = "";
            }
            this.uid = uid;
            this.token = token;
        }
    }

    private static class HttpLogger implements MyHttpLoggingInterceptor.Logger {

        @Override
        public void log(String message) {
            // Empty messages are dropped rather than logged.
            if (!TextUtils.isEmpty(message)) {
                XLog.d("RetrofitLog-> " + message);
            }
        }
    }

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        return instance;
    }

    /**
     * Must be called before any request, because it builds the shared OkHttpClient and then
     * Retrofit on top of it. Interceptors run in the order added, so the logging interceptor sees
     * the headers that headerInterceptor has already attached.
     */
    public void init(String clientId, ServerType serverType) {
        headerInterceptor.setClientId(clientId);
        loggingInterceptor.setLevel(MyHttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeaders("uid", "token", "client-id","token");

        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(headerInterceptor)
                .addInterceptor(loggingInterceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        initRetrofit(serverType);
    }

    /**
     * Can be called again to switch servers. It reuses the existing okHttpClient, so init must
     * have run first, and any ServerType other than Test selects the main URL.
     */
    public void initRetrofit(ServerType serverType) {
        String baseUrl;
        if(serverType == ServerType.Test){
            baseUrl = TEST_BASE_URL;
        } else{
            baseUrl = BASE_URL;
        }
        // The Rx call adapter lets service methods return Observables, and the custom Gson
        // converter handles JSON bodies and the login-expiry checks on Result responses.
        retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(CustomGsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        // clear all clients
        clearClients();
        XLog.i("requester init. serverType:%s  host:%s", serverType.toString(), baseUrl);
    }

    /**
     * These raw helpers pass along the okHttpClient built in init, which is still null before init
     * runs.
     */
    public void get(@NonNull String url, final Callback callback) {
        OKHttpUtils.enqueueGet(okHttpClient, url, callback);
    }

    public void getWithParams(@NonNull String url, Map<String,String> params, Map<String, String> headers, final Callback callback) {
        OKHttpUtils.getWithParams(okHttpClient, url, params, headers, callback);
    }

    public void postWithParams(@NonNull String url, Map<String,String> params, Map<String, String> headers, final Callback callback) {
        OKHttpUtils.postForm(okHttpClient, url, params, headers, callback);
    }

    /**
     * Swallows any upstream error. The error and its stack trace are logged, and the stream emits
     * Result.NETWORK_ERROR and then completes, so subscribers never receive onError from it.
     */
    public static ObservableTransformer<Result, Result> errorHandler() {
        return new ObservableTransformer<Result, Result>() {
            @Override
            public ObservableSource<Result> apply(Observable<Result> upstream) {
                return upstream.onErrorReturn(new Function<Throwable, Result>() {
                    @Override
                    public Result apply(Throwable e) throws Exception {
                        XLog.d("request error " + e.toString());
                        XLog.d(Util.getStackTraceString(e));
                        return Result.NETWORK_ERROR;
                    }
                });
            }
        };
    }

    /**
     * Updates the headers for all later requests, including those made through clients created
     * earlier, since they all share one interceptor.
     */
    public void setUserInfo(String uid, String token) {
        headerInterceptor.setUserInfo(uid, token);
    }

    /**
     * Built lazily from the current Retrofit; calling this before init throws NullPointerException
     * because retrofit is still null.
     */
    public IAppClient getAppClient() {
        if (appClient == null) {
            appClient = retrofit.create(IAppClient.class);
        }
        return appClient;
    }

    public IDeviceClient getDeviceClient() {
        if (deviceClient == null) {
            deviceClient = retrofit.create(IDeviceClient.class);
        }
        return deviceClient;
    }

    public IProcessClient getProcessClient() {
        if (processClient == null) {
            processClient = retrofit.create(IProcessClient.class);
        }
        return processClient;
    }

    public IUserClient getUserClient() {
        if (userClient == null) {
            userClient = retrofit.create(IUserClient.class);
        }
        return userClient;
    }

    public IMarketClient getMarketClient() {
        if (marketClient == null) {
            marketClient = retrofit.create(IMarketClient.class);
        }
        return marketClient;
    }

    public IPayClient getPayClient() {
        if (payClient == null) {
            payClient = retrofit.create(IPayClient.class);
        }
        return payClient;
    }

    /**
     * Forces each getter to rebuild its proxy from the new Retrofit, so proxies bound to the
     * previous base URL are not handed out.
     */
    private void clearClients() {
        appClient = null;
        deviceClient = null;
        processClient = null;
        userClient = null;
        marketClient = null;
        payClient = null;
    }
}
