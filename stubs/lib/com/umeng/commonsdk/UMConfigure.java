// Stand-in for the unserved Umeng common SDK: only the members this app calls, in process, no network.
package com.umeng.commonsdk;

import android.content.Context;

/** Keeps the app key and channel the app starts the SDK with. */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String channel;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getChannel() {
        return channel;
    }
}
