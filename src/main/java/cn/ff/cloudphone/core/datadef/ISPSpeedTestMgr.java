/*
 * Lazily created singleton that reports a speed-test result. reportIsp builds the request and
 * subscribes to it at once, recording only the success, business-error or thrown-error statistic.
 * The caller gets no result back.
 */
package cn.ff.cloudphone.core.datadef;

import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.core.requester.RequestManager;
import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;

public class ISPSpeedTestMgr {
    private final static String TAG = "ISPSpeedTestMgr";

    private static ISPSpeedTestMgr instance = null;
    private ISPSpeedTestMgr() {
    }

    /**
     * synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized ISPSpeedTestMgr getInstance(){
        if (null == instance) {
            instance = new ISPSpeedTestMgr();
        }
        return instance;
    }

    // 上报测速结果
    public void reportIsp(String userIp, String fastestNode,
                          String time, long appVersion, int netType, String testResult) {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_REPORTISP");
        // No scheduler transformer is composed, so the request runs on whatever thread the
        // client's observable uses.
        RequestManager.getInstance().getDeviceClient()
                .reportIsp(new IDeviceClient.ReportIspReq(userIp, fastestNode,
                        time, appVersion, netType, testResult))
                .subscribe(new ObserverImpl<Result>() {
                    @Override
                    public void onNext(Result result) {
                        if (result.isSuccess()) {
                            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_REPORTISP_SUCCESS");
                        } else {
                            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_REPORTISP_ERROR_BUSINESS");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Calls ObserverImpl's own error handling before counting the failure.
                        super.onError(e);
                        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_REPORTISP_ERROR_THROWABLE");
                    }
                });
    }
}
