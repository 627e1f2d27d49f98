/*
 * Gson-parsed registration reply carrying the assigned client id and a list of network test items.
 * It also turns url_prefix into the start, attach, detach and close endpoint URLs.
 */
package com.garretix.sdk.network.requester;

import com.google.gson.annotations.SerializedName;
import com.garretix.sdk.QCNetTestItem;
import com.garretix.sdk.common.BaseResp;

import java.util.List;

public class RegisterResp extends BaseResp {

    @SerializedName("device_id")
    public String qcClientId;

    @SerializedName("url_prefix")
    public String urlPrefix;

    @SerializedName("test_network")
    public List<QCNetTestItem> netTestItems;

    /**
     * Each getter appends a fixed path ending in '?' so query text can follow. For example, prefix
     * "p" gives "p/0/app/start?".
     */
    public String getStartUrl() {
        return urlPrefix + "/0/app/start?";
    }

    public String getAttachUrl() {
        return urlPrefix + "/0/app/attach?";
    }

    public String getDetachUrl() {
        return urlPrefix + "/0/app/detach?";
    }

    public String getCloseUrl() {
        return urlPrefix + "/0/app/close?";
    }

}
