/*
 * Device tier: Gson maps the JSON strings "0" and "1" to Normal and Vip, and Value() returns the
 * matching int.
 */
package cn.ff.cloudphone.core.datadef;

import com.google.gson.annotations.SerializedName;

/**
 * * 普通云机 0
 * * VIP云机 1
 */
public enum CloudDeviceType {
    @SerializedName("0")
    Normal(0),
    @SerializedName("1")
    Vip(1);

    private int value = 0;

    CloudDeviceType(int value) {
        this.value = value;
    }

    public int Value() {
        return value;
    }
}
