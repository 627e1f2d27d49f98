package cn.ff.cloudphone.product.oem.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.R;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.requester.interfaces.IAppClient;
import cn.ff.cloudphone.product.oem.main.MainActivity;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;
import standin.State;

/**
 * Uploading an APK found on storage to the current cloud phone and installing it there: from the
 * main screen's upload entry through APKUploadActivity's list and its dialog to UploadingActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkUploadTest {
    private StandIn s;
    private String deviceId;
    /**
     * Written by setUp under Download on external storage.
     */
    private File apk;
    /**
     * Package info registered for apk and used to build the FileElement.
     */
    private PackageInfo apkInfo;

    @Before
    public void setUp() throws Exception {
        s = AppTestSupport.standIn();
        State.User user = AppTestSupport.seedUser(s, "13800003333", "secret123", 1);
        deviceId = user.devices.get(0).deviceId;
        AppTestSupport.saveSession(s, user);
        Uploader.getInstance().clearCallbacks();
        apk = new File(Environment.getExternalStorageDirectory(), "Download/notes-1.2.apk");
        apkInfo = makeApk(apk, "com.example.notes", "Notes", 12);
    }

    /** A zip file standing for an APK, with content made for this run, known to the package manager. */
    static PackageInfo makeApk(File file, String packageName, String label, int versionCode) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(("dex " + UUID.randomUUID()).getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("res/raw/data.bin"));
            byte[] data = new byte[5 << 20]; // over 4 MB: the SDK uploads it in blocks
            // Random bytes keep compression from shrinking the entry below the block size.
            new java.util.Random().nextBytes(data);
            zip.write(data);
            zip.closeEntry();
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.2";
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The package manager returns this info for the path, because the zip has no manifest to
        // read.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
        return info;
    }

    /** The element that the storage scan makes of the file. */
    private FileElement element() {
        FileElement element = new FileElement("notes-1.2", apk.length(), apk.getPath(), false);
        element.setInstalled(true);
        element.setAppInfo(apkInfo.applicationInfo);
        return element;
    }

    private UploadingActivity startUploading(Intent intent) {
        return Robolectric.buildActivity(UploadingActivity.class, intent).setup().get();
    }

    private Intent uploadingIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), UploadingActivity.class).putExtra("xp_aapk", element());
    }

    private static void waitUntilDone(final UploadingActivity activity) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Done means finished on success, or the cancel button relabelled as retry on
                // failure.
                return activity.isFinishing() || activity.btCancel.getText().toString().equals("重试");
            }
        });
    }

    private IAppClient.AppInfo installed(String packName) {
        for (IAppClient.AppInfo app : s.state.apps.appsOf(deviceId)) {
            if (app.packName.equals(packName)) return app;
        }
        return null;
    }

    private byte[] received() throws Exception {
        // Finds the upload by the file's lowercase MD5, then the stored bytes by its APK key; it
        // throws if nothing was uploaded.
        return s.state.apps.files.get(s.state.apps.byMd5.get(FileUtils.getFileMD5ToString(apk).toLowerCase()).getApkKey());
    }

    private static View itemWithText(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(textId);
            // Rows without that text view are skipped.
            if (name != null && text.equals(name.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void apkFromStorageIsUploadedAndInstalledOnTheDevice() throws Exception {
        // an APK of a package that this phone has installed is left out of the list
        makeApk(new File(apk.getParentFile(), "self.apk"), RuntimeEnvironment.getApplication().getPackageName(), "Self", 1);
        MainActivity main = AppTestSupport.launch();
        main.findViewById(R.id.upload).performClick();
        final APKUploadActivity list = (APKUploadActivity) AppTestSupport.next(main);
        final RecyclerView apks = list.findViewById(R.id.recyclerview_uninstall);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.rlLoading.getVisibility() == View.GONE && itemWithText(apks, R.id.tv_apk_explore_name, "notes-1.2") != null;
            }
        });
        // Exactly one row.
        assertEquals(1, apks.getAdapter().getItemCount());

        itemWithText(apks, R.id.tv_apk_explore_name, "notes-1.2").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog title joins the file name and the version name.
        assertEquals("notes-1.2版本号：v1.2", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.cl_main_btn_box).performClick();
        UploadingActivity uploading = startUploading(shadowOf(list).getNextStartedActivity());
        waitUntilDone(uploading);

        // The progress text is the failure message if the activity did not finish.
        assertTrue(uploading.tvProcess.getText().toString(), uploading.isFinishing());
        assertEquals("正在安装，稍后请启动云端设备查看", uploading.tvProcess.getText().toString());
        assertEquals(100, uploading.progressBar.getProgress());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), received());
        IAppClient.AppInfo app = installed("com.example.notes");
        assertEquals("Notes", app.appName);
        assertEquals(12, app.verCode);
        // The icon was uploaded too, under the key that the app record holds.
        assertTrue(s.state.apps.files.containsKey(app.icon));
        // The app's own device manager also knows the installed app.
        assertNotNull(XPhoneManager.getInstance().getDeviceMgr().getDeviceById(deviceId).getAppMgr().findByPackName("com.example.notes"));
        // On success the activity goes back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(uploading).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fileTheServerHasIsInstalledWithoutUpload() throws Exception {
        AppTestSupport.launch();
        byte[] bytes = Files.readAllBytes(apk.toPath());
        IAppClient.App known = new IAppClient.App();
        known.setApkKey("apk/earlier.apk");
        known.setIconKey("icon/earlier.png");
        known.setAppName("Notes");
        known.setPackName("com.example.notes");
        known.setAppVer(12);
        known.setApkMd5(FileUtils.getFileMD5ToString(apk).toLowerCase());
        s.state.apps.byMd5.put(known.getApkMd5(), known);
        s.state.apps.files.put("apk/earlier.apk", bytes);

        UploadingActivity uploading = startUploading(uploadingIntent());
        waitUntilDone(uploading);

        assertTrue(uploading.isFinishing());
        // Neither upload path was requested, so the known file was installed without being sent.
        assertTrue(s.requests("/0/app_market/qiniu").isEmpty());
        assertTrue(s.requests("/").isEmpty());
        assertEquals("Notes", installed("com.example.notes").appName);
        assertEquals(MainActivity.class.getName(), shadowOf(uploading).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedUploadShowsTheErrorAndRetryUploadsAgain() throws Exception {
        AppTestSupport.launch();
        s.state.apps.refuseUploads = 1;
        failsThenRetryInstalls();
    }

    /** The upload fails once: the screen shows it and offers retry, which uploads and installs. */
    private void failsThenRetryInstalls() throws Exception {
        UploadingActivity uploading = startUploading(uploadingIntent());
        waitUntilDone(uploading);

        // The failure text, the retry label and nothing installed.
        assertEquals("安装失败!", uploading.tvProcess.getText().toString());
        assertEquals("重试", uploading.btCancel.getText().toString());
        assertTrue(installed("com.example.notes") == null);

        // The same button now retries.
        uploading.btCancel.performClick();
        waitUntilDone(uploading);
        assertTrue(uploading.tvProcess.getText().toString(), uploading.isFinishing());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), received());
        assertNotNull(installed("com.example.notes"));
    }

    @Test
    public void failedTokenRequestShowsTheErrorAndRetryUploads() throws Exception {
        AppTestSupport.launch();
        // One token request fails, and the next succeeds.
        s.state.apps.failTokenRequests = 1;
        failsThenRetryInstalls();
    }
}
