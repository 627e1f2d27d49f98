package com.garretix.sdk;

/**
 * Reports send and receive bandwidth for a track.
 */
public interface QCNetStatusEvent {
    /**
     * 网络变化回调
     *
     * @param trackId trackId
     * @param send    发送带宽
     * @param recv    接受带宽
     */
    void onNetStatus(int trackId, int send, int recv);
}
