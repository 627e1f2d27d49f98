/*
 * Keeps one process-wide map from token to QINetInfo; getInstance creates it the first time it is
 * called.
 */
package com.garretix.osdk.common;

import com.garretix.osdk.angoo.QINetInfo;

import java.util.HashMap;

public class NetInfoList {
    private static NetInfoList instance;

    private HashMap<String, QINetInfo> netInfos;
    private boolean initialized;

    private NetInfoList() {
        reset();
    }

    public static NetInfoList getInstance() {
        if (instance == null) {
            instance = new NetInfoList();
        }

        return instance;
    }

    private boolean reset() {
        if (netInfos != null) {
            netInfos.clear();
        } else {
            this.netInfos = new HashMap<String, QINetInfo>();
        }

        initialized = true;
        return initialized;
    }

    public void putNetInfo(QINetInfo netInfo) {
        // An entry with an existing token replaces the earlier one. getNetInfo returns null for a
        // token that was never stored.
        netInfos.put(netInfo.token, netInfo);
    }

    public QINetInfo getNetInfo(String token) {
        return netInfos.get(token);
    }
}
