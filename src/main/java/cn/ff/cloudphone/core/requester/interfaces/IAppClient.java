/*
 * Declares the Retrofit endpoints for managing apps on a cloud device, along with the Gson-mapped
 * request and response bodies they carry. Each method returns an RxJava Observable, so the HTTP
 * call runs when a caller subscribes. Requests name the device by device_id and the app by
 * pack_name. StartReq, PreUploadReq and InstallReq each write one integer into both app_ver and
 * ver_code. pre_upload answers with an exist flag and an App record, install answers with a
 * CloudApp, and list returns AppInfo entries.
 */
package cn.ff.cloudphone.core.requester.interfaces;

import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.core.datadef.CloudApp;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IAppClient
{
    /**
     * The body sets both version fields from the one appVer argument, and the reply is only the
     * base Result.
     */
    @POST("/0/pro/app/start") Observable<Result> start(@Body StartReq startReq);

    /**
     * The reply holds the exist flag and, in app, an App record. app stays null when the reply has
     * no app key, because Gson leaves absent fields at their defaults.
     */
    @POST("/0/pro/app/pre_upload") Observable<PreUploadResp> preUpload(@Body PreUploadReq deviceId);

    @POST("/0/pro/app/install") Observable<InstallResp> install(@Body InstallReq installReq);

    /**
     * device_id travels as a query parameter rather than in a body. Retrofit skips a query
     * parameter whose value is null, so a null deviceId sends none.
     */
    @GET("/0/pro/app/list") Observable<ListResp> list(@Query("device_id") String deviceId);

    /**
     * Names the app to remove only by device_id plus pack_name, with no version.
     */
    @POST("/0/pro/app/uninstall") Observable<Result> uninstall(@Body UnInstallReq installReq);

    /**
     * Served under the /1/ prefix, while the other app calls use /0/. The body carries URLs for
     * the APK and the icon instead of keys or a version.
     */
    @POST("/1/pro/app/custom_install") Observable<Result> customInstall(@Body CustomInstallReq req);


    class StartReq
    {
        @SerializedName("device_id") String deviceId;
        @SerializedName("pack_name") String packName;
        @SerializedName("app_ver") int appVer;
        @SerializedName("ver_code") public int verCode;

        /**
         * The appName argument fills pack_name, and appVer is copied into both appVer and verCode.
         * The two serialized versions therefore match unless verCode, the only public field, is
         * changed afterwards.
         */
        public StartReq(String deviceId, String appName, int appVer)
        {
            this.deviceId = deviceId;
            this.packName = appName;
            this.appVer = appVer;
            this.verCode = appVer;
        }
    }


    class UnInstallReq
    {
        @SerializedName("device_id") public String deviceId;
        @SerializedName("pack_name") public String packName;

        public UnInstallReq(String deviceId, String packName)
        {
            this.deviceId = deviceId;
            this.packName = packName;
        }
    }

    class CustomInstallReq
    {
        @SerializedName("device_id") String deviceId;
        @SerializedName("apk_url") String apkUrl;
        @SerializedName("icon_url") String iconUrl;
        @SerializedName("pack_name") String packName;
        @SerializedName("app_name") String appName;

        public CustomInstallReq(String deviceId,String apkUrl,String iconUrl,String packName,String appName)
        {
            this.deviceId = deviceId;
            this.apkUrl = apkUrl;
            this.iconUrl = iconUrl;
            this.packName = packName;
            this.appName = appName;
        }
    }

    class PreUploadReq
    {
        @SerializedName("device_id") String deviceId;
        @SerializedName("pack_name") String packName;
        @SerializedName("apk_md5") String apkMd5;
        @SerializedName("app_ver") int appVer;
        @SerializedName("ver_code") int verCode;

        /**
         * versionCode is written to both app_ver and ver_code. apkMd5 is sent as given; this class
         * computes nothing from it.
         */
        public PreUploadReq(String deviceId, String packName, String apkMd5,int versionCode)
        {
            this.deviceId = deviceId;
            this.packName = packName;
            this.apkMd5 = apkMd5;
            this.appVer = versionCode;
            this.verCode = versionCode;
        }
    }

    class PreUploadResp extends Result
    {
        @SerializedName("exist") public boolean exists;
        @SerializedName("app") public App app;
    }

    /**
     * The type of the pre_upload reply's app field. Its fields are package-private, so code
     * outside this package goes through the accessors.
     */
    class App
    {
        @SerializedName("apk_key") String apkKey;
        @SerializedName("icon_key") String iconKey;
        @SerializedName("app_name") String appName;
        @SerializedName("pack_name") String packName;
        @SerializedName("app_ver") int appVer;
        @SerializedName("ver_code") int verCode;
        @SerializedName("icon") String icon;
        @SerializedName("apk_md5") String apkMd5;
        @SerializedName("apk_url") String apkUrl;

        public String getApkKey()
        {
            return apkKey;
        }

        public void setApkKey(String apkKey)
        {
            this.apkKey = apkKey;
        }

        public String getIconKey()
        {
            return iconKey;
        }

        public void setIconKey(String iconKey)
        {
            this.iconKey = iconKey;
        }

        public String getAppName()
        {
            return appName;
        }

        public void setAppName(String appName)
        {
            this.appName = appName;
        }

        public String getPackName()
        {
            return packName;
        }

        public void setPackName(String packName)
        {
            this.packName = packName;
        }

        /**
         * Prefers ver_code and falls back to app_ver when ver_code is zero or negative. For
         * example, a reply with app_ver 12 and no ver_code key leaves verCode at 0, so this
         * returns 12.
         */
        public int getVerCode()
        {
            if (verCode > 0)
            {
                return verCode;
            }
            return appVer;
        }

        /**
         * Writes the same value into both fields, so a later getVerCode returns it. A zero or
         * negative value also comes back: it fails the ver_code test and is then read through the
         * appVer fallback, which holds the same number.
         */
        public void setAppVer(int appVer)
        {
            this.appVer = appVer;
            this.verCode = appVer;
        }

        public String getIcon()
        {
            return icon;
        }

        public void setIcon(String icon)
        {
            this.icon = icon;
        }

        public String getApkMd5()
        {
            return apkMd5;
        }

        public void setApkMd5(String apkMd5)
        {
            this.apkMd5 = apkMd5;
        }

        public String getApkUrl()
        {
            return apkUrl;
        }

        public void setApkUrl(String apkUrl)
        {
            this.apkUrl = apkUrl;
        }
    }


    class InstallResp extends Result
    {
        @SerializedName("app") public CloudApp app;
    }


    class InstallReq
    {
        @SerializedName("device_id") public String deviceId;
        @SerializedName("icon") public String icon;
        @SerializedName("app_name") public String appName; //自定义名称
        @SerializedName("pack_name") public String packName;
        @SerializedName("app_ver") public int appVer;
        @SerializedName("ver_code") public int verCode;

        /**
         * verCode fills both app_ver and ver_code, the same way StartReq and PreUploadReq send
         * versions.
         */
        public InstallReq(String deviceId, String icon, String appName, String packName, int verCode)
        {
            this.deviceId = deviceId;
            this.icon = icon;
            this.appName = appName;
            this.packName = packName;
            this.appVer = verCode;
            this.verCode = verCode;
        }
    }

    class ListResp extends Result
    {
        @SerializedName("app_list") public ArrayList<AppInfo> appList;
    }

    /**
     * One entry of the list reply. Unlike App, it exposes public fields and adds a status int, and
     * it keeps app_ver and ver_code as two separate values exactly as the server sends them.
     */
    class AppInfo
    {
        @SerializedName("icon") public String icon; // 图标
        @SerializedName("app_name") public String appName;  //名称
        @SerializedName("pack_name") public String packName;  //包名
        @SerializedName("app_ver") public int appVer;  //版本
        @SerializedName("ver_code") public int verCode;  //版本
        @SerializedName("status") public int status;  //运行状态

    }
}
