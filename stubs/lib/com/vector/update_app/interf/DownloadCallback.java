// Stand-in for the unserved update_app library: only the members this app calls.
package com.vector.update_app.interf;

import java.io.File;

/** Hears an APK download; called on the main thread. */
public interface DownloadCallback {
    /** The download starts. */
    void onStart();

    /** progress from 0 to 1 of totalSize bytes. */
    void onProgress(float progress, long totalSize);

    /** The size is known. */
    void setMax(long totalSize);

    /** The APK is complete; true lets the manager start installing it. */
    boolean onFinish(File file);

    /** The APK is complete while the app is in the background; true lets the manager install it. */
    boolean onInstallAppAndAppOnForeground(File file);

    /** The download failed. */
    void onError(String msg);
}
