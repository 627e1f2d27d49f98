// Stand-in for the unserved update_app library: only the members this app calls.
package com.vector.update_app;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The check's answer, parsed from JSON such as
 * {"update":true,"new_version":"1.2.0","apk_file_url":"http://.../app.apk","update_log":"...","only_wifi":false}.
 */
public class UpdateAppBean implements Serializable {
    @SerializedName("update")
    private boolean update;
    @SerializedName("new_version")
    private String newVersion;
    @SerializedName("apk_file_url")
    private String apkFileUrl;
    @SerializedName("update_log")
    private String updateLog;
    @SerializedName("only_wifi")
    private boolean onlyWifi;

    /** Where the APK is saved; set by the manager. */
    private transient String targetPath;
    private transient boolean dismissNotification;

    public boolean isUpdate() {
        return update;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    /** Download only over Wi-Fi. */
    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public boolean isDismissNotification() {
        return dismissNotification;
    }

    /** True: download without the progress notification. */
    public void setDismissNotification(boolean dismissNotification) {
        this.dismissNotification = dismissNotification;
    }
}
