package com.garretix.sdk.network.requester;

import com.google.gson.annotations.SerializedName;

public class ClientInfo {

    @SerializedName("imei")
    public String imei;

    @SerializedName("android_id")
    public String androidId;

    @SerializedName("mac")
    public String mac;

    @SerializedName("imsi")
    public String imsi;

    @SerializedName("net")
    public String network;

    @SerializedName("platform")
    public String platform;

    @SerializedName("ver")
    public String appVersion;

    @SerializedName("app")
    public String appName;

    @SerializedName("model")
    public String model;

    @SerializedName("od")
    public String osInfo;

    /**
     * StartRequester overwrites this with the builder's resolution description before sending.
     * That replaces any screen size set earlier, even with null.
     */
    @SerializedName("resolution")
    public String resolution;

    @SerializedName("serial")
    public String serial;

    @SerializedName("android_ver")
    public String androidVersion;

    @SerializedName("sdk_ver")
    public String sdkVersion;
}
