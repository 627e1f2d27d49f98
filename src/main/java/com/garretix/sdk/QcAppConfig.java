package com.garretix.sdk;

import android.text.TextUtils;

/**
 * What registration gave one app: its key, the session urls and the client id the server issued.
 */
class QcAppConfig {
    String appKey;
    String startUrl;
    String closeUrl;
    String attachUrl;
    String detachUrl;
    String qcClientId;

    /**
     * True once a registration has succeeded, which is when the app key is set.
     */
    boolean isInited() {
        return !TextUtils.isEmpty(appKey);
    }

    void reset() {
        appKey = null;
        startUrl = null;
        closeUrl = null;
        attachUrl = null;
        detachUrl = null;
        qcClientId = null;
    }
}
