/*
 * Drives OemUploadActivity under Robolectric against a StandIn server. Setup seeds a user, saves
 * the session, launches the app and registers a generated Clock APK with the shadow package
 * manager so the activity can list it. installClockOn opens the activity for one device, waits for
 * the Clock row, taps its icon and then the dialog's install button. progressOnceDone polls the
 * dialog's progress text until it reaches one of the given end texts. The tests then read the
 * server state: a fresh upload stores the APK bytes, and a file whose MD5 the server already holds
 * is installed without storing a second file.
 */
package cn.ff.cloudphone.product.oem.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.R;
import cn.ff.cloudphone.core.requester.interfaces.IAppClient;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import standin.State;

/**
 * OemUploadActivity lists this phone's user apps; tapping one uploads it in BottomPopupDialog and
 * installs it on the given cloud phone.
 */
@RunWith(RobolectricTestRunner.class)
public class OemUploadTest {
    /**
     * s is the server whose recorded state the assertions read, user is the seeded account, and
     * apk is the generated package file that both setup and the assertions use.
     */
    private StandIn s;
    private State.User user;
    private File apk;

    @Before
    public void installClockOnThisPhone() throws Exception {
        s = AppTestSupport.standIn();
        // The tests index devices 0 and 1 of this user.
        user = AppTestSupport.seedUser(s, "13800004444", "secret123", 2);
        // The session is saved before launch, so the app starts logged in as this user.
        AppTestSupport.saveSession(s, user);
        AppTestSupport.launch();
        apk = new File(Environment.getExternalStorageDirectory(), "app/clock.apk");
        // The version passed here, 7, matches the setAppVer(7) that the second test gives the
        // server's known entry.
        PackageInfo info = ApkUploadTest.makeApk(apk, "com.example.clock", "Clock", 7);
        // sourceDir points the installed package at the real file, whose bytes the first test
        // compares with what the server stored.
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // The 48x48 bitmap gives the listed row an icon drawable, and the icon view is what
        // installClockOn clicks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.example.clock",
                new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                        Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
    }

    /** Opens OemUploadActivity for the device, taps Clock and then install; returns the install dialog. */
    private DialogFragment installClockOn(String deviceId) throws Exception {
        // setup() runs the activity through create, start and resume, and EXTRA_DEVICE_ID selects
        // the cloud phone that the install targets.
        final OemUploadActivity activity = Robolectric.buildActivity(OemUploadActivity.class,
                new Intent().putExtra(OemUploadActivity.EXTRA_DEVICE_ID, deviceId)).setup().get();
        final RecyclerView list = activity.findViewById(R.id.rv_app_list);
        // A one-element array lets the anonymous Callable hand the found row back to this method.
        final View[] item = new View[1];
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the rows currently attached to the RecyclerView are scanned, so waitFor
                // keeps polling until the list has loaded a row named Clock.
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView name = list.getChildAt(i).findViewById(R.id.tv_app_name);
                    if ("Clock".equals(name.getText().toString())) item[0] = list.getChildAt(i);
                }
                return item[0] != null;
            }
        });
        item[0].findViewById(R.id.iv_app_icon).performClick();
        AppTestSupport.settle();
        // Fragment 0 is taken as the dialog, which relies on the icon tap having added exactly one
        // fragment.
        final DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Clock", ((TextView) dialog.getDialog().findViewById(R.id.tv_app_name)).getText().toString());
        dialog.getDialog().findViewById(R.id.ib_install).performClick();
        return dialog;
    }

    /**
     * Because callers pass the failure text as one of the ends, a failed install also ends the
     * wait. The assertEquals that follows then shows which text was reached, instead of the wait
     * timing out.
     */
    private static String progressOnceDone(DialogFragment dialog, final String... ends) throws Exception {
        final TextView progress = dialog.getDialog().findViewById(R.id.tv_progress);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Arrays.asList(ends).contains(progress.getText().toString());
            }
        });
        return progress.getText().toString();
    }

    @Test
    public void installedAppIsUploadedAndInstalledFromTheBottomDialog() throws Exception {
        String deviceId = user.devices.get(1).deviceId;
        DialogFragment dialog = installClockOn(deviceId);

        assertEquals("正在安装，稍后请启动云端设备查看", progressOnceDone(dialog, "正在安装，稍后请启动云端设备查看", "安装失败!"));
        assertEquals("知道了", ((TextView) dialog.getDialog().findViewById(R.id.tv_ctrl)).getText().toString());
        // The device's app list on the server is expected to hold the uploaded app at index 0.
        IAppClient.AppInfo app = s.state.apps.appsOf(deviceId).get(0);
        assertEquals("com.example.clock", app.packName);
        assertEquals("Clock", app.appName);
        // The first value in byMd5 gives the apk key under which the server filed the upload, so
        // this check expects the upload to leave a single entry there.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), s.state.apps.files.get(s.state.apps.byMd5.values().iterator().next().getApkKey()));
    }

    @Test
    public void aFileTheServerHoldsIsInstalledOnTheDialogsDeviceWithoutAnUpload() throws Exception {
        // uploaded before: the server holds this very file
        IAppClient.App known = new IAppClient.App();
        // The entry is keyed by the lowercase MD5 hex of the same file the activity will offer, so
        // the server holds a match before the tap.
        known.setApkMd5(FileUtils.getFileMD5ToString(apk).toLowerCase());
        known.setPackName("com.example.clock");
        known.setAppVer(7);
        known.setAppName("Clock");
        known.setApkKey("apk/clock.apk");
        known.setIconKey("icon/clock.png");
        s.state.apps.byMd5.put(known.getApkMd5(), known);
        s.state.apps.files.put(known.getApkKey(), Files.readAllBytes(apk.toPath()));
        // not the device that the main screen shows
        String deviceId = user.devices.get(1).deviceId;
        DialogFragment dialog = installClockOn(deviceId);

        // A direct install ends on the success text, not on the "installing" text that the upload
        // path shows.
        assertEquals("应用安装成功", progressOnceDone(dialog, "应用安装成功", "安装失败!"));
        assertEquals("com.example.clock", s.state.apps.appsOf(deviceId).get(0).packName);
        // Device 0 stays empty, which shows that the install went to the device given to the
        // activity.
        assertTrue(s.state.apps.appsOf(user.devices.get(0).deviceId).isEmpty());
        // files still holds only the pre-seeded entry, so nothing new was uploaded.
        assertEquals(1, s.state.apps.files.size());
    }
}
