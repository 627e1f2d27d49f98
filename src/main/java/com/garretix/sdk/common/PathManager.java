package com.garretix.sdk.common;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * Directories the sdk writes to. getLogPath is null until initPaths has run.
 */
public class PathManager {
    private static final PathManager INSTANCE = new PathManager();
    private String logPath;

    public static PathManager getInstance() {
        return INSTANCE;
    }

    public void initPaths() {
        logPath = Utils.getApp().getFilesDir().getPath() + "/qcsdk/log/";
        new File(logPath).mkdirs();
    }

    public String getLogPath() {
        return logPath;
    }
}
