/*
 * Downloads files over OkHttp into one directory and reports to a DownLoadCallback through an
 * RxJava chain. First a filter drops urls that already have a registered call. createDownloadInfo
 * then fetches the length, resolveTarget picks the file and resume offset, and DownloadSubscribe
 * streams the body while emitting one shared DownloadInfo to DownloadObserver. callMap holds the
 * live Call per url and is what isDownloading, cancel and the observer's error handling consult.
 * The directory, breakpoint flag and custom name are settings of the single instance, read when
 * each download runs.
 */
package com.ff.download;

import android.os.Environment;
import android.text.TextUtils;

import com.blankj.utilcode.util.CloseUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载管理
 * <p>
 * 1、可以下载多个文件且运行创建多个观察者，监察下载需要用callMap记录缓存
 * 2、可以关闭单个文件下载
 * 3、可以重置单个文件下载：即取消下载并重置进度
 */

public class DownloadManager {

    private static final String TAG = "DownloadManager";

    private static final AtomicReference<DownloadManager> INSTANCE = new AtomicReference<>();
    //下载文件目录
    private String downloadDir;
    //使用断点续传
    private boolean breakpointEnabled;
    //自定义文件名
    private String customFileName;
    private OkHttpClient httpClient;
    /**
     * Keys are url strings held weakly, so an entry lasts only while its key string is referenced
     * elsewhere, and resetDownloadByUrl may then find nothing.
     */
    private WeakHashMap<String, DownloadInfo> infoCache = new WeakHashMap<>();
    /**
     * Holds a url from the moment its request is sent until the body is fully read or cancel
     * removes it.
     */
    private HashMap<String, Call> callMap = new HashMap<>();

    private DownloadManager() {
        httpClient = new OkHttpClient.Builder().build();
    }

    /**
     * If two threads race, compareAndSet keeps the first instance; the losing thread loops, reads
     * it and returns it.
     */
    public static DownloadManager getInstance() {
        for (; ; ) {
            DownloadManager instance = INSTANCE.get();
            if (instance != null) {
                return instance;
            }
            instance = new DownloadManager();
            if (INSTANCE.compareAndSet(null, instance)) {
                return instance;
            }
        }
    }

    /**
     * url是否正在下载
     */
    public boolean isDownloading(String url) {
        // False while the length lookup and target resolution run, since the call is registered
        // only when the body request is sent.
        return callMap.containsKey(url);
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public DownloadManager setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
        return this;
    }

    public DownloadManager setBreakpointEnabled(boolean breakpointEnabled) {
        this.breakpointEnabled = breakpointEnabled;
        return this;
    }

    public String getCustomFileName() {
        return customFileName;
    }

    public DownloadManager setCustomFileName(String customFileName) {
        this.customFileName = customFileName;
        return this;
    }

    public void download(String url, final DownLoadCallback callback) {
        // An empty url or a null callback returns without any callback event.
        if (TextUtils.isEmpty(url) || null == callback) {
            return;
        }
        // subscribeOn puts the length request, file checks and body reading on an io thread, while
        // observeOn moves every callback to the main thread.
        Observable.just(url).filter(new Predicate<String>() {
            @Override
            public boolean test(String s) { //url是否下载中，没有的话才允许下载
                // When a url is dropped here the chain completes empty, so the callback gets
                // onStart and then nothing else.
                return !callMap.containsKey(s);
            }
        }).map(new Function<String, DownloadInfo>() {
            @Override
            public DownloadInfo apply(String s) throws Exception { //替换s成url信息
                return createDownloadInfo(s);
            }
        }).map(new Function<DownloadInfo, DownloadInfo>() { //下载信息转换，更新进度信息
            @Override
            public DownloadInfo apply(DownloadInfo downloadInfo) throws Exception {
                return resolveTarget(downloadInfo);
            }
        }).flatMap(new Function<DownloadInfo, ObservableSource<DownloadInfo>>() { //下载观察者
            @Override
            public ObservableSource<DownloadInfo> apply(DownloadInfo downloadInfo) throws Exception {
                return Observable.create(new DownloadSubscribe(downloadInfo));
            }
            // An error waits behind the progress already queued, so the observer knows the url
            // (and can cancel it) when the stream fails.
        }).observeOn(AndroidSchedulers.mainThread(), true).subscribeOn(Schedulers.io()).subscribe(new DownloadObserver(callback));
    }

    /**
     * 根据url取消下载 （同步）
     */
    public void cancel(String url) {
        // Cancelling the call ends the read loop in DownloadSubscribe at its next check.
        Call call = callMap.get(url);
        if (call != null) {
            call.cancel();
        }
        // The entry is removed even when no call was found. An absent entry makes
        // DownloadObserver.onError report a pause instead of a failure.
        callMap.remove(url);
    }

    /**
     * 重置下载（取消下载并重置进度）
     */
    public void resetDownload(DownloadInfo downloadInfo) {
        // Only the object is reset; the partial file stays on disk, and a later download
        // recomputes the offset from it in resolveTarget.
        cancel(downloadInfo.getUrl());
        downloadInfo.setProgress(0);
        downloadInfo.setDownloadStatus(DownloadInfo.STATUS_RESET);
    }

    /**
     * 重置下载（取消下载并重置进度）
     */
    public void resetDownloadByUrl(String url) {
        DownloadInfo cacheInfo = infoCache.get(url);
        if (cacheInfo != null) {
            resetDownload(cacheInfo);
        }
    }

    /**
     * Blocks the io thread on a full request just to read the length. It registers the info so
     * that a reset can find it while the download runs.
     */
    private DownloadInfo createDownloadInfo(String url) {
        DownloadInfo downloadInfo = new DownloadInfo(url);
        infoCache.put(url, downloadInfo);
        downloadInfo.setTotal(fetchContentLength(url)); //文件总长度
        downloadInfo.setFileName(TextUtils.isEmpty(customFileName) ? url.substring(url.lastIndexOf("/")) : customFileName);//文件名称
        return downloadInfo;
    }

    /**
     * url生成文件路径
     */
    private DownloadInfo resolveTarget(DownloadInfo downloadInfo) {
        long breakpoint = 0L;
        String fileName = downloadInfo.getFileName();
        long total = downloadInfo.getTotal();
        // The default is written back into the field because DownloadSubscribe builds the File
        // from downloadDir again and must use the same folder.
        downloadDir = TextUtils.isEmpty(downloadDir) ?
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
                : downloadDir;
        File cacheFolder = new File(downloadDir);
        if (!cacheFolder.exists()) {
            // Creates only the last folder level of the path.
            cacheFolder.mkdir();
        }
        File target = new File(downloadDir, fileName);
        // With breakpoints on, an existing file's length is the resume offset. A candidate holding
        // at least total bytes counts as finished, and numbered names are tried: app.apk, then
        // app(1).apk, app(2).apk. Each number is applied to the original name, never to a copy
        // name.
        if (breakpointEnabled) {
            if (target.exists()) {
                breakpoint = target.length();
            }
            int copyCount = 1;
            // With total SIZE_UNKNOWN (-1), any existing file counts as finished, so a download of
            // unknown size never resumes.
            while (target.exists() && breakpoint >= total) { //文件存在 && 已下载完整，换一个文件名
                int dot = fileName.lastIndexOf(".");
                String copyName;
                if (dot == -1) {
                    copyName = fileName + "(" + copyCount + ")";
                } else {
                    copyName = fileName.substring(0, dot) + "(" + copyCount + ")" + fileName.substring(dot);
                }
                target = new File(downloadDir, copyName);
                // A copy name that does not exist has length 0, so the loop stops there and the
                // download starts from offset 0.
                breakpoint = target.length();
                copyCount++;
            }
        } else if (target.exists()) {
            // Without breakpoints the old file is removed, and the download starts at offset 0.
            target.delete();
        }
        downloadInfo.setProgress(breakpoint);
        // DownloadSubscribe opens the file by this stored name.
        downloadInfo.setFileName(target.getName());
        return downloadInfo;
    }

    /**
     * 取得实际的文件总大小
     */
    private long fetchContentLength(String url) {
        // Sends a separate GET whose body is never read; only its length is used.
        Request request = new Request.Builder().url(url).build();
        long contentLength = DownloadInfo.SIZE_UNKNOWN;
        try {
            Response response = httpClient.newCall(request).execute();
            ResponseBody body = response.body();
            if (body == null || !response.isSuccessful()) {
                return DownloadInfo.SIZE_UNKNOWN;
            }
            contentLength = body.contentLength();
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both 0 and the -1 that OkHttp gives for an unknown length end as SIZE_UNKNOWN.
        return contentLength == 0L ? DownloadInfo.SIZE_UNKNOWN : contentLength;
    }

    /**
     * 下载内容观察者
     */
    private class DownloadSubscribe implements ObservableOnSubscribe<DownloadInfo> {

        private DownloadInfo info;

        public DownloadSubscribe(DownloadInfo info) {
            this.info = info;
        }

        /**
         * Emits the info once before connecting, so the observer knows the url even if the request
         * fails. Then it streams the body into the file and emits the same object after every
         * chunk.
         */
        @Override
        public void subscribe(ObservableEmitter<DownloadInfo> e) throws Exception {
            String url = info.getUrl();
            long progress = info.getProgress();
            long total = info.getTotal();
            e.onNext(info);
            // Requests from the saved offset to the total, e.g. progress 1000 and total 5000 send
            // bytes=1000-5000.
            Request request = new Request.Builder()
                    .addHeader("RANGE", "bytes=" + progress + "-" + total)
                    .url(url).build();
            Call call = httpClient.newCall(request);
            // Registered before execute so cancel can abort the request while it is in flight;
            // from here on, isDownloading is true.
            callMap.put(url, call);
            Response response = call.execute();

            File apkFile = new File(downloadDir, info.getFileName());
            ResponseBody body = response.body();
            if (body == null) {
                return;
            }
            if (!response.isSuccessful()) {
                // An error answer is no part of the file: the download fails and nothing is written.
                response.close();
                throw new IOException("HTTP " + response.code());
            }
            if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
                // The server ignored the range and sends the whole file, which replaces the part on disk.
                progress = 0;
            }
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                inputStream = body.byteStream();
                // Appends only when resuming after a 206 with a non-zero offset; otherwise the
                // file is truncated.
                fileOutputStream = new FileOutputStream(apkFile, progress > 0); //文件追加
                byte[] buffer = new byte[4086];
                int len;
                // The cancellation check before each read lets cancel stop the loop at the next
                // chunk even without a read error.
                while (!call.isCanceled() && (len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                    progress = progress + len;
                    info.setProgress(progress);
                    if (!e.isDisposed()) {
                        // A cancel noticed after a chunk is sent as an error; because cancel
                        // already cleared callMap, the observer reports it as a pause.
                        if (call.isCanceled()) {
                            e.onError(new Throwable());
                        } else {
                            e.onNext(info);
                        }
                    }
                }
                fileOutputStream.flush();
                // Removing the url here means that after a normal finish isDownloading is false
                // and a new download of it is accepted.
                callMap.remove(url);
                // Set before onComplete so the observer's completion path can return it.
                info.setDownloadFilePath(apkFile.getAbsolutePath());
            } finally {
                CloseUtils.closeIO(inputStream, fileOutputStream);
            }
            // Once the observer has disposed, no completion is delivered.
            if (!e.isDisposed()) {
                e.onComplete();
            }
        }
    }
}
