package com.garretix.sdk;

import android.view.MotionEvent;
import android.view.View;

import com.garretix.sdk.datadef.QCResult;

/**
 * Events of one QCPlayer.
 */
public interface QCPlayerEvent {
    /**
     * The stream view is made. Return true after placing the view yourself; false lets the player
     * add it over the whole activity.
     */
    boolean onStreamInit(String sessionId, View streamView);

    void onStreamReady();

    void onError(QCResult result);

    void onConnectError(QCResult result);

    void onReceiveClientMsg(String msg);

    void onAppCrash();

    void onVideoTouch(MotionEvent event);

    void onVideoSizeChanged(int width, int height);

    void onVideoQualityChanged(boolean succeed, int quality);

    void onVideoInterrupt(String msg);

    void onStreamTimeOut();
}
