package com.garretix.sdk.network.requester;

import com.google.gson.annotations.SerializedName;

class RegisterParam {

    @SerializedName("app_key")
    String appKey;

    @SerializedName("app")
    String appName;

    @SerializedName("sdk_ver")
    String sdkVersion;

    @SerializedName("client_info")
    ClientInfo clientInfo;

    static class ClientInfo {

        @SerializedName("imei")
        String imei;

        @SerializedName("android_id")
        String androidId;

        @SerializedName("mac")
        String mac;

        /**
         * RegisterRequester fills this and buildRelease with the same Android version value.
         */
        @SerializedName("ro_build_version_release")
        String romVersion;

        @SerializedName("crelease")
        String buildRelease;

        @SerializedName("model")
        String model;

        @SerializedName("device")
        String device;

        @SerializedName("language")
        String language;

        @SerializedName("client_version")
        String clientVersion;

        @SerializedName("network")
        String network;
    }

}
