package cn.ff.cloudphone.core;

import android.content.Context;

import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.stat.UMengStatistics;
import cn.ff.cloudphone.core.push.PushDeviceTokenEvent;

import com.elvishew.xlog.XLog;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * Start-up of the third-party services: crash reporting, statistics and push.
 */
public class TrdService {

    /**
     * Crash reporting: an uncaught exception is written to the log (whose printers upload it)
     * tagged with channel, env and device id, then handed to the previous handler.
     */
    public static void initBugly(Context context, final String channel, final String env, final String deviceId, boolean debug) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                XLog.e(String.format("crash. channel:%s  env:%s  device:%s  thread:%s  debug:%b",
                        channel, env, deviceId, thread.getName(), debug), e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    /**
     * Registers the statistics backend; every StatisticsManager event goes to it from now on.
     */
    public static void reportStatistics(Context context, String appId, String env, String deviceId, boolean debug, String appSecret) {
        UMengStatistics statistics = new UMengStatistics();
        statistics.init(context, appId, env, appSecret);
        StatisticsManager.getInstance().addStatistics(statistics);
    }

    /**
     * Registers with the push service. The device token arrives as a sticky PushDeviceTokenEvent,
     * which Pusher reports to the server.
     */
    public static void initPush(Context context, String appId, String env, final String deviceId, boolean debug) {
        PushAgent.getInstance(context).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                XLog.d("push register succeed. device:" + deviceId + "  token:" + deviceToken);
                EventBus.getDefault().postSticky(new PushDeviceTokenEvent(deviceToken));
            }

            @Override
            public void onFailure(String code, String message) {
                XLog.e("push register fail. device:" + deviceId + "  err:" + code + " " + message);
            }
        });
    }
}
