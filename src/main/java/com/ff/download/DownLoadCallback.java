/*
 * Defines download events a caller receives: start, progress, completion, pause, failure.
 */
package com.ff.download;

/**
 * 下载回调接口
 */

public interface DownLoadCallback {

    void onStart();

    void onProgress(float currentLength, long duration);

    void onComplete(String path);

    void onPause();

    void onFailed(String error);
}
