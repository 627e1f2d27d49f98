/*
 * Lazily created singleton holding two directory paths: a log folder under the app's external
 * cache and an app folder under public DCIM. init builds both paths and creates the folders if
 * missing; the getters return null until init runs.
 */
package cn.ff.cloudphone.base;

import android.content.Context;
import android.os.Environment;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;

public class PathManager {

    private static PathManager instance;

    public static PathManager getInstance() {
        if (instance == null) {
            synchronized (PathManager.class) {
                if (instance == null) {
                    instance = new PathManager();
                }
            }
        }

        return instance;
    }

    private PathManager() {

    }

    public void init(Context context) {
        // Both paths end with a slash, so callers can append a file name directly.
        logDir = PathUtils.getExternalAppCachePath() + "/log/";
        FileUtils.createOrExistsDir(logDir);

        dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/FF云手机/";
        FileUtils.createOrExistsDir(dcimDir);
    }


    private String logDir;
    private String dcimDir;


    public String getLogDir() {
        return logDir;
    }

    public String getDcimDir() {
        return dcimDir;
    }
}
