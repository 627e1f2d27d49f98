/*
 * Wraps Android's DownloadManager. A Builder collects settings into a Param, and build creates the
 * helper. The download methods work out a directory and file name, then enqueue a request. When a
 * listener is set, the helper registers a receiver for ACTION_DOWNLOAD_COMPLETE at construction.
 * For each broadcast, the receiver queries DownloadManager by id and calls the listener with the
 * local path on success, or with no path on failure or when no path is found. The tag is returned
 * in every listener call, which lets callers match callbacks to tasks.
 */
package cn.ff.cloudphone.base.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.IntDef;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLDecoder;
import java.util.Map;

public class DownloadManagerHelper {

    /**
     * Holds the last non-empty directory passed to download. Later calls with an empty directory
     * reuse it.
     */
    private String downloadDir;
    /**
     * Assigned only by DownLoadBroadReceiver's constructor, so it stays null when the Builder had
     * no listener.
     */
    private DownloadListener listener;
    private Object tag;//记录当前一个回调是属于哪个下载任务的
    private Param params;//下载配置参数
    private DownloadManager downloadManager;
    private Context context;
    private DownLoadBroadReceiver receiver;//下载完成广播监听对象
    /**
     * Per instance, so each helper registers its own receiver.
     */
    private boolean receiverRegistered;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }


    public String getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    /**
     * setContext must be called on the Builder first, because params.context is used here without
     * a null check.
     */
    private DownloadManagerHelper(Builder builder) {
        this.params = builder.params;
        this.context = this.params.context;
        this.downloadDir = this.params.downloadDir;
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without a listener, no receiver is created or registered, so completions go unobserved.
        if(params.listener != null){
            this.receiver = new DownLoadBroadReceiver(builder.params.listener);
            this.registerReceiver();
        }
    }

    public void downloadFromUrl(String url, String downloadDir) {
        // Takes the text after the last '/' and URL-decodes it. For example, a path ending in
        // /a/My%20App.apk gives "My App.apk". A URL ending in '/' yields an empty name, which
        // download replaces with a timestamp.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        try {
            fileName = URLDecoder.decode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.download(url, downloadDir, fileName);
    }

    public void download(String url, String downloadDir, String fileName) {
        // A non-empty directory argument also becomes the instance default. An empty one falls
        // back to that default.
        if (TextUtils.isEmpty(downloadDir)) {
            downloadDir = this.downloadDir;
        } else {
            this.downloadDir = downloadDir;
        }

        // This tests the local copy, so when both are empty the public Downloads directory becomes
        // the instance default that enqueue receives.
        if (TextUtils.isEmpty(downloadDir)) {
            this.downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        }

        if (TextUtils.isEmpty(fileName)) {
            // The fallback name is the current time in milliseconds as a decimal string, with no
            // extension.
            fileName = System.currentTimeMillis() + "";
        }
        this.enqueue(url, fileName, this.downloadDir);
    }

    public void downloadWithFileName(String url, String fileName) {
        // Passes a null directory so that the instance directory, or the Downloads default, is
        // used.
        this.download(url, null, fileName);
    }

    private void enqueue(String url, String fileName, String downloadDir) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Downloads run only over Wi-Fi, whatever the Builder says. The file goes into the
            // directory path as given (the default is the public Downloads path). Any exception
            // from building or enqueueing is printed and reported to the listener, if any.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
                    .setAllowedOverRoaming(params.allowedOverRoaming)
                    .setNotificationVisibility(params.notificationVisibility)
                    .setVisibleInDownloadsUi(params.visibleInDownloadsUi)
                    .setTitle(params.title)
                    .setDescription((!TextUtils.isEmpty(params.description)) ? params.description : fileName)
                    .setDestinationUri(Uri.fromFile(new File(downloadDir, fileName)));
            // Headers are added one at a time; a null map adds none.
            if (params.headers != null) {
                for (Map.Entry<String, String> entry : params.headers.entrySet()) {
                    request.addRequestHeader(entry.getKey(), entry.getValue());
                }
            }
            // The returned id is not stored. The receiver identifies each download only by the id
            // in the broadcast extra.
            downloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFinished(tag);
            }
        }
    }

    private void registerReceiver() {
        // receiverRegistered prevents the same instance from registering twice.
        if (receiver != null && context != null && !receiverRegistered) {
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(receiver, filter);
        }
        receiverRegistered = true;
    }

    private void unregisterReceiver(DownLoadBroadReceiver receiver) {
        if (receiver != null && context != null && receiverRegistered) {
            context.unregisterReceiver(receiver);
        }
        receiverRegistered = false;
    }

    private class DownLoadBroadReceiver extends BroadcastReceiver {
        public DownLoadBroadReceiver(DownloadListener listener) {
            DownloadManagerHelper.this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                //通过downloadId查询下载的信息
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                if (c.moveToFirst()) {
                    // Statuses other than successful or failed, such as pending or paused, produce
                    // no callback.
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                                if (uri != null) {
                                    uri = Uri.parse(uri).getPath();
                                } else {
                                    uri = "";
                                }

                            } else {
                                uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                            }

                            // A null or empty path falls back to the path-less onFinished, the
                            // same call that failures use.
                            if (uri != null && uri.length() > 0) {
                                listener.onFinished(uri, tag);
                            } else {
                                listener.onFinished(tag);
                            }
                            break;
                        case DownloadManager.STATUS_FAILED:
                            listener.onFinished(tag);
                            // Failed downloads are also removed from DownloadManager. Successful
                            // ones are left in place.
                            downloadManager.remove(downloadId);
                            break;
                    }
                }
                c.close();
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                // The clicked downloads are removed before the listener hears about the click.
                downloadManager.remove(ids);
                listener.onNotificationClicked(tag);
                unregisterReceiver(new DownLoadBroadReceiver(params.listener));
            }
        }
    }

    public interface DownloadListener {
        void onFinished(String path, Object tag);

        void onFinished(Object tag);

        void onNotificationClicked(Object tag);
    }

    /**
     * Settings applied to every request at enqueue time. Defaults are: roaming allowed, visibility
     * 0 (VISIBILITY_VISIBLE), and shown in the Downloads UI.
     */
    private static class Param {

        private Context context;
        private String downloadDir;
        private boolean allowedOverRoaming = true;
        private int notificationVisibility = 0;
        private boolean visibleInDownloadsUi = true;
        private Map<String, String> headers;
        private String title;
        private String description;
        private DownloadListener listener;
    }

    /**
     * Each Builder owns one Param and hands it by reference to every helper it builds, so building
     * twice from one Builder shares the same settings.
     */
    public static class Builder {
        private Param params = new Param();

        public Builder setAllowedOverRoaming(boolean allowedRoaming) {
            params.allowedOverRoaming = allowedRoaming;
            return this;
        }

        public Builder setNotificationVisibility(@NotificationVisibility int notificationVisibility) {
            params.notificationVisibility = notificationVisibility;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            params.headers = headers;
            return this;
        }

        public Builder setVisibleInDownloadsUi(boolean visibleInDownloadsUi) {
            params.visibleInDownloadsUi = visibleInDownloadsUi;
            return this;
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            params.description = description;
            return this;
        }

        public Builder setDownloadDir(String downloadDir) {
            params.downloadDir = downloadDir;
            return this;
        }

        public Builder setContext(Context context) {
            // Stores the application context, so receiver registration is tied to the application
            // rather than to an activity.
            params.context = context.getApplicationContext();
            return this;
        }

        public Builder setListener(DownloadListener listener) {
            params.listener = listener;
            return this;
        }

        public DownloadManagerHelper build() {
            return new DownloadManagerHelper(this);
        }

        /**
         * Limits setNotificationVisibility to the four VISIBILITY_ constants of
         * DownloadManager.Request, as a source-level check only.
         */
        @IntDef({DownloadManager.Request.VISIBILITY_HIDDEN, DownloadManager.Request.VISIBILITY_VISIBLE, DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION})
        @Retention(RetentionPolicy.SOURCE)
        public @interface NotificationVisibility {
        }
    }
}
