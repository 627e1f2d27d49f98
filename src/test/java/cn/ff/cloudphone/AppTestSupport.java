package cn.ff.cloudphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.ff.cloudphone.core.AppConfig;
import cn.ff.cloudphone.core.SettingManager;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.User;
import cn.ff.cloudphone.product.oem.main.MainActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;
import standin.State;

/**
 * Shared test support: the stand-in, a seeded user with a saved session, the start from the
 * launcher, and the texts a screen shows.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * Starts the stand-in (once per JVM) with empty state, and gives the app the user it has after a
     * fresh process start: nothing in memory, only what the settings hold (empty in a new test).
     */
    public static StandIn standIn() throws IOException {
        StandIn s = StandIn.start();
        s.reset();
        freshAppUser();
        enableClicks();
        return s;
    }

    /**
     * ButterKnife's click listeners share one static switch that a click turns off until the main
     * looper runs again; a test that ends right after a click would leave it off for the next test.
     */
    private static void enableClicks() {
        try {
            Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A user on the stand-in with the given number of devices, paid for 30 days. */
    public static State.User seedUser(StandIn s, String phone, String password, int devices) {
        State.User user = s.state.addUser(phone, password);
        long until = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
        for (int i = 1; i <= devices; i++) {
            s.state.addDevice(user, "phone" + i + "-" + phone.substring(phone.length() - 4), until);
        }
        return user;
    }

    /**
     * Saves the user's session as a login would (User.saveToSettings' four settings), after logging
     * the user in on the stand-in so the ticket is valid, and loads it into the app's user as a new
     * process start does (User.setCredentials).
     */
    public static void saveSession(StandIn s, State.User user) {
        s.state.login(user);
        SettingManager.getInstance().setUserName(user.phone);
        SettingManager.getInstance().setUserId(user.uid);
        SettingManager.getInstance().setUserTicket(user.ticket);
        SettingManager.getInstance().setUserRegisterTime(user.registerTime);
        freshAppUser();
    }

    /** Replaces the app's in-memory user by a new one that has read the saved settings. */
    public static void freshAppUser() {
        try {
            Field field = XPhoneManager.class.getDeclaredField("user");
            field.setAccessible(true);
            User fresh = new User();
            field.set(XPhoneManager.getInstance(), fresh);
            fresh.setCredentials(AppConfig.getCurrent().getFlavor(), AppConfig.getCurrent().getEnv());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        XPhoneManager.getInstance().clearDevices();
    }

    /**
     * Starts the activity that the manifest names as MAIN/LAUNCHER, lets the splash run (its clock
     * advanced, the network threads polled) and returns the MainActivity it starts.
     */
    public static MainActivity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        final Activity splash = Robolectric.buildActivity(cls, launcher).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        return main;
    }

    /** Opens (creates, starts, resumes) the activity that the given one started last. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity started by " + from);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper (advancing its clock by step) until the condition holds, for up to 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity of the class that the app starts, and opens it with that intent. */
    public static <T extends Activity> T started(final Class<T> cls) throws Exception {
        final Intent[] found = {null};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                        found[0] = intent;
                    }
                }
                return found[0] != null;
            }
        });
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /** Clicks and lets the main looper run (ButterKnife ignores a click until the previous one's frame ran). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets requests in flight finish and the main looper deliver their results (about 1 s). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast shown (utilcode's ToastUtils puts it in the toast's view), or null. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null && !text.isEmpty()) return text;
        List<String> texts = new ArrayList<>();
        collectAll(toast.getView(), texts);
        return texts.isEmpty() ? null : texts.get(0);
    }

    private static void collectAll(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectAll(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The non-empty texts of the TextViews that the activity shows, in view order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) texts.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
