package com.garretix.sdk.common;

/**
 * Result of one HttpRequester call. code is the HTTP status, or -1 when no response came.
 */
public interface HttpRequesterCallback {
    void onFailure(int code, String msg);

    void onSuccess(String resp);
}
