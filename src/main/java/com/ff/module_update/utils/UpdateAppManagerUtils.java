package com.ff.module_update.utils;

import android.content.Context;
import android.os.Environment;

import com.blankj.utilcode.util.Utils;
import com.vector.update_app.UpdateAppManager;

import java.io.File;

/**
 * Defaults of the update module for the update library's builder.
 */
public class UpdateAppManagerUtils {

    /**
     * The default target path of a downloaded update: the app's external download directory, or
     * its cache directory when no external storage is available.
     */
    public static String getDefaultConfig() {
        Context context = Utils.getApp();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A builder that already holds the defaults above.
     */
    public static UpdateAppManager.Builder createBuilder() {
        return new UpdateAppManager.Builder().setTargetPath(getDefaultConfig());
    }
}
