package cn.ff.cloudphone.base.util;

/**
 * Subscribes only to drive a stream whose values nobody reads. Errors are still logged by
 * ObserverImpl.
 */
public class EmptyObserver<T> extends ObserverImpl<T> {
    @Override
    public void onNext(T t) {
    }
}
