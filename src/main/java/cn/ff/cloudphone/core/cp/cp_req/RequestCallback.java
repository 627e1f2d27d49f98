/*
 * Receives the request id returned by execute together with the parsed Result or an error Result.
 */
package cn.ff.cloudphone.core.cp.cp_req;

import cn.ff.cloudphone.base.Result;

public interface RequestCallback<T extends Result> {
    void onResult(int reqId, T result);
}
