package cn.ff.cloudphone.app;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;

import standin.StandIn;

/**
 * The app as every test and the start command run it (robolectric.properties names it): the
 * stand-in servers, and with them the proxy setting that points the app's server addresses at this
 * machine, are up before ThisApplication starts; and each test starts on a new event bus with clicks on, as a
 * new process would, so screens left open by an earlier test hear nothing.
 */
public class StandInApplication extends ThisApplication {
    @Override
    public void onCreate() {
        try {
            StandIn.start();
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // ButterKnife turns clicks back on from a message that an earlier test may not have run
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
