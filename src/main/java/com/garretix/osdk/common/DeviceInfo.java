/*
 * Collects device and app identifiers from Android settings, build constants and helper utilities,
 * into either a DeviceInfo object or a login JSON payload. Most values pass through urlEncode
 * before they are stored. buildDeviceInfo stores networkName and resolution as the helpers return
 * them, and it leaves wifiSsid blank and never sets manufacturer.
 */
package com.garretix.osdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.blankj.utilcode.util.NetworkUtils;
import com.garretix.sdk.common.DeviceInfoUtils;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class DeviceInfo {

    public String imei = "";
    public String androidId = "";
    public String wifiSsid = "";
    public String macAddress = "";
    public String ip = "";
    public String appKey = "";
    public String appName = "";
    public String model = "";
    public String buildId = "";
    public String manufacturer = "";
    public String osRelease = "";
    public String networkName = "";
    public String resolution = "";

    /**
     * Because this field is static, every DeviceInfo shares the one value.
     */
    public static ScreenProportion defaultProportion = ScreenProportion.ScreenProportion_1_7_8;


    public enum ScreenProportion {
        ScreenProportion_1_7_8,
        ScreenProportion_1_6,
        ScreenProportion_1_6_4,
        ScreenProportion_1_6_7
    }

    /**
     * Returns a new object on each call. The screen size is written as width x height, so a width
     * of 1080 and a height of 2340 give 1080x2340.
     */
    public static DeviceInfo buildDeviceInfo(Context context, String appKey, String appName) {
        DeviceInfo info = new DeviceInfo();
        info.imei = DeviceInfoUtils.getImei(context);
        info.androidId = urlEncode(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        info.wifiSsid = "";
        info.macAddress = urlEncode(DeviceInfoUtils.getMacAddress(context));
        info.ip = urlEncode(NetworkUtils.getIPAddress(true));
        info.appKey = appKey;
        info.appName = appName;
        info.model = urlEncode(Build.MODEL);
        info.osRelease = urlEncode(Build.VERSION.RELEASE);
        info.networkName = DeviceInfoUtils.getNetworkType(context);
        info.buildId = urlEncode(Build.DISPLAY);
        info.resolution = DeviceInfoUtils.getScreenWidth(context) + "x" + DeviceInfoUtils.getScreenHeight(context);
        return info;
    }

    // URL-encodes each ':'-separated part, keeping the separators
    public static String urlEncode(String source) {
        String result;
        try {
            // Each part is encoded on its own so the colons between parts stay literal, for
            // example in a MAC address, while other characters are percent-encoded.
            if (source.contains(":")) {
                String[] split = source.split(":");
                int len = split.length;
                result = "";
                for (int i = 0; i < len; i++) {
                    result = result + URLEncoder.encode(split[i], "UTF-8") + ":";
                }
                result = result.substring(0, result.lastIndexOf(":"));
            } else {
                result = URLEncoder.encode(source, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "err_encode";
        }
        return result;
    }

    /**
     * The outer object carries the app key, the app name and the SDK version, and the device
     * details go into a nested client_info object. Any exception while filling it is logged, and
     * the object built so far is returned.
     */
    public static JSONObject buildLoginJson(String appKey,String app,Context ctx){
        JSONObject object = new JSONObject();
        try {
            object.put("app_key",appKey);
            object.put("app",app);
            object.put("sdk_ver", "3.0.1");

            JSONObject devObject = new JSONObject();
            devObject.put("imei",urlEncode(DeviceInfoUtils.getImei(ctx)));
            devObject.put("android_id",urlEncode(Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID)));
            devObject.put("mac",urlEncode(DeviceInfoUtils.getMacAddress(ctx)));
            devObject.put("ro_build_version_release",urlEncode(Build.VERSION.RELEASE));
            devObject.put("crelease",urlEncode(Build.VERSION.RELEASE));
            devObject.put("model",urlEncode(Build.MODEL));
            devObject.put("device", urlEncode(Build.MANUFACTURER + " " + Build.MODEL));
            devObject.put("language",urlEncode(Locale.getDefault().getLanguage()));
            // client_version is the package's versionCode as text; if the package lookup fails,
            // the fixed value 1.0 is used instead.
            try {
                PackageManager packageManager = ctx.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                String clientVersion = packageInfo.versionCode + "";
                devObject.put("client_version", urlEncode(clientVersion));
            }catch (Exception e){
                devObject.put("client_version", "1.0");
            }
            devObject.put("network", DeviceInfoUtils.getNetworkType(ctx));

            object.put("client_info",devObject);

        }catch (Exception e){
            Log.d("QC","getLoginDeviceInfo exception:"+e.toString());
        }
        return object;
    }

}
