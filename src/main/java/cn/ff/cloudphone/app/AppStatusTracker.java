/*
 * Follows the app's activities through lifecycle callbacks registered on the Application and
 * decides when the app should lock. A count of started activities marks going to background: when
 * it reaches zero the time is recorded, and any resume clears that time and the screen-off flag.
 * In mode 2 a screen-off receiver sets the flag, and shouldLock reports true after a screen-off or
 * after more than five minutes in background. Created activities are also kept in a set so they
 * can be finished together.
 */
package cn.ff.cloudphone.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.ff.cloudphone.core.eventdef.UserTokenExpiredEvent;
import cn.ff.cloudphone.product.oem.main.MainActivity;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppStatusTracker implements Application.ActivityLifecycleCallbacks{

    private static AppStatusTracker instance;

    /**
     * 5 * 60 * 1000 = 300,000 ms, five minutes of background before shouldLock answers true.
     */
    private static final long BACKGROUND_TIMEOUT_MS = 5*60*1000;

    /**
     * Created lazily by trackActivity; holds activities from onActivityCreated until
     * onActivityDestroyed.
     */
    private Set<Activity> activities;
    /**
     * Stays -1 until setMode; only the value 2 enables the screen-off receiver and locking.
     */
    private int mode = -1;
    private boolean resumed;
    /**
     * Activities between onStart and onStop; zero means none is visible, so the app is in
     * background.
     */
    private int startedCount;
    /**
     * Wall-clock time when startedCount fell to zero; 0 means no background period since the last
     * resume.
     */
    private long stoppedAt;
    private boolean screenOff;

    private Application application;
    private DeamonReceiver screenReceiver;

    private AppStatusTracker(Application application) {
        this.application = application;
        // The EventBus registration is what lets the @Subscribe method below receive
        // UserTokenExpiredEvent on the main thread.
        EventBus.getDefault().register(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Must run once before getInstance is used, which returns null until then;
     * ThisApplication.onCreate calls it.
     */
    public static void init(Application application) {
        instance = new AppStatusTracker(application);
    }

    public static AppStatusTracker getInstance() {
        return instance;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserTokenExpiredEvent event) {
    }

    public void setMode(int mode) {
        this.mode = mode;
        // mode 2 watches for the screen turning off
        if (this.mode == 2) {
            // The null check keeps repeated setMode(2) calls from registering a second receiver.
            if (screenReceiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);

                screenReceiver = new DeamonReceiver();
                application.registerReceiver(screenReceiver, filter);
            }
        } else {
            // Other modes drop the receiver so a later setMode(2) registers a fresh one; the null
            // check avoids unregistering twice, which Android rejects with
            // IllegalArgumentException.
            if (application != null && screenReceiver != null) {
                application.unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
        }
    }

    public int getMode() {
        return mode;
    }

    public boolean isResumed() {
        return resumed;
    }

    private void setScreenOff(boolean screenOff) {
        this.screenOff = screenOff;
    }

    /**
     * Only mode 2 can lock. Example: stoppedAt = 1,000,000 and now 1,300,001 give offset 300,001 >
     * 300,000, so true; an offset of exactly 300,000 does not lock.
     */
    public boolean shouldLock() {
        if (mode == 2) {
            if (screenOff) {
                return true;
            }

            if (stoppedAt != 0) {
                long offset = System.currentTimeMillis() - stoppedAt;
                if (offset > BACKGROUND_TIMEOUT_MS) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        trackActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Android starts the next activity before stopping the previous one, so switching A to B
        // moves the count 1, 2, 1 and never hits zero.
        ++startedCount;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Any resume ends the background period, so both lock conditions are reset.
        resumed = true;
        stoppedAt = 0;
        screenOff = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        --startedCount;
        if (startedCount == 0) {
            resumed = false;
            stoppedAt = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        untrackActivity(activity);
    }

    public void trackActivity(Activity activity) {
        if (activities == null) {
            activities = new HashSet<>();
        }

        activities.add(activity);
    }

    public void untrackActivity(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }

    public void finishAll() {
        if (activities != null) {
            for (Activity activity : activities) {
                activity.finish();
            }

            // The set is emptied here at once rather than waiting for each onActivityDestroyed.
            activities.clear();
        }
    }

    /**
     * The set is not cleared; finished activities leave it later through onActivityDestroyed.
     */
    public void finishAllExceptMain() {
        if (activities != null) {
            for (Activity activity : activities) {
                if (!(activity instanceof MainActivity)) {
                    activity.finish();
                }
            }
        }
    }

    public void exitApp() {
        if (activities != null) {
            synchronized (activities) {
                for (Activity activity : activities) {
                    activity.finish();
                }
            }
        }

        // The process is killed right after finish is requested on each activity; System.exit
        // follows the kill call.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private class DeamonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // Reaches the tracker through getInstance rather than the enclosing instance.
                AppStatusTracker.getInstance().setScreenOff(true);
            }
        }
    }
}
