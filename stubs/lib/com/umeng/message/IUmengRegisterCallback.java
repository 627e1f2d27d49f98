// Stand-in for the unserved Umeng push SDK: only the members this app calls.
package com.umeng.message;

/** Outcome of PushAgent.register: the device token, or an error code and message. */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
