/*
 * Static lookups of device and system facts. The calls that use a system service or a permission
 * (IMEI, MAC address, network type) are wrapped so that a failure yields "" or "none" instead of
 * an exception. The Build and locale lookups return the platform values as they are. No state is
 * kept, so each result reflects the device at the moment of the call.
 */
package com.garretix.sdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Facts about this device for the registration and start requests. Values the app may not read
 * (no permission) come back as "".
 */
public class DeviceInfoUtils {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw SecurityException without phone-state permission, and the
            // manager may be null on a device without telephony; the catch turns both into "".
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A missing manager, a missing permission or a null connection info all land in the
            // catch and give "".
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "wifi", "mobile", another connection type name in lower case, or "none".
     */
    @SuppressLint("MissingPermission")
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network and one that is not yet connected both report "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Lowercased with Locale.US so the result does not depend on the device language; for
            // example, "WIFI" becomes "wifi".
            return info.getTypeName().toLowerCase(Locale.US);
        } catch (Exception e) {
            return "none";
        }
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsInfo() {
        return Build.DISPLAY;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial() {
        return Build.SERIAL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Pixel sizes from the current display metrics, which follow the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
