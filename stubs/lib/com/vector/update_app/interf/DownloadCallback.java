// Stand-in for the unserved update_app library: only the members this app calls.
package com.vector.update_app.interf;

import java.io.File;

/** Hears an APK download; called on the main thread. */
public interface DownloadCallback {
    /** The download starts. */
    void a();

    /** progress from 0 to 1 of totalSize bytes. */
    void a(float progress, long totalSize);

    /** The size is known. */
    void a(long totalSize);

    /** The APK is complete; true lets the manager start installing it. */
    boolean a(File file);

    /** The APK is complete while the app is in the background; true lets the manager install it. */
    boolean b(File file);

    /** The download failed. */
    void a(String msg);
}
