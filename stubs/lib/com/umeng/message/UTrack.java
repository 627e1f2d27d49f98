// Stand-in for the unserved Umeng push SDK: only the members this app calls.
package com.umeng.message;

/** Alias tracking. */
public class UTrack {
    /** Outcome of an alias call: success and a message. */
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
