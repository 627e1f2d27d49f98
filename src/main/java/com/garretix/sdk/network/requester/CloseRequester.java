/*
 * Checks that the builder holds a session id and a device id, copies the builder's ids and app key
 * into a CloseParam, and posts it to the builder's close URL through the shared QCRequester's
 * requestWithSecret.
 */
package com.garretix.sdk.network.requester;

import com.garretix.sdk.QCPlayerBuilder;
import com.garretix.sdk.common.Asserter;
import com.garretix.sdk.common.BaseResp;
import com.garretix.sdk.datadef.QCResult;
import com.garretix.sdk.network.base.QCRequester;
import com.garretix.sdk.network.base.QCRequesterCallback;

public class CloseRequester {

    /**
     * Returns the first failed check unchanged and sends nothing. QCResult.OK only means the
     * request was handed off. The server's BaseResp reply arrives later through callback.
     */
    public static QCResult close(QCPlayerBuilder builder, QCRequesterCallback<BaseResp> callback) {

        QCResult sidResult = Asserter.checkNotEmpty("close session id", builder.sessionId);
        if (!sidResult.isSucceed()) {
            return sidResult;
        }

        QCResult clientIdResult = Asserter.checkNotEmpty("close device id", builder.deviceId);
        if (!clientIdResult.isSucceed()) {
            return clientIdResult;
        }

        CloseParam request = new CloseParam();
        request.appKey = builder.getAppKey();
        request.deviceId = builder.getQcClientId();
        request.clientId = builder.deviceId;
        request.sessionId = builder.sessionId;

        String url = builder.getCloseUrl();

        QCRequester.getInstance().requestWithSecret(url, request, BaseResp.class, callback);

        return QCResult.OK;
    }

}
