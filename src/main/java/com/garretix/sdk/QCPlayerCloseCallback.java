package com.garretix.sdk;

import com.garretix.sdk.datadef.QCResult;

/**
 * Result of QCPlayer.close or QCPlayer.detach.
 */
public interface QCPlayerCloseCallback {
    void onCloseComplete(QCResult result);
}
