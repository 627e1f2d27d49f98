/*
 * Gson-mapped request body whose four string fields serialize under the snake_case keys named in
 * their annotations.
 */
package com.garretix.sdk.network.requester;

import com.google.gson.annotations.SerializedName;

class CloseParam {

    @SerializedName("app_key")
    public String appKey;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("client_id")
    public String clientId;

    @SerializedName("session_id")
    public String sessionId;
}
