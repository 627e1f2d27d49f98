/*
 * Gson-mapped network test endpoint whose fields bind to the JSON keys "ip", "port", "section" and
 * "isp".
 */
package com.garretix.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * 网络检测测试项
 */
public class QCNetTestItem {

    @SerializedName(value = "ip")
    public String netIp;

    @SerializedName(value = "port")
    public int netPort;

    @SerializedName(value = "section")
    public String netSection;

    @SerializedName(value = "isp")
    public String netISP;

    /**
     * netISP stays null here.
     */
    public QCNetTestItem(String ip, int port, String section) {
        netIp = ip;
        netPort = port;
        netSection = section;
    }

    public QCNetTestItem() {
    }

    /**
     * 返回 section和isp参数
     */
    public String getSecIsp() {
        // For example, section "a" with a null ISP gives "section=a&ISP=null"; values are not
        // URL-encoded.
        return "section=" + netSection + "&" + "ISP=" + netISP;
    }
}
