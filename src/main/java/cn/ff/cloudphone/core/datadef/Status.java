/*
 * Three-state status whose JSON strings "-1", "0" and "1" Gson maps to constants. CloudDeviceMgr
 * sends Unknown in its GPS updates.
 */
package cn.ff.cloudphone.core.datadef;

import com.google.gson.annotations.SerializedName;

public enum Status {
    @SerializedName("-1")
    Unknown(-1),
    @SerializedName("0")
    OK(0),
    @SerializedName("1")
    Invalid(1);

    private int mValue = 0;

    Status(int value) {
        this.mValue = value;
    }

    public int value() {
        return mValue;
    }
}
