// Stand-in for the unserved update_app library: only the members this app calls.
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.vector.update_app.interf.DownloadCallback;
import com.vector.update_app.interf.HttpManager;
import com.vector.update_app.interf.UpdateCallback;
import com.vector.update_app.listener.IUpdateDialogFragmentListener;
import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * checkNewApp() asks the update URL through the app's HttpManager (a GET with the builder's
 * parameters and the app's version), parses the answer with the UpdateCallback and, when a new
 * version is offered, calls its update(), else its noNewApp (and on a check by the user says so in
 * a toast); showDialogFragment() shows the update dialog; download(DownloadCallback) downloads the
 * APK.
 */
public class UpdateAppManager {

    private static final String CHANNEL_ID = "update";

    private final Builder builder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UpdateAppBean updateApp;

    private UpdateAppManager(Builder builder) {
        this.builder = builder;
    }

    public Context getContext() {
        return builder.activity;
    }

    /** The offered update; null until a check found one. */
    public UpdateAppBean fillUpdateAppData() {
        return updateApp;
    }

    /** Checks for a new version. */
    public void checkNewApp() {
        final UpdateCallback callback = builder.callback;
        HttpManager.HttpCallback httpCallback = new HttpManager.HttpCallback() {
            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCheckResult(callback, result);
                    }
                });
            }

            @Override
            public void onError(final String error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.noNewApp(error);
                    }
                });
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        if (builder.params != null) {
            params.putAll(builder.params);
        }
        params.put("version", AppUtils.getAppVersionName());
        builder.httpManager.asyncGet(builder.updateUrl, params, null, httpCallback);
    }

    private void onCheckResult(UpdateCallback callback, String result) {
        UpdateAppBean bean;
        try {
            bean = TextUtils.isEmpty(result) ? null : callback.parseJson(result);
        } catch (RuntimeException e) {
            callback.noNewApp(e.getMessage());
            return;
        }
        if (bean == null || !bean.isUpdate()) {
            if (builder.manual) {
                Toast.makeText(builder.activity, "已经是最新版本", Toast.LENGTH_SHORT).show();
            }
            callback.noNewApp(null);
            return;
        }
        bean.setTargetPath(builder.targetPath != null
                ? builder.targetPath : builder.activity.getCacheDir().getPath());
        updateApp = bean;
        callback.update(bean, this);
    }

    /** Shows the update dialog for the offered update (update / later / ignore this version). */
    public void showDialogFragment() {
        final UpdateAppBean bean = updateApp;
        final IUpdateDialogFragmentListener listener = builder.listener;
        if (bean == null || builder.activity.isFinishing()) {
            return;
        }
        // The update prompt is a plain AlertDialog in this stub, unlike the library, which shows
        // its own UpdateDialogFragment.
        AlertDialog.Builder dialog = new AlertDialog.Builder(builder.activity)
                .setTitle("发现新版本 " + (bean.getNewVersion() == null ? "" : bean.getNewVersion()))
                .setMessage(bean.getUpdateLog())
                .setPositiveButton(AppUpdateUtils.isAppDownloaded(bean) ? "立即安装" : "立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onUpdateNotifyDialogConfirm(bean);
                        }
                        if (AppUpdateUtils.isAppDownloaded(bean)) {
                            AppUtils.installApp(AppUpdateUtils.getAppFile(bean));
                        } else {
                            download(new InstallOnFinish());
                        }
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onUpdateNotifyDialogDecline(bean, 0);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (listener != null) {
                            listener.onUpdateNotifyDialogCancel(bean);
                        }
                    }
                });
        if (builder.showIgnoreVersion) {
            dialog.setNeutralButton("忽略此版本", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) {
                        listener.onUpdateNotifyDialogDecline(bean, 1);
                    }
                }
            });
        }
        dialog.show();
        if (listener != null) {
            listener.onUpdateNotifyDialogShow(bean);
        }
    }

    /** Downloads the offered APK to its target file; callbacks come on the main thread. */
    public void download(final DownloadCallback callback) {
        final UpdateAppBean bean = updateApp;
        final File file = AppUpdateUtils.getAppFile(bean);
        final Context context = builder.activity.getApplicationContext();
        final NotificationManager notifications = bean.isDismissNotification() ? null
                : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifications != null && Build.VERSION.SDK_INT >= 26) {
            notifications.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Update", NotificationManager.IMPORTANCE_LOW));
        }
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("正在下载新版本")
                .setOnlyAlertOnce(true);
        callback.onStart();
        // In this stub, a new OkHttp client on a bare thread fetches the APK, unlike the library,
        // which downloads through its DownloadService and the HttpManager's download method.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File tmp = new File(file.getPath() + ".tmp");
                try {
                    file.getParentFile().mkdirs();
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(bean.getApkFileUrl()).build()).execute();
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final long total = body.contentLength();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.setMax(total);
                        }
                    });
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            final float progress = total > 0 ? (float) done / total : 0f;
                            if ((int) (progress * 100) != lastPercent) {
                                lastPercent = (int) (progress * 100);
                                if (notifications != null) {
                                    notifications.notify(CHANNEL_ID.hashCode(), notification.setProgress(100, lastPercent, total <= 0).build());
                                }
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(progress, total);
                                    }
                                });
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (!tmp.renameTo(file)) {
                        throw new IOException("cannot write " + file);
                    }
                    if (notifications != null) {
                        notifications.cancel(CHANNEL_ID.hashCode());
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback.onFinish(file)) {
                                AppUtils.installApp(file);
                            }
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    tmp.delete();
                    if (notifications != null) {
                        notifications.cancel(CHANNEL_ID.hashCode());
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Used by the dialog's update button: installs the APK once it is downloaded. */
    private static class InstallOnFinish implements DownloadCallback {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(float progress, long totalSize) {
        }

        @Override
        public void setMax(long totalSize) {
        }

        @Override
        public boolean onFinish(File file) {
            return true;
        }

        @Override
        public boolean onInstallAppAndAppOnForeground(File file) {
            return true;
        }

        @Override
        public void onError(String msg) {
        }
    }

    /** Collects the settings of a check; build() builds the manager. */
    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private Map<String, String> params;
        private boolean manual;
        private String updateUrl;
        private boolean showIgnoreVersion;
        private UpdateCallback callback;
        private IUpdateDialogFragmentListener listener;
        private String targetPath;

        /** The directory the APK is downloaded to (default: the activity's cache directory). */
        public Builder setTargetPath(String targetPath) {
            this.targetPath = targetPath;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        /** The request parameters sent with the check. */
        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** true: the user checks by hand, so an answer without a new version is told to him. */
        public Builder c(boolean manual) {
            this.manual = manual;
            return this;
        }

        /** The check URL. */
        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        /** Whether the dialog offers "ignore this version". */
        public Builder showIgnoreVersion(boolean showIgnoreVersion) {
            this.showIgnoreVersion = showIgnoreVersion;
            return this;
        }

        public Builder setUpdateCallback(UpdateCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setUpdateDialogFragmentListener(IUpdateDialogFragmentListener listener) {
            this.listener = listener;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
