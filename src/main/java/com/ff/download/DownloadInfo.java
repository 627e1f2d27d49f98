/*
 * Holds one download's url, file name, final path, status code, total size and bytes done.
 * DownloadManager creates it and updates the progress while it streams. DownloadObserver sets the
 * status. The path getter works only once the status is STATUS_OVER and throws otherwise.
 */
package com.ff.download;

/**
 * 下载信息
 */

public class DownloadInfo {
    //未开始
    public static final int STATUS_NONE = 0;
    //暂停 下载
    public static final int STATUS_PAUSED = 1;
    //正在下载
    public static final int STATUS_DOWNLOADING = 2;
    //重置
    public static final int STATUS_RESET = 3;
    //下载完毕
    public static final int STATUS_OVER = 4;
    //下载出错
    public static final int STATUS_ERROR = -10;

    /**
     * Used as the total when the server gives no length; fetchContentLength also maps a reported 0
     * to it.
     */
    public static final long SIZE_UNKNOWN = -1;

    private String fileName;
    private String url;
    private String downloadFilePath;
    /**
     * Holds one of the STATUS_ constants; the one-argument constructor leaves it at 0, which is
     * STATUS_NONE.
     */
    private int downloadStatus;
    private long total;
    /**
     * Counts every byte already in the target file, including a resumed part, not only those of
     * the current transfer.
     */
    private long progress;

    public DownloadInfo(String url) {
        this.url = url;
    }

    public DownloadInfo(String url, int downloadStatus) {
        this.url = url;
        this.downloadStatus = downloadStatus;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadFilePath() {
        // DownloadObserver sets STATUS_OVER in onComplete before it reads the path, so on that
        // path the check passes.
        if (STATUS_OVER != downloadStatus) {
            throw new IllegalStateException("DOWNLOAD_OVER ?");
        }
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "url='" + url + '\'' +
                ", fileName='" + fileName + '\'' +
                ", downloadFilePath='" + downloadFilePath + '\'' +
                ", downloadStatus='" + downloadStatus + '\'' +
                ", total=" + total +
                ", progress=" + progress +
                '}';
    }
}
