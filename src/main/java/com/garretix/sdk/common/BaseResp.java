package com.garretix.sdk.common;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of every server response: "rtn" is 0 on success, else an error code.
 */
public class BaseResp {
    @SerializedName("rtn")
    public int rtn;

    @SerializedName("err_msg")
    public String errMsg;

    public boolean isSuccess() {
        return rtn == 0;
    }

    public int getCode() {
        return rtn;
    }
}
