package com.garretix.sdk.network.requester;

import com.google.gson.annotations.SerializedName;

class StartParam {

    @SerializedName("app_key")
    public String appKey;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("client_id")
    public String clientId;

    @SerializedName("target")
    public String target;

    @SerializedName("quality")
    public String quality;

    @SerializedName("root")
    public boolean root;

    /**
     * Stays null unless StartRequester has ephemeral set or a resolution to send.
     */
    @SerializedName("params")
    Param params;

    public static class Param {

        /**
         * Defaults to 60 * 60 = 3600; StartRequester never changes it, nor background, which stays
         * true.
         */
        @SerializedName("max_ttl")
        public int maxTtl = 60 * 60;

        @SerializedName("background")
        public boolean background = true;

        @SerializedName("ephemeral")
        public boolean ephemeral;

        @SerializedName("resolution")
        public String resolution;
    }

    @SerializedName("client_info")
    ClientInfo clientInfo;
}
