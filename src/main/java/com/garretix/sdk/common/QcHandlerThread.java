/*
 * Runs posted Runnables one at a time, in order, on a single named looper thread, through a
 * Handler bound to that thread's looper.
 */
package com.garretix.sdk.common;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named looper thread that runs posted work in order.
 */
public class QcHandlerThread extends HandlerThread {
    private Handler handler;

    public QcHandlerThread(String name) {
        super(name);
    }

    public void startThread() {
        start();
        handler = new Handler(getLooper());
    }

    public void stopThread() {
        quit();
    }

    /**
     * Call only after startThread, since handler stays null until then.
     */
    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
