package com.garretix.sdk.network.requester;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.garretix.sdk.common.Asserter;
import com.garretix.sdk.common.DeviceInfoUtils;
import com.garretix.sdk.datadef.QCResult;
import com.garretix.sdk.network.base.QCRequester;
import com.garretix.sdk.network.base.QCRequesterCallback;

public class RegisterRequester {

    public static QCResult register(String url, String appKey, String appName, String sdkVersion, QCRequesterCallback<RegisterResp> callback) {

        QCResult akResult = Asserter.checkNotEmpty("app key", appKey);
        if (!akResult.isSucceed()) {
            return akResult;
        }

        QCResult nameResult = Asserter.checkNotEmpty("app name", appName);
        if (!nameResult.isSucceed()) {
            return nameResult;
        }

        // An empty or null sdkVersion falls back to the literal 3.0.1.
        String realSdkVersion = StringUtils.isEmpty(sdkVersion) ? "3.0.1" : sdkVersion;

        RegisterParam request = new RegisterParam();
        request.appName = appName;
        request.appKey = appKey;
        request.sdkVersion = realSdkVersion;
        request.clientInfo = buildClientInfo();

        QCRequester.getInstance().requestWithLoginKey(url, request, RegisterResp.class, callback);

        return QCResult.OK;
    }

    private static RegisterParam.ClientInfo buildClientInfo() {
        Context context = Utils.getApp().getApplicationContext();
        RegisterParam.ClientInfo clientInfo = new RegisterParam.ClientInfo();
        clientInfo.imei = DeviceInfoUtils.getImei(context);
        clientInfo.androidId = DeviceInfoUtils.getAndroidId(context);
        clientInfo.mac = DeviceInfoUtils.getMacAddress(context);

        clientInfo.romVersion = DeviceInfoUtils.getAndroidVersion();
        clientInfo.buildRelease = DeviceInfoUtils.getAndroidVersion();
        clientInfo.model = DeviceInfoUtils.getModel();
        // Manufacturer and model joined by a space, while the model key above holds the model
        // alone.
        clientInfo.device = DeviceInfoUtils.getManufacturer() + " " + DeviceInfoUtils.getModel();
        clientInfo.language = DeviceInfoUtils.getLanguage();
        // If reading the version code throws, the fixed string 1.0 is sent instead, so
        // registration still goes ahead.
        try {
            clientInfo.clientVersion = String.valueOf(AppUtils.getAppVersionCode());
        } catch (Exception e) {
            clientInfo.clientVersion = "1.0";
        }
        clientInfo.network = DeviceInfoUtils.getNetworkType(context);

        return clientInfo;
    }
}
