/*
 * Holds one app's registration state and the single player currently active for it. init sends the
 * app key and secret to the server. Its callback copies the returned URLs, client id and network
 * test items into the shared config, then reports to the caller. addPlayer stops any earlier
 * player before storing the new one, and removePlayer clears it only on a match. Builders come
 * from a default builder bound to this app, and new ones are made from it with newCopy.
 */
package com.garretix.sdk;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.garretix.sdk.common.QCSDKConfig;
import com.garretix.sdk.datadef.QCCode;
import com.garretix.sdk.datadef.QCResult;
import com.garretix.sdk.network.base.QCRequesterCallback;
import com.garretix.sdk.network.requester.RegisterRequester;
import com.garretix.sdk.network.requester.RegisterResp;

import java.util.List;

public class QCApp {

    /**
     * Only one player is tracked; addPlayer overwrites it and removePlayer sets it back to null.
     */
    private QCPlayer mCurrentPlayer = null;
    private QcAppConfig mAppConfig = new QcAppConfig();

    /**
     * Constructed with this app, and newPlayerBulder builds further builders from it through
     * newCopy.
     */
    private QCPlayerBuilder mDefaultBuilder = new QCPlayerBuilder(this);

    /**
     * Null until a successful init, then taken from the registration response.
     */
    private List<QCNetTestItem> mNetworkTestItems;

    void addPlayer(QCPlayer player) {
        // Stops the previous player first, so a second addPlayer ends the first player's playback.
        if (null != mCurrentPlayer) {
            mCurrentPlayer.stop();
        }
        mCurrentPlayer = player;
    }

    QcAppConfig getAppConfig() {
        return mAppConfig;
    }

    /**
     * 获取默认的播放器builder
     *
     * @return builder
     */
    public QCPlayerBuilder getDefaultPlayerBulder() {
        return mDefaultBuilder;
    }

    /**
     * 获取网络测试项
     *
     * @return 测试项
     */
    public List<QCNetTestItem> getNetworkTestItems() {
        return mNetworkTestItems;
    }

    /**
     * 判断是否已经初始化
     * @return boolean
     */
    public boolean hasInit() {
        // Reports the config's own flag, not whether mNetworkTestItems has been set.
        return mAppConfig.isInited();
    }
    /**
     * 初始化app
     *
     * @param appKey       app key
     * @param appSecret    app secret
     * @param initCallback 结果回调
     * @param debugMode 是否调试模式
     */
    public void init(final Context context, final String appKey, String appSecret, boolean debugMode, final QCInitCallback initCallback) {
        // Results come back only through this callback; the config fields and test items change
        // nowhere else in init.
        RegisterRequester.register(QCSDKConfig.getServerUrl(), appKey, appSecret, "",
            new QCRequesterCallback<RegisterResp>() {
                @Override
                public void onResult(QCResult result, RegisterResp resp) {
                    if (result.isSucceed()) {
                        XLog.i("register succeed. appKey:%s  qcClientId:%s ", appKey, resp.qcClientId);
                        mAppConfig.appKey = appKey;
                        mAppConfig.startUrl = resp.getStartUrl();
                        mAppConfig.closeUrl = resp.getCloseUrl();
                        mAppConfig.attachUrl = resp.getAttachUrl();
                        mAppConfig.detachUrl = resp.getDetachUrl();
                        mAppConfig.qcClientId = resp.qcClientId;
                        mNetworkTestItems = resp.netTestItems;

                        // The caller's callback is optional; a null one just skips reporting.
                        if (null != initCallback) {
                            initCallback.onInitComplete(QCCode.OK, "", resp.netTestItems);
                        }
                    } else {
                        XLog.e("register fail appKey:%s err:%s", appKey,
                            result.getErrorCodeDesc());
                        // On failure the config keeps its old values and the caller gets Error
                        // with null items.
                        if (null != initCallback) {
                            initCallback.onInitComplete(QCCode.Error, "", null);
                        }
                    }
                }
            });
    }

    /**
     * 创建一个新的播放器Builder
     *
     * @return 播放器builder
     */
    public QCPlayerBuilder newPlayerBulder() {
        return mDefaultBuilder.newCopy();
    }

    void removePlayer(QCPlayer player) {
        // Reference comparison, so removing an already replaced player leaves the newer current
        // one in place.
        if (mCurrentPlayer == player) {
            mCurrentPlayer = null;
        }
    }

    /**
     * 回复到默认状态
     */
    public void uninit() {
        // Resets only the config; mNetworkTestItems and mCurrentPlayer keep their values.
        mAppConfig.reset();
    }
}
