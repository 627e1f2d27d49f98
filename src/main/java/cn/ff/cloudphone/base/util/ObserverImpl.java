/*
 * Base Rx observer that registers its Disposable with a BaseActivity under a string tag on
 * subscribe and unregisters it on completion, holding the activity only weakly so it can still be
 * collected. Errors are logged with the tag and stack trace, and network-type errors are handed to
 * the overridable onRequestError hook.
 */
package cn.ff.cloudphone.base.util;

import cn.ff.cloudphone.base.uibase.BaseActivity;

import com.elvishew.xlog.XLog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 方便管理 Rx订阅的Observer
 * 订阅{@link ObserverImpl#onSubscribe(Disposable)}就会加入到管理队列。
 * 正常终止的事件{@link ObserverImpl#onComplete()} 会取消订阅
 */
public abstract class ObserverImpl<T> implements Observer<T> {

    /**
     * activity弱引用，用于管理订阅
     */
    private WeakReference<BaseActivity> activityRef;

    /**
     * 设置当前对应的HashCode， 方便异常的时候定位问题
     */
    private String tag;

    /**
     * The tag is taken as given; a null activity turns off registration.
     */
    public ObserverImpl(BaseActivity activity, String tag) {
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
        this.tag = tag;
    }

    public ObserverImpl() {
        this((BaseActivity) null);

    }

    public ObserverImpl(BaseActivity activity) {
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
        tag = createTag();
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        // Skipped when no activity was given or it has already been collected.
        if(activityRef != null){
            BaseActivity activity = activityRef.get();
            if(activity != null){
                activity.addSubscription(tag, disposable);
            }
        }
    }

    @Override
    public abstract void onNext(T t);

    @Override
    public void onError(Throwable e) {
        XLog.e(tag + Util.getStackTraceString(e));

        // Retrofit HTTP status errors and these two connection errors, plus any other java.net
        // exception such as SocketTimeoutException, reach onRequestError; everything else is only
        // logged, and no path here calls removeSubscription.
        if (e instanceof HttpException || e instanceof UnknownHostException || e instanceof ConnectException) {
            onRequestError(e);
        } else {
            // TODO: 其他的错误要怎么处理？
            if (e.getClass().getName().contains("java.net")) {
                onRequestError(e);
            }
        }

    }


    /**
     * 网络异常的回调
     * @param e  常见的异常有： {@link HttpException }，{@link UnknownHostException}, {@link ConnectException}
     */
    public void onRequestError(Throwable e) {

    }



    /**
     * 会取消当前订阅
     */
    @Override
    public void onComplete() {
        if(activityRef != null){
            BaseActivity activity = activityRef.get();
            if(activity != null){
                activity.removeSubscription(tag);
            }
        }
    }

    private String createTag() {
        // Runtime class name with the hash code appended, so each instance usually gets its own
        // tag.
        return getClass().getName() + hashCode();
    }
}
