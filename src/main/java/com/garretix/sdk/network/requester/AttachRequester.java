package com.garretix.sdk.network.requester;

import com.garretix.sdk.QCPlayerBuilder;
import com.garretix.sdk.common.Asserter;
import com.garretix.sdk.datadef.QCResult;
import com.garretix.sdk.network.base.QCRequester;
import com.garretix.sdk.network.base.QCRequesterCallback;

public class AttachRequester {

    public static void attach(QCPlayerBuilder builder, QCRequesterCallback<AttachResp> callback) {

        QCResult sidResult = Asserter.checkNotEmpty("attach session id", builder.sessionId);
        if (!sidResult.isSucceed()) {
            callback.onResult(sidResult, null);
            return;
        }

        QCResult clientIdResult = Asserter.checkNotEmpty("attach device id", builder.deviceId);
        if (!clientIdResult.isSucceed()) {
            callback.onResult(clientIdResult, null);
            return;
        }

        AttachParam request = new AttachParam();
        request.appKey = builder.getAppKey();
        request.deviceId = builder.getQcClientId();
        // The device_id key carries getQcClientId(), while client_id carries builder.deviceId, the
        // value checked above.
        request.clientId = builder.deviceId;
        request.sessionId = builder.sessionId;

        String url = builder.getAttachUrl();

        QCRequester.getInstance().requestWithSecret(url, request, AttachResp.class, callback);
    }
}
