/*
 * Uploads one APK file or icon byte array at a time through UploadManager, after fetching an
 * upload token of type "apk" or "icon" from the market client. A single shared instance holds the
 * pending key, payload and the uploading and cancelled flags, and a second upload started while
 * one is in flight is refused with a toast. Progress, failure and success go to every registered
 * OnUploadCallback, success carrying the key. uploading is cleared on a token error, on an
 * unsuccessful token result, and when the upload completes either way.
 */
package cn.ff.cloudphone.product.oem.upload;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.core.requester.RequestManager;
import cn.ff.cloudphone.core.requester.interfaces.IMarketClient;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Uploader {
    public interface OnUploadCallback {
        void onProgress(double progress);
        void onFailure(String msg);
        void onSuccess(String key);
    }

    private static Uploader instance;
    private List<OnUploadCallback> callbacks = null;
    private boolean uploading = false;
    /**
     * Polled by the upload through UpCancellationSignal; reset to false by each new token request.
     */
    private boolean cancelled = false;
    /**
     * The key of the current upload; notifySuccess reports this field, not the key the completion
     * handler receives.
     */
    private String key = "";
    private File file = null;
    private byte[] bytes = null;

    private UploadManager uploadManager;
    /**
     * One options object serves every upload: its progress handler forwards the percent to
     * notifyProgress and its cancellation signal reads cancelled each time it is asked.
     */
    private UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
        @Override
        public void progress(String key, double percent) {
            notifyProgress(percent);
        }
    }, new UpCancellationSignal() {
        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    });

    private UpCompletionHandler completionHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject obj) {
            // Cleared before any callback runs, so a callback that starts another upload is not
            // refused.
            uploading = false;
            // Success is reported on the thread running this handler, while failure is posted to
            // the main looper.
            if(info.isOK()) {
                XLog.i("qiniu upload Success:%s", obj.toString());
                notifySuccess();
            } else {
                XLog.i("qiniu upload Fail:%s", info.error);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFailure("上传失败");
                    }
                });
            }
        }
    };

    /**
     * Creates the instance on first call and returns the same one afterwards, so flags and
     * callbacks are shared by every user.
     */
    public static Uploader getInstance() {
        if (instance == null) {
            instance = new Uploader();
        }
        return instance;
    }

    private Uploader() {
        Configuration config = new Configuration.Builder()
                .connectTimeout(10)           // 链接超时
                .dns(null)
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时
                .zone(FixedZone.zone0)        // 设置区域
                .build();
        uploadManager = new UploadManager(config);
    }

    private Observable<IMarketClient.QiniuTokenResule> requestQiniuToken(String type) {
        StatisticsManager.getInstance().onEvent("IMARKETCLIENT_QINIU_TOKEN");

        // Both flags change as soon as this is called, before the request is made, so the guard in
        // the upload methods blocks new calls from here on.
        uploading = true;
        cancelled = false;
        return RequestManager.getInstance().getMarketClient().getQiniuToken(type)
                .compose(RxTransformer.<IMarketClient.QiniuTokenResule>applySchedulers())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        StatisticsManager.getInstance().onEvent("IMARKETCLIENT_QINIU_TOKEN_ERROR_THROWABLE");
                        uploading = false;
                        notifyFailure("上传失败");
                    }
                })
                .flatMap(new Function<IMarketClient.QiniuTokenResule, ObservableSource<IMarketClient.QiniuTokenResule>>() {
            @Override
            public ObservableSource<IMarketClient.QiniuTokenResule> apply(IMarketClient.QiniuTokenResule result) throws Exception {
                // A result marked unsuccessful is still emitted; the put methods check isSuccess
                // again and skip the upload, so failure is reported only here.
                if (!result.isSuccess()) {
                    StatisticsManager.getInstance().onEvent("IMARKETCLIENT_QINIU_TOKEN_ERROR_BUSINESS");
                    uploading = false;
                    notifyFailure("上传失败");
                } else {
                    StatisticsManager.getInstance().onEvent("IMARKETCLIENT_QINIU_TOKEN_SUCCESS");
                }
                return Observable.just(result);
            }
        });
    }

    /**
     * @param key 上传至七牛云服务器上的文件名
     */
    public void uploadIcon(@NonNull byte[] bytes, String key) {
        // While a token request or upload is pending the caller gets only a toast, with no
        // callback.
        if (uploading) {
            ToastUtils.showShort("正在上传中，请稍后再试!");
            return;
        }

        // Stored in fields the observer reads later; the next upload call overwrites them.
        this.bytes = bytes;
        this.key = key;
        requestQiniuToken("icon").subscribe(new ObserverImpl<IMarketClient.QiniuTokenResule>(null) {
            @Override
            public void onNext(IMarketClient.QiniuTokenResule qiniuTokenResule) {
                putBytes(qiniuTokenResule);
            }

            public void putBytes(IMarketClient.QiniuTokenResule result) {
                if (result.isSuccess()) {
                    // completionHandler clears uploading and reports success or failure once the
                    // put ends.
                    uploadManager.put(Uploader.this.bytes, Uploader.this.key, result.token, completionHandler, options);
                }
            }
        });
    }

    /**
     * @param key 上传至七牛云服务器上的文件名
     */
    public void uploadApk(@NonNull File file, String key) {
        // Same guard as uploadIcon; the caller gets no callback when refused.
        if (uploading) {
            ToastUtils.showShort("正在上传中，请稍后再试!");
            return;
        }
        this.file = file;
        this.key = key;

        requestQiniuToken("apk").subscribe(new ObserverImpl<IMarketClient.QiniuTokenResule>(null) {
            @Override
            public void onNext(IMarketClient.QiniuTokenResule qiniuTokenResule) {
                putFile(qiniuTokenResule);
            }

            public void putFile(IMarketClient.QiniuTokenResule result) {
                if (result.isSuccess()) {
                    // Uploads the stored file under the stored key; progress and cancellation go
                    // through the shared options.
                    uploadManager.put(Uploader.this.file, Uploader.this.key, result.token, completionHandler, options);
                }
            }
        });
    }

    /**
     * Passes the percent from the progress handler through unchanged to each callback in
     * registration order.
     */
    private void notifyProgress(double progress) {
        if(callbacks == null) {
            return;
        }

        for(int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onProgress(progress);
        }
    }

    private void notifyFailure(String msg) {
        if(callbacks == null) {
            return;
        }

        for(int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onFailure(msg);
        }
    }

    private void notifySuccess() {
        if(callbacks == null) {
            return;
        }
        for(int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onSuccess(key);
        }
    }

    /**
     * No duplicate check: adding the same callback twice notifies it twice, and removeCallback
     * removes one occurrence per call.
     */
    public void addCallback(OnUploadCallback callback) {
        if(callbacks == null) {
            callbacks = new ArrayList<>();
        }

        callbacks.add(callback);
    }

    public void removeCallback(@NonNull OnUploadCallback callback) {
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    public void clearCallbacks() {
        if (callbacks != null) {
            callbacks.clear();
        }
    }

    /**
     * Only sets the flag the cancellation signal returns; uploading stays set until the completion
     * handler runs.
     */
    public void cancel() {
        cancelled = true;
    }

}
