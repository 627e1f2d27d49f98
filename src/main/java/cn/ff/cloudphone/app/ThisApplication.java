/*
 * Application entry point that sets up the app's shared services when the process starts. onCreate
 * stores the singleton, starts AppStatusTracker, selects the Oem app type, initialises and starts
 * XPhoneManager asynchronously with only logged results, registers the built-in app processor and
 * sets the default pull-to-refresh header. It ends by starting a background thread that fetches
 * network time and stores its offset from the local clock. attachBaseContext installs MultiDex
 * before onCreate runs.
 */
package cn.ff.cloudphone.app;

import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.util.GetNetworkTimeUtil;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.core.AppConfig;
import cn.ff.cloudphone.core.XPhoneManager;

import com.elvishew.xlog.XLog;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 主Application
 */

public class ThisApplication extends MultiDexApplication {
    private static final String TAG = "ThisApplication";
    static {
        // Runs once when the class loads; below Lollipop AppCompat must be told to load vector
        // drawables from resources.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    private static ThisApplication instance = null;
    /**
     * Stays -1 until the network time callback arrives.
     */
    private long timeOffset = -1;
    public long getTimeOffset() {
        return timeOffset;
    }

    public void updateTimeOffset(long t1, long t2){
        // The network clock minus the local one, e.g. t1 = 1000 and t2 = 400 give 600; PlayActivity
        // adds it to the local clock.
        timeOffset = t1 - t2;
    }

    private void syncNetworkTime(){
        // Keeps the network time fetch off the main thread; updateTimeOffset then runs on whatever
        // thread delivers the callback.
        new Thread(new Runnable() {
            @Override
            public void run(){
                //网络同步时间
                GetNetworkTimeUtil.getNetworkTime(new GetNetworkTimeUtil.CallBack() {
                    @Override
                    public void onTimeReceived(long new_timeOffset) {
                        // The callback value is passed as t1 and the local clock read at delivery
                        // as t2.
                        updateTimeOffset(new_timeOffset, System.currentTimeMillis());
                    }
                });
            }
        }).start();
    }
    public static ThisApplication getInstance() {
        return instance;
    }

    private void reserved() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so code reached from the rest of onCreate can use getInstance.
        instance = this;
        AppStatusTracker.init(instance);
        // Must precede init2, which is handed AppConfig.getCurrent().
        AppConfig.setCurrent(AppConfig.AppType.Oem);
        XPhoneManager.getInstance().init2(getApplicationContext(), AppConfig.getCurrent(), "", false);
        // start is asynchronous; the result is only logged, so a failure does not stop app
        // startup.
        XPhoneManager.getInstance().start().subscribe(new ObserverImpl() {
            @Override
            public void onNext(Object o) {
                handleResult((Result) o);
            }

            public void handleResult(Result res) {
                if (res.isSuccess()) {
                    XLog.d("xphone manager init succeed");
                } else {
                    XLog.e("xphone manager init fail " + res.toString());
                }
            }
        });

        XPhoneBuildInAppProcessor appProcessor = new XPhoneBuildInAppProcessor();
        XPhoneManager.getInstance().addProcessor(appProcessor);

        //全局设置
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Every refresh header created by default takes colorPrimary as its primary color.
                layout.setPrimaryColorsId(R.color.colorPrimary);//全局设置主题颜色
                return new MaterialHeader(context);
            }
        });

        syncNetworkTime();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }
}
