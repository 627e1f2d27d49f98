package cn.ff.cloudphone.product.oem.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.update.UpdateManager;
import cn.ff.cloudphone.core.AppConfig;
import cn.ff.cloudphone.core.SettingManager;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.AppMode;
import cn.ff.cloudphone.core.datadef.ServerType;
import cn.ff.cloudphone.product.oem.StartActivity;
import cn.ff.cloudphone.product.oem.main.MainActivity;
import cn.ff.cloudphone.product.oem.play.PlayActivity;

import com.garretix.sdk.datadef.QCQuality;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * Settings: the rows of SettingActivity, the stream quality, developer mode and the
 * update check, from MainActivity with the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private StandIn s;
    /**
     * Set by openSettings or by a test's launch, so tests can later check that it finishes or
     * start more screens from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        s = AppTestSupport.standIn();
        // Seeded and saved before any launch, so every MainActivity in these tests opens logged
        // in.
        AppTestSupport.saveSession(s, AppTestSupport.seedUser(s, "13800002222", "secret123", 1));
    }

    @After
    public void backToRelease() {
        // runs ButterKnife's posted re-enable of clicks, which is static too
        shadowOf(Looper.getMainLooper()).idle();
        // static state outlives the test: leave the app on the release server in normal mode
        XPhoneManager.getInstance().setAppMode(AppMode.Normal);
        XPhoneManager.getInstance().setServerType(ServerType.Release);
    }

    private ActivityController<SettingActivity> openSettings() throws Exception {
        main = AppTestSupport.launch();
        main.findViewById(R.id.nav_setting).performClick();
        // Robolectric records starts without running them, so the settings screen is built from
        // the intent that MainActivity recorded.
        return Robolectric.buildActivity(SettingActivity.class, startedBy(main, SettingActivity.class)).setup();
    }

    /** The next activity started, past the permission requests that MainActivity makes. */
    private static Intent startedBy(android.app.Activity activity, Class<?> expected) {
        Intent intent;
        // Loops past intents that have no component, such as permission requests, and fails if the
        // queue runs dry first.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
            assertNotNull("nothing started", intent);
        } while (intent.getComponent() == null);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void switchRowsAreKeptAndTheRowsOpenTheirScreens() throws Exception {
        ActivityController<SettingActivity> first = openSettings();
        SettingActivity settings = first.get();
        // Both switches start on.
        assertTrue(settings.mPushItem.isSwitchOn());
        assertTrue(settings.mSyncGpsItem.isSwitchOn());
        assertTrue(AppTestSupport.visibleTexts(settings).contains(XPhoneManager.getInstance().getVersionName()));

        settings.mPushItem.performClick();
        settings.mSyncGpsItem.performClick();
        assertFalse(settings.mPushItem.isSwitchOn());
        // After destroy the values are read from SettingManager, not from the screen.
        first.pause().stop().destroy();
        assertFalse(SettingManager.getInstance().isReceivePush());
        assertFalse(SettingManager.getInstance().isSyncGps());

        // A fresh SettingActivity must show the saved values.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(again.mPushItem.isSwitchOn());
        assertFalse(again.mSyncGpsItem.isSwitchOn());
        again.findViewById(R.id.definition).performClick();
        startedBy(again, DefinitionActivity.class);
    }

    @Test
    public void theChosenQualityIsKeptAndUsedByTheNextPlay() throws Exception {
        ActivityController<DefinitionActivity> controller = Robolectric.buildActivity(DefinitionActivity.class).setup();
        DefinitionActivity definition = controller.get();
        // Normal is the preset quality.
        assertTrue(definition.mNormalItem.isRadioChecked());

        definition.mLowItem.performClick();
        assertTrue(definition.mLowItem.isRadioChecked());
        assertFalse(definition.mNormalItem.isRadioChecked());
        controller.pause().stop().destroy();
        assertEquals(QCQuality.Low, SettingManager.getInstance().getDefinition());

        assertTrue(Robolectric.buildActivity(DefinitionActivity.class).setup().get().mLowItem.isRadioChecked());
        // get() without setup() runs no lifecycle, so the quality in PlayActivity's superclass
        // must already hold the saved value when the object is made.
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).get();
        Field quality = play.getClass().getSuperclass().getDeclaredField("quality");
        quality.setAccessible(true);
        assertEquals(QCQuality.Low, quality.get(play));
    }

    @Test
    public void fiveTapsOnTheLogoOpenDeveloperModeWhichSwitchesTheServer() throws Exception {
        SettingActivity settings = openSettings().get();
        View logo = settings.findViewById(R.id.logo);
        // Four taps are not enough: the row stays hidden and the mode stays Normal.
        for (int i = 0; i < 4; i++) logo.performClick();
        assertEquals(View.GONE, settings.mDevModeItem.getVisibility());
        assertEquals(AppMode.Normal, XPhoneManager.getInstance().getAppMode());
        // The fifth tap shows the row and switches SettingManager to Dev.
        logo.performClick();
        assertEquals(View.VISIBLE, settings.mDevModeItem.getVisibility());
        assertEquals(AppMode.Dev, SettingManager.getInstance().getAppMode());

        settings.mDevModeItem.performClick();
        ActivityController<DevModeActivity> dev = Robolectric.buildActivity(DevModeActivity.class,
                startedBy(settings, DevModeActivity.class)).setup();
        // Developer mode is on and the test server off when the screen opens.
        assertTrue(dev.get().mDevModeItem.isSwitchOn());
        assertFalse(dev.get().mTestServerItem.isSwitchOn());
        dev.get().mTestServerItem.performClick();
        dev.pause().stop().destroy();

        // MainActivity hears the change and starts the app again, on the test servers
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        startedBy(main, StartActivity.class);
        // Requests recorded before the relaunch are skipped by starting at this index.
        int before = s.received.size();
        AppTestSupport.launch();
        StandIn.Req check = null;
        for (StandIn.Req req : s.received.subList(before, s.received.size())) {
            // Keeps the last upgrade check that was made after the relaunch.
            if (req.url.encodedPath().equals("/api/app/upgrade")) check = req;
        }
        assertNotNull(check);
        assertEquals("test-api.service.example:8881", check.url.host() + ":" + check.url.port());

        // a restart reads the choice back
        XPhoneManager.getInstance().init2(RuntimeEnvironment.getApplication(), AppConfig.getCurrent(), "", false);
        assertEquals(AppMode.Dev, XPhoneManager.getInstance().getAppMode());
        assertEquals(ServerType.Test, XPhoneManager.getInstance().getServerType());

        // leaving developer mode leaves the test server too
        XPhoneManager.getInstance().setAppMode(AppMode.Normal);
        // Setting the mode back to Normal also sets the saved server type back to Release.
        assertEquals(ServerType.Release, SettingManager.getInstance().getServerType());
    }

    private AlertDialog waitForDialog() throws Exception {
        // Polls until any AlertDialog has been shown; tests call ShadowAlertDialog.reset first so
        // that an older dialog does not count.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private List<StandIn.Req> waitForRequests(final String path, final int count) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // ">=" keeps the wait satisfied if more requests follow; the whole list is
                // returned so callers can index it.
                return s.requests(path).size() >= count;
            }
        });
        return s.requests(path);
    }

    @Test
    public void theUpdateCheckOffersANewerVersionAndReportsTheChoice() throws Exception {
        // automatic check from MainActivity: the dialog, and "later" is reported as experience
        s.state.releaseVersion = "9.9.9";
        s.state.releaseLog = "faster start";
        main = AppTestSupport.launch();
        AlertDialog dialog = waitForDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().contains("9.9.9"));
        // The manager counts the dialog as shown, and choosing "later" sets the count back to 0.
        assertEquals(1, UpdateManager.getDialogShownTime());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, UpdateManager.getDialogShownTime());
        StandIn.Req experience = waitForRequests("/api/app/experience", 1).get(0);
        // The automatic check reports is_check_by_user=0 both in the experience body and in the
        // upgrade query.
        assertTrue(experience.body, experience.body.contains("is_check_by_user=0"));
        assertEquals("0", s.requests("/api/app/upgrade").get(0).query("is_check_by_user"));

        // by hand from SettingActivity: "ignore this version" is reported as ignored
        main.findViewById(R.id.nav_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                startedBy(main, SettingActivity.class)).setup().get();
        // Cleared so that waitForDialog waits for the dialog of the manual check.
        ShadowAlertDialog.reset();
        settings.mCheckUpdateItem.performClick();
        // The second upgrade request comes from the settings row and is marked as checked by the
        // user.
        assertEquals("1", waitForRequests("/api/app/upgrade", 2).get(1).query("is_check_by_user"));
        // The neutral button is "ignore this version".
        waitForDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(waitForRequests("/api/app/ignored", 1).get(0).body.contains("is_check_by_user=1"));

        // no newer version: a check by hand says so, without a dialog
        s.state.releaseVersion = null;
        ShadowAlertDialog.reset();
        settings.mCheckUpdateItem.performClick();
        waitForRequests("/api/app/upgrade", 3);
        AppTestSupport.settle();
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updatingNowDownloadsTheNewVersionAndHandsItToTheSystemInstaller() throws Exception {
        s.state.releaseVersion = "9.9.9";
        main = AppTestSupport.launch();
        // The positive button starts the download.
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] install = {null};
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent;
                // Drains every start recorded on the application and keeps the last ACTION_VIEW
                // intent.
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (Intent.ACTION_VIEW.equals(intent.getAction())) install[0] = intent;
                }
                return install[0] != null;
            }
        });
        // The installer intent carries the APK MIME type, and its data is read back through the
        // content resolver and compared with the expected text.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("APK 9.9.9", new String(RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(install[0].getData()).readAllBytes(), "UTF-8"));
    }
}
