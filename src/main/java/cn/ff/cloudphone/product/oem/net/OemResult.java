/*
 * Base response with an int code and a msg string, filled by Gson. isSuccess treats code 0, the
 * code of SUCCESS, as success, and TOKEN_EXPIRED carries code 419.
 */
package cn.ff.cloudphone.product.oem.net;

import com.google.gson.annotations.SerializedName;

public class OemResult {

    public static final OemResult SUCCESS = new OemResult(0, "");
    public static final OemResult TOKEN_EXPIRED = new OemResult(419, "");

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String msg;

    public OemResult() {
    }

    public OemResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == SUCCESS.code;
    }
}
