/*
 * Callbacks from QCController: connection success or failure, client message text and session end.
 */
package com.garretix.sdk.player;

import com.garretix.sdk.datadef.QCCode;

public interface QCControllerEvent {
    void onControllerSuccess();

    void onControllerError(QCCode error, String msg);

    void onClientMsg(String content);

    void onAppCrash();
}
