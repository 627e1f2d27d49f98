/*
 * Process-wide singleton that prepares storage paths and logging, and hands out QCApp instances by
 * app key. init must run before logging is used: it prepares paths first, and initLog then builds
 * the file printer from the log path. getApp creates one QCApp per non-empty key on first request
 * and returns the same one afterwards. An empty or null key goes to a separately held default app.
 */
package com.garretix.sdk;

import android.text.TextUtils;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.garretix.sdk.common.PathManager;

import java.util.HashMap;
import java.util.Map;

/**
 * sdk数据管理句柄
 */
public class QCManager {
    /**
     * Created once when the class loads; get always returns this instance.
     */
    private static QCManager mQcMgr = new QCManager();

    /**
     * Created lazily on the first getApp call with a non-empty key.
     */
    private Map<String, QCApp> mQcAppMap;
    private QCApp mDefaultApp;

    /**
     * 获取 QcMgr对象
     */
    public static QCManager get() {
        return mQcMgr;
    }

    private void initLog() {
        // A minimum level of Integer.MIN_VALUE lets every log level through.
        LogConfiguration logConfiguration = new LogConfiguration
                .Builder()
                .logLevel(Integer.MIN_VALUE)
                .tag("qcsdk")
                .build();

        Printer androidPrinter = new AndroidPrinter();             // 通过 android.util.Log 打印日志的打印器
        Printer filePrinter = new FilePrinter                      // 打印日志到文件的打印器
                .Builder(PathManager.getInstance().getLogPath())   // 指定保存日志文件的路径
                .fileNameGenerator(new DateFileNameGenerator() {  // 指定日志文件名生成器
                    @Override
                    public String generateFileName(int logLevel, long timestamp) {
                        // Appends ".log" to the date-based name the parent generates.
                        return super.generateFileName(logLevel, timestamp) + ".log";
                    }
                })
            .backupStrategy(new NeverBackupStrategy())
            .cleanStrategy(                    // 指定日志文件清除策略
                    new FileLastModifiedCleanStrategy(3 * 24 * 60 * 60 * 1000L))
            .build();
        // Each log line goes to both the Android log and the file.
        XLog.init(logConfiguration, androidPrinter, filePrinter);


    }

    /**
     * 获取appKey对应的QCApp
     */
    public QCApp getApp(String appKey) {
        // Both null and "" fall back to the default app, which is never stored in mQcAppMap.
        if (TextUtils.isEmpty(appKey)) {
            return getDefaultApp();
        }

        if (null == mQcAppMap) {
            mQcAppMap = new HashMap<String, QCApp>();
        }
        // A repeated key returns the same QCApp, so its config and player persist across calls.
        if (!mQcAppMap.containsKey(appKey)) {
            QCApp qcApp = new QCApp();
            mQcAppMap.put(appKey, qcApp);
        }
        return mQcAppMap.get(appKey);
    }

    public QCApp getDefaultApp() {
        if (null == mDefaultApp) {
            mDefaultApp = new QCApp();
        }
        return mDefaultApp;
    }

    /**
     * sdk 当前版本
     */
    public String getVersion() {
        return "1.0.7";
    }

    /**
     * 初始化
     */
    public void init() {
        // Paths must exist before initLog, because the file printer reads the log path.
        PathManager.getInstance().initPaths();
        initLog();
    }
}
