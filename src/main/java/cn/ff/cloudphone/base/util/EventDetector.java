/*
 * Detects bursts of events. record stores the current time and drops stamps older than
 * windowMillis, measured from the newest one. It fires once threshold stamps remain, then clears
 * the list so counting starts over. The callback is held weakly, so an otherwise unreferenced
 * callback can be collected and then stops being called. bind feeds a view's clicks into record
 * and replaces any click listener the view already had.
 */
package cn.ff.cloudphone.base.util;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * 事件检测器
 */
public class EventDetector {
    /**
     * 阈值，发生多少次数后触发，单位：次
     */
    private int threshold;

    /**
     * 触发时长，在多长时间内触发，单位：毫秒
     */
    private int windowMillis;

    private WeakReference<EventDetectorCallback> callbackRef;

    private LinkedList<Long> timestamps;

    /**
     * Leaves threshold and window at 0 until configure is called.
     */
    public EventDetector() {

    }

    public EventDetector(int threshold, int windowMillis) {
        configure(threshold, windowMillis);
    }

    public EventDetector(int threshold, int windowMillis, EventDetectorCallback callback) {
        configure(threshold, windowMillis).setCallback(callback);
    }

    public EventDetector configure(int threshold, int windowMillis) {
        this.threshold = threshold;
        this.windowMillis = windowMillis;
        return this;
    }

    public EventDetector setCallback(EventDetectorCallback callback) {
        if (callback != null) {
            callbackRef = new WeakReference<>(callback);
        }
        return this;
    }

    /**
     * 记录事件
     * @return 是否触发
     */
    public boolean record() {
        long timestamp = System.currentTimeMillis();
        if (timestamps == null) {
            timestamps = new LinkedList<>();
        }
        timestamps.add(timestamp);

        // Example with threshold 3, window 1000 ms and taps at 0, 400 and 1300. At 1300 the first
        // stamp is 1300 ms old and is dropped, leaving two, so nothing fires. A stamp exactly
        // windowMillis old is kept.
        while (!timestamps.isEmpty() && (timestamp - timestamps.get(0)) > windowMillis) {
            timestamps.removeFirst();
        }

        // With a threshold of 0 or 1, every call to record fires.
        if (timestamps.size() >= threshold) {
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onTriggered();
            }
            timestamps.clear();
            return true;
        }

        return false;
    }

    /**
     * 绑定到事件
     *
     * @param view 要给哪个控件添加点击事件
     */
    public void bind(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                record();
            }
        });
    }

    /**
     * Returns how many more records are needed: the full threshold before any record, otherwise
     * threshold minus the stamps held. Stale stamps are pruned only by record, so this can come
     * out lower than the true figure.
     */
    public int remaining() {
        if (timestamps == null) {
            return threshold;
        }
        return threshold - timestamps.size();
    }
}
