/*
 * Carries the outcome of an operation: a QCCode, an optional message and, for server-reported
 * failures, the server's ErrorStatus. isSucceed() is true only when the code is QCCode.OK.
 */
package com.garretix.sdk.datadef;

import com.garretix.sdk.protobuf.Common;

public class QCResult {
    /**
     * Shared instances handed to many callers. The class has no setters, so their fields stay as
     * constructed.
     */
    public static final QCResult OK = new QCResult(QCCode.OK);
    public static final QCResult Error = new QCResult(QCCode.Error);
    public static final QCResult LocalNetwork = new QCResult(QCCode.LocalNetwork);
    public static final QCResult ResponeError = new QCResult(QCCode.ResponseError);
    public static final QCResult RequestFail = new QCResult(QCCode.RequestFail);

    public QCResult(QCCode errCode) {
        this.errCode = errCode;
    }

    public QCResult(QCCode errCode, String msg) {
        this.errCode = errCode;
        this.msg = msg;
    }

    /**
     * Maps a server code two ways: errCode through QCCode.valueOf, where unknown codes become
     * UnknownServerError, and serverError through the protobuf enum. msg joins the status name and
     * the code, so code 1002 gives SessionNotFound and a message ending in "-1002".
     */
    public static QCResult buildRequestError(int code) {
        QCResult result = new QCResult(QCCode.valueOf(code));
        result.serverError = Common.ErrorStatus.valueOf(code);
        result.msg = result.serverError.toString() + "-" + code;
        return result;
    }

    public QCCode getErrorCode() {
        return errCode;
    }

    public String getErrorCodeDesc() {
        return errCode.toString();
    }

    public String getMsg() {
        return msg;
    }

    public Common.ErrorStatus getServerError() {
        return serverError;
    }

    public boolean isSucceed() {
        return errCode == QCCode.OK;
    }

    @Override
    public String toString() {
        return String.format("err:%s  msg:%s  ", errCode, msg);
    }

    private QCCode errCode;
    private String msg;
    /**
     * Set only by buildRequestError; results built through the constructors leave it null.
     */
    private Common.ErrorStatus serverError;
}
