/*
 * Holds one account record that Gson fills from JSON keys such as dispatcher_id and virtual_id;
 * toString prints all fields except dispatcherId on one line.
 */
package cn.ff.cloudphone;

import com.google.gson.annotations.SerializedName;

public class Account {
    @SerializedName("section")
    public int section;

    @SerializedName("studio")
    public String studio;

    @SerializedName("dispatcher_id")
    public String dispatcherId;

    @SerializedName("virtual_id")
    public String virtualId;

    @SerializedName("mobile")
    public String mobile;

    @Override
    public String toString() {
        return String.format("section:%d  studio:%s  virtual:%s  mobile:%s", section, studio, virtualId, mobile);
    }
}
