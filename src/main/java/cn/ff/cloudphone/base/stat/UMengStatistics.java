/*
 * Adapts the Umeng analytics SDK to IStatistics: init configures the SDK and keeps the context
 * that recordEvent later sends with each event, while resume and pause go straight to
 * MobclickAgent.
 */
package cn.ff.cloudphone.base.stat;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UMengStatistics implements IStatistics {
    private Context context;

    public void init(Context context, String appKey, String channel, String pushSecret) {
        this.context = context;
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, pushSecret);
    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void destroy(Context context) {
        MobclickAgent.onPause(context);
    }

    @Override
    public void recordEvent(String event) {
        // Uses the context saved by init, which is null until init has run.
        MobclickAgent.onEvent(context, event);
    }
}
