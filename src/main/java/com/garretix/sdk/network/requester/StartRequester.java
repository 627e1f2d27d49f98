package com.garretix.sdk.network.requester;

import com.blankj.utilcode.util.StringUtils;
import com.garretix.sdk.QCPlayerBuilder;
import com.garretix.sdk.common.Asserter;
import com.garretix.sdk.datadef.QCResult;
import com.garretix.sdk.network.base.QCRequester;
import com.garretix.sdk.network.base.QCRequesterCallback;

public class StartRequester {

    public static QCResult start(QCPlayerBuilder builder, QCRequesterCallback<StartResp> callback) {

        QCResult pnResult = Asserter.checkNotEmpty("start pack name", builder.packName);
        if (!pnResult.isSucceed()) {
            return pnResult;
        }

        QCResult clientIdResult = Asserter.checkNotEmpty("start device id", builder.deviceId);
        if (!clientIdResult.isSucceed()) {
            return clientIdResult;
        }

        StartParam request = new StartParam();
        request.appKey = builder.getAppKey();
        request.deviceId = builder.getQcClientId();
        request.clientId = builder.deviceId;
        request.target = builder.packName;
        // builder.quality must be non-null, or toString throws here.
        request.quality = builder.quality.toString();

        String resolutionDesc = builder.getResolutionDesc();
        ClientInfo clientInfo = builder.clientInfo;
        if (clientInfo != null) {
            // This changes the builder's own ClientInfo, so the resolution stays set on it after
            // the call.
            clientInfo.resolution = resolutionDesc;
            request.clientInfo = clientInfo;
        }

        request.root = builder.isRoot;

        // Sends params only when needed. With ephemeral false and an empty resolution, params stay
        // null. A resolution alone sends params with ephemeral false and the default ttl and
        // background.
        if (builder.isEphemeral || !StringUtils.isEmpty(resolutionDesc)) {
            request.params = new StartParam.Param();
            request.params.ephemeral = builder.isEphemeral;
            request.params.resolution = resolutionDesc;
        }

        String url = builder.getStartUrl();
        // A non-empty netSecISP is appended verbatim to the start URL, followed by an ampersand.
        if (!StringUtils.isEmpty(builder.netSecISP)) {
            url = url + builder.netSecISP + "&";
        }
        QCRequester.getInstance().requestWithSecret(url, request, StartResp.class, callback);

        return QCResult.OK;
    }

}
