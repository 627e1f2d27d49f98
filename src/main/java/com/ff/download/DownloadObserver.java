/*
 * Turns the event stream of one download into DownLoadCallback calls. It keeps the last
 * DownloadInfo it saw, so errors and completion can act on that url and set its status. Whether an
 * error is a failure or a pause depends on whether DownloadManager still lists the url as
 * downloading.
 */
package com.ff.download;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 下载回调观察者
 */

public class DownloadObserver implements Observer<DownloadInfo> {

    private Disposable disposable;

    private DownLoadCallback callback;

    private DownloadInfo info;

    public DownloadObserver(DownLoadCallback callback) {
        this.callback = callback;
    }

    public Disposable getDisposable() {
        return disposable;
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        callback.onStart();
    }

    @Override
    public void onNext(DownloadInfo downloadInfo) {
        onDownloading(downloadInfo);
    }

    public void onDownloading(DownloadInfo downloadInfo) {
        info = downloadInfo;
        // Every progress event resets the status to STATUS_NONE; this class never sets
        // STATUS_DOWNLOADING.
        info.setDownloadStatus(DownloadInfo.STATUS_NONE);
        callback.onProgress(info.getProgress(), info.getTotal());
    }

    @Override
    public void onError(Throwable e) {
        if (info == null) {
            // Nothing was emitted yet, so there is no url to look up; the failure is reported.
            callback.onFailed(e.getMessage());
            return;
        }
        // A url still in callMap means the transfer itself failed, so the call is cancelled and a
        // failure is reported. A url that cancel already removed is reported as a pause.
        if (DownloadManager.getInstance().isDownloading(info.getUrl())) {
            DownloadManager.getInstance().cancel(info.getUrl());
            info.setDownloadStatus(DownloadInfo.STATUS_ERROR);
            callback.onFailed(e.getMessage());
        } else {
            info.setDownloadStatus(DownloadInfo.STATUS_PAUSED);
            callback.onPause();
        }
    }

    @Override
    public void onComplete() {
        // Completion without info, as when download() dropped a url that was already running,
        // reports nothing.
        if (info != null) {
            info.setDownloadStatus(DownloadInfo.STATUS_OVER);
            callback.onComplete(info.getDownloadFilePath());
        }
    }
}
