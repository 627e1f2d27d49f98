/*
 * A single eagerly created instance owns the OkHttp client, the Retrofit instance and lazily
 * created proxies for the three OEM client interfaces. init must run first: it sets up logging,
 * builds the OkHttp client and then calls initRetrofit. initRetrofit picks the test or production
 * host, rebuilds Retrofit and clears the cached proxies so the getters recreate them for that
 * host. Every request passes the header interceptor, which adds the current user's bearer token,
 * and then the logging interceptor. Static helpers build URLs from the same hosts, and
 * errorHandlingTransformer turns stream errors into a Result item.
 */
package cn.ff.cloudphone.product.oem.net;

import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.util.Util;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.ServerType;
import cn.ff.cloudphone.core.requester.logging.MyHttpLoggingInterceptor;
import cn.ff.cloudphone.product.oem.net.custom.OemCustomGsonConverterFactory;

import com.elvishew.xlog.XLog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class OemRequester {
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;
    private static OemRequester INSTANCE = new OemRequester();
    private IOemProxyClient restClient;
    private IOemMachinesClient machinesClient;
    private IOemPayClient payClient;
    /**
     * Both interceptors are created once with the instance and added to every client that init
     * builds, so repeated init calls reuse them.
     */
    private HeaderInterceptor headerInterceptor = new HeaderInterceptor();
    private MyHttpLoggingInterceptor loggingInterceptor = new MyHttpLoggingInterceptor(new HttpLogger());

    //###正式环境host
    private static final String PROD_BASE_URL = "http://api.service.example";

    //###测试环境host
    private static final String TEST_BASE_URL = "http://test-api.service.example:8881";

    private OemRequester() {
    }

    public static OemRequester getInstance() {
        return INSTANCE;
    }

    /**
     * 1. 初始化基础LogInterceptor，HeaderInterceptor
     * 2. 初始化Retrofit,OKClient
     */
    public void init(ServerType serverType) {
        /**
         * http log open
         */
        loggingInterceptor.setLevel(MyHttpLoggingInterceptor.Level.BODY);
        // Level BODY logs every header and body, so the values of these header names are masked.
        // Authorization is among them because the header interceptor adds it before logging runs.
        loggingInterceptor.redactHeaders("uid", "token", "client_id", "token", "Authorization");
        // The header interceptor is added before the logging one, so the logged request already
        // carries the added headers. retryOnConnectionFailure lets OkHttp retry after
        // connection-level failures.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(headerInterceptor)
                .addInterceptor(loggingInterceptor)
                .build();

        /**
         * 设置Retrofit
         */
        initRetrofit(serverType);
    }

    /**
     * 设置Retrofit
     */
    public void initRetrofit(ServerType serverType) {
        String host = "";
        // Only ServerType.Test selects the test host; any other ServerType uses the production
        // host.
        if (serverType == ServerType.Test) {
            host = TEST_BASE_URL;
        } else {
            host = PROD_BASE_URL;
        }

        // This uses the okHttpClient built in init, so init must have run before initRetrofit is
        // called on its own to switch hosts.
        retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(OemCustomGsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        XLog.i("oem requetser init. serverType:%s  host:%s", serverType.toString(), host);

        // Without this reset, the getters would keep returning proxies bound to the previous
        // Retrofit and host.
        resetClients();
    }

    /**
     * Wraps a Result stream so that any error is logged with its stack trace and replaced by
     * Result.NETWORK_ERROR. That value is emitted as a normal item and the stream then completes,
     * so subscribers inspect the Result instead of handling onError.
     */
    public static ObservableTransformer<Result, Result> errorHandlingTransformer() {
        return new ObservableTransformer<Result, Result>() {
            @Override
            public ObservableSource<Result> apply(Observable<Result> upstream) {

                class toErrorResult implements Function<Throwable, Result> {
                    @Override
                    public Result apply(Throwable throwable) throws Exception {
                        XLog.d("request error " + throwable.toString());
                        XLog.d(Util.getStackTraceString(throwable));
                        return Result.NETWORK_ERROR;
                    }
                }

                return upstream.onErrorReturn(new toErrorResult());
            }
        };
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // OemAPi

    public IOemPayClient getPayClient() {
        // The proxy is created lazily from the current retrofit, which is only set once init or
        // initRetrofit has run. It stays cached until resetClients clears it.
        if (payClient == null) {
            payClient = this.retrofit.create(IOemPayClient.class);
        }
        return payClient;
    }

    public IOemProxyClient getProxyClient() {
        // The proxy client is cached in restClient.
        if (restClient == null) {
            restClient = this.retrofit.create(IOemProxyClient.class);
        }
        return restClient;
    }

    public IOemMachinesClient getMachinesClient() {
        if (machinesClient == null) {
            machinesClient = this.retrofit.create(IOemMachinesClient.class);
        }
        return machinesClient;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    private void resetClients() {
        // oem
        restClient = null;
        payClient = null;
        machinesClient = null;
    }

    private static class HttpLogger implements MyHttpLoggingInterceptor.Logger {
        @Override
        public void log(String message) {
            XLog.d("RetrofitLog-> " + message);
        }
    }

    /**
     * Runs on every request and reads the token from the current user each time, so a new token
     * takes effect without rebuilding the client. addHeader appends rather than replacing any
     * header of the same name.
     */
    private static class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            request = request.newBuilder()
                    .addHeader("Authorization", "Bearer " + XPhoneManager.getInstance().getUser().getToken())
                    .addHeader("Content-Type", "application/json;charset=UTF-8")
                    .build();

            return chain.proceed(request);
        }
    }

    /**
     * true gives the test host and false the production host. The helpers below append a path to
     * it; for example, getUpgradeUrl(false) is the production host followed by /api/app/upgrade.
     */
    public static String getBaseUrl(boolean isTest) {
        if (isTest) {
            return TEST_BASE_URL;
        } else {
            return PROD_BASE_URL;
        }
    }

    public static  String getUpgradeUrl(boolean isTest) {
        return getBaseUrl(isTest) + "/api/app/upgrade";
    }

    public static String getIgnoredUrl(boolean isTest) {
        return getBaseUrl(isTest) + "/api/app/ignored";
    }

    public static String getExperienceUrl(boolean isTest) {
        return getBaseUrl(isTest) + "/api/app/experience";
    }
}
