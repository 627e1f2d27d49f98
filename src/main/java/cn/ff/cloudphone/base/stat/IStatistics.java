package cn.ff.cloudphone.base.stat;

import android.content.Context;

/**
 * Statistics backend: resumed and destroyed with a Context.
 */
public interface IStatistics {
    void onResume(Context context);
    void recordEvent(String event);
    void destroy(Context context);
}
