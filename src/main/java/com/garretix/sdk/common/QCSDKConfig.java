package com.garretix.sdk.common;

/**
 * Fixed settings of the sdk's server side.
 */
public class QCSDKConfig {
    /**
     * Registration address; ends in "?" because the checksum parameter is appended to it.
     */
    public static String getServerUrl() {
        return "https://api.vendor.example/portal/0/register?";
    }

    /**
     * Value of the "via" cookie sent with every request.
     */
    public static String getVia() {
        return "garretix";
    }
}
