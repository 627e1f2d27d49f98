/*
 * Offers two ways of finding apps. getInstalledApps synchronously returns the ApplicationInfo of
 * each installed package without FLAG_SYSTEM. startSearch walks external storage on a new thread,
 * reporting each file whose path ends in ".apk" through OnSearchApkCallback and then calling
 * onSearchFinished, which still runs after a cancel. The cancelled flag is shared with that thread
 * and is checked before each directory entry.
 */
package cn.ff.cloudphone.product.oem.upload;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackManager {
    public interface OnSearchApkCallback {
        void onSearchFinished();

        void onApkFound(String name, String path);
    }

    private OnSearchApkCallback callback;
    /**
     * Set by cancel, cleared when a search thread starts, and read before each entry in
     * searchDirectory.
     */
    private boolean cancelled = false;

    public List<ApplicationInfo> getInstalledApps(final PackageManager manager) {
        List<ApplicationInfo> list = new ArrayList<>();
        try {
            // Any exception in the query or loop is logged and the list gathered so far is
            // returned.
            List<PackageInfo> packageInfoList = manager.getInstalledPackages(0);
            for (int i = 0; i < packageInfoList.size(); i++) {
                PackageInfo pInfo = packageInfoList.get(i);
                if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    list.add(pInfo.applicationInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public void startSearch(OnSearchApkCallback callback) {
        // The stored callback is read again for each APK found, so replacing it mid-search
        // redirects later reports; all reports run on the search thread.
        this.callback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset on the new thread, so each search starts uncancelled.
                cancelled = false;
                File sdcard = new File(Environment.getExternalStorageDirectory().getPath());
                searchDirectory(sdcard.listFiles());

                if (PackManager.this.callback != null) {
                    PackManager.this.callback.onSearchFinished();
                }
            }
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }

    private void searchDirectory(File[] files) {
        // listFiles() returns null for unreadable directories
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Once set, every level of the recursion breaks at its next entry, unwinding the whole
            // walk.
            if(cancelled) {
                break;
            }
            if (file.isDirectory()) {
                searchDirectory(file.listFiles());
            } else if (file.isFile()) {
                String path = file.getPath();

                // The match is case-sensitive: "App.APK" is not reported.
                if (path.endsWith(".apk")) {
                    OnSearchApkCallback callback = this.callback;
                    if (callback != null) {
                        callback.onApkFound(file.getName(), path);
                    }
                }
            }
        }
    }


}
