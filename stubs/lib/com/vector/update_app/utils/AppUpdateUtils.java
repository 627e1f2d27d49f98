// Stand-in for the unserved update_app library: only the members this app calls.
package com.vector.update_app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vector.update_app.UpdateAppBean;

import java.io.File;

/** Where an update's APK goes, whether it is there already, and whether Wi-Fi is on. */
public class AppUpdateUtils {

    /** The APK file of this update (complete once the download has finished). */
    public static File getAppFile(UpdateAppBean updateApp) {
        return new File(updateApp.getTargetPath(), "update_" + updateApp.getNewVersion() + ".apk");
    }

    /** True when this update's APK has been downloaded already. */
    public static boolean isAppDownloaded(UpdateAppBean updateApp) {
        File file = getAppFile(updateApp);
        return file.isFile() && file.length() > 0;
    }

    /** True when the active network is Wi-Fi. */
    @SuppressWarnings("deprecation")
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
