/*
 * Receives the outcome of a request. QCRequester calls it on the main thread and passes resp only
 * when result is OK, null otherwise.
 */
package com.garretix.sdk.network.base;

import com.garretix.sdk.datadef.QCResult;

public interface QCRequesterCallback<T> {
    void onResult(QCResult result, T resp);
}
