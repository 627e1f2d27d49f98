/*
 * Checks that DownloadManagerHelper turns a URL and a directory into one DownloadManager request.
 * When the completion broadcast arrives, the helper must call its listener with the tag and the
 * local path. The builder supplies context, title and listener, and setTag comes before
 * downloadFromUrl so the tag is known when the request goes out. The test reads the queued request
 * from Robolectric's ShadowDownloadManager and marks it successful. It then sends
 * ACTION_DOWNLOAD_COMPLETE and idles the main looper so the helper's receiver runs before the
 * check.
 */
package cn.ff.cloudphone.base.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/** DownloadManagerHelper hands a download to the system DownloadManager and reports the finished file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerHelperTest {
    @Test
    public void enqueuesTheUrlAndReportsTheFinishedFileWithItsTag() {
        Application app = RuntimeEnvironment.getApplication();
        // Both onFinished overloads append here, so the list shows which callback ran and with
        // what.
        final List<String> heard = new ArrayList<>();
        DownloadManagerHelper helper = new DownloadManagerHelper.Builder().setContext(app).setTitle("Update")
                .setListener(new DownloadManagerHelper.DownloadListener() {
                    public void onFinished(String path, Object tag) { heard.add(tag + " " + path); }
                    public void onFinished(Object tag) { heard.add(tag + " failed"); }
                    public void onNotificationClicked(Object tag) { }
                }).build();
        helper.setTag("update-1");
        File dir = new File(app.getCacheDir(), "updates");
        helper.downloadFromUrl("http://files.example/pkg/my%20app.apk", dir.getPath());

        DownloadManager system = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(system);
        assertEquals(1, shadow.getRequestCount());
        DownloadManager.Request request = shadow.getRequest(0);
        ShadowDownloadManager.ShadowRequest sent = shadowOf(request);
        assertEquals(Uri.parse("http://files.example/pkg/my%20app.apk"), sent.getUri());
        // The file name is the URL's last path segment decoded: "my%20app.apk" becomes "my
        // app.apk", placed in the given directory.
        assertEquals(Uri.fromFile(new File(dir, "my app.apk")), sent.getDestination());
        assertEquals("Update", sent.getTitle());
        assertEquals("my app.apk", sent.getDescription());
        // Only Wi-Fi is allowed, so the request must carry exactly that network type.
        assertEquals(DownloadManager.Request.NETWORK_WIFI, sent.getAllowedNetworkTypes());

        // the system finishes it and says so
        sent.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        // A single entry shows the success overload ran exactly once and the failure overload
        // never ran.
        assertEquals("[update-1 " + new File(dir, "my app.apk").getPath() + "]", heard.toString());
    }
}
