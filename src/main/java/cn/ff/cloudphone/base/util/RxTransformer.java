package cn.ff.cloudphone.base.util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxTransformer {
    /**
     * 切换订阅线程，并在主线程接收结果
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        // The upstream subscription runs on Schedulers.io(). Results are delivered on the Android
        // main thread, so onNext may touch views.
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

}
