/*
 * Holds one log entry's tag, message and timestamp as strings, which Gson serializes under the
 * keys tag, msg and ts; set fills all three at once, while setTs replaces only the timestamp.
 */
package cn.ff.cloudphone.base.log;

import com.google.gson.annotations.SerializedName;

public class BasePrintLogReq {
    @SerializedName("tag")
    protected String tag;

    @SerializedName("msg")
    protected String msg;

    @SerializedName("ts")
    protected String ts;

    public void set(String tag, String msg, String ts){
        this.tag = tag;
        this.msg = msg;
        this.ts = ts;
    }

    public void setTs(String ts){
        this.ts = ts;
    }

    @Override
    public String toString() {
        return "BasePrintLogReq{" +
                "tag='" + tag + '\'' +
                ", msg='" + msg + '\'' +
                ", ts='" + ts + '\'' +
                '}';
    }
}
