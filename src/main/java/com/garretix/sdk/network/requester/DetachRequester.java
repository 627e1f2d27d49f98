package com.garretix.sdk.network.requester;

import com.garretix.sdk.QCPlayerBuilder;
import com.garretix.sdk.common.Asserter;
import com.garretix.sdk.common.BaseResp;
import com.garretix.sdk.datadef.QCResult;
import com.garretix.sdk.network.base.QCRequester;
import com.garretix.sdk.network.base.QCRequesterCallback;

public class DetachRequester {

    public static void detach(QCPlayerBuilder builder, int maxTtl, QCRequesterCallback<BaseResp> callback) {

        QCResult sidResult = Asserter.checkNotEmpty("detach session id", builder.sessionId);
        if (!sidResult.isSucceed()) {
            callback.onResult(sidResult, null);
            return;
        }

        QCResult clientIdResult = Asserter.checkNotEmpty("detach device id", builder.deviceId);
        if (!clientIdResult.isSucceed()) {
            callback.onResult(clientIdResult, null);
            return;
        }

        DetachParam request = new DetachParam();
        request.appKey = builder.getAppKey();
        request.deviceId = builder.getQcClientId();
        request.clientId = builder.deviceId;
        request.sessionId = builder.sessionId;
        // maxTtl is not range-checked, so zero or negative values reach the server as given.
        request.maxTtl = maxTtl;

        String url = builder.getDetachUrl();

        QCRequester.getInstance().requestWithSecret(url, request, BaseResp.class, callback);
    }

}
