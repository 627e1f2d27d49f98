package cn.ff.cloudphone.base.stat;

import android.content.Context;

/**
 * Statistics backend: initialised and destroyed with a Context.
 */
public interface IStatistics {
    void init(Context context);
    void recordEvent(String event);
    void destroy(Context context);
}
