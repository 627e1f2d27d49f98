/*
 * Gson bean describing one app update: name, package, old and new version and the APK's MD5
 * string, plus a localPath field.
 */
package cn.ff.cloudphone.core.datadef;

import com.google.gson.annotations.SerializedName;

public class AppUpdateBean {
    @SerializedName("app_name")
    private String appName;
    @SerializedName("pack_name")
    private String packName;
    /**
     * Versions are kept as strings, so any comparison of old_ver and new_ver is left to the
     * caller.
     */
    @SerializedName("old_ver")
    private String oldVer;
    @SerializedName("new_ver")
    private String newVer;
    @SerializedName("apk_md5")
    private String apkMd5;

    /**
     * Not tied to a response key by SerializedName; it is filled through setLocalPath.
     */
    private String localPath;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public String getOldVer() {
        return oldVer;
    }

    public void setOldVer(String oldVer) {
        this.oldVer = oldVer;
    }

    public String getNewVer() {
        return newVer;
    }

    public void setNewVer(String newVer) {
        this.newVer = newVer;
    }
}
