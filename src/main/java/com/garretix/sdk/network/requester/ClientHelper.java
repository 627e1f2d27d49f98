package com.garretix.sdk.network.requester;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.garretix.sdk.common.DeviceInfoUtils;

public class ClientHelper {

    public static ClientInfo buildClientInfo() {
        ClientInfo info = new ClientInfo();

        info.imei = DeviceInfoUtils.getImei(Utils.getApp());
        info.androidId = DeviceInfoUtils.getAndroidId(Utils.getApp());
        info.mac = DeviceInfoUtils.getMacAddress(Utils.getApp());
        info.imsi = DeviceInfoUtils.getImei(Utils.getApp());
        info.network = DeviceInfoUtils.getNetworkType(Utils.getApp());

        info.platform = DeviceInfoUtils.getPlatform();
        info.appName = AppUtils.getAppName();
        // Sends the numeric version code as text, not the version name.
        info.appVersion = String.valueOf(AppUtils.getAppVersionCode());
        info.model = DeviceInfoUtils.getModel();
        info.osInfo = DeviceInfoUtils.getOsInfo();
        info.serial = DeviceInfoUtils.getSerial();
        info.androidVersion = DeviceInfoUtils.getAndroidVersion();
        info.sdkVersion = DeviceInfoUtils.getSdkVersion();
        // Joins width and height with an asterisk, for example 1080*2340.
        info.resolution = ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight();
        return info;
    }

}
