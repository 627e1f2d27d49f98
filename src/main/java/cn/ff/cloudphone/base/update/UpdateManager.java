/*
 * Runs the app's update check and reports how the user answers the update dialog. One shared
 * instance keeps a single HttpManagerImpl and a single UpdateAppManager.Builder. checkUpdate
 * reconfigures that builder on every call and starts the check. Its dialog listener keeps a count
 * of shown dialogs in SettingStorage and saves the request parameters as JSON. On confirm or
 * decline, the builder's parameters are posted to an experience URL or an ignored URL.
 * requestUpdate posts them later and restores them from storage when the builder holds none.
 * clearDialogState resets both stored values.
 */
package cn.ff.cloudphone.base.update;

import android.app.Activity;

import cn.ff.cloudphone.base.SettingStorage;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.ServerType;
import cn.ff.cloudphone.core.datadef.User;
import cn.ff.cloudphone.product.oem.net.OemRequester;

import com.blankj.utilcode.util.GsonUtils;
import com.ff.module_update.utils.UpdateAppManagerUtils;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.interf.HttpManager;
import com.vector.update_app.listener.IUpdateDialogFragmentListener;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class UpdateManager {
    private static final String TAG = "UpdateManager";

    /**
     * Created eagerly when the class loads. The constructor is private, so getInstance is the only
     * way in.
     */
    private static UpdateManager instance = new UpdateManager();
    private final HttpManager httpManager;
    private final UpdateAppManager.Builder builder;

    private UpdateManager() {
        this.httpManager = new HttpManagerImpl();
        this.builder = new UpdateAppManager.Builder();
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    /**
     * SettingStorage keys. The first holds the count of non-forced dialogs shown but not yet
     * answered; the second holds the JSON of the last request parameters.
     */
    private static String dialogShownTimeKey = "UPDATE_DIALOG_SHOWN_TIME";
    private static String requestParamKey = "REQUEST_PARAM";

    /**
     * Returns 0 when nothing has been stored.
     */
    public static int getDialogShownTime() {
        return SettingStorage.getInstance().getInt(dialogShownTimeKey, 0);
    }

    /**
     * 清除升级状态
     */
    public static void clearDialogState() {
        SettingStorage.getInstance().putInt(dialogShownTimeKey, 0);
        SettingStorage.getInstance().putString(requestParamKey, null);
    }

    /**
     * 检查升级
     * @param activity 上下文环境
     * @param isForced 是否由用户手动检查
     */
    public void checkUpdate(Activity activity, boolean isForced) {
        // The builder is shared, so each call overwrites the settings of the previous one. params
        // is rebuilt with is_check_by_user taken from isForced. The test upgrade URL is chosen
        // when XPhoneManager reports ServerType.Test.
        builder.setTargetPath(UpdateAppManagerUtils.getDefaultConfig())
                .setHttpManager(httpManager)
                .setParams(buildParams(isForced))
                .setActivity(activity)
                .c(isForced)
                .setUpdateUrl(OemRequester.getUpgradeUrl(XPhoneManager.getInstance().getServerType() == ServerType.Test))
                .showIgnoreVersion(true)
                .setUpdateCallback(new NormalUpdateCallbackImpl())
                .setUpdateDialogFragmentListener(new IUpdateDialogFragmentListener() {
                    @Override
                    public void onUpdateNotifyDialogShow(UpdateAppBean updateAppBean) {
                        // Only non-forced checks are counted and have their params saved. The
                        // saved JSON is what requestUpdate restores later.
                        if (!isForced) {
                            SettingStorage.getInstance().putInt(dialogShownTimeKey, getDialogShownTime() + 1);
                            SettingStorage.getInstance().putString(requestParamKey, GsonUtils.toJson(builder.getParams()));
                        }
                    }

                    @Override
                    public void onUpdateNotifyDialogConfirm(UpdateAppBean updateAppBean) {
                        if (!isForced) {
                            // Undoes the +1 from onUpdateNotifyDialogShow. For example, a stored
                            // count of 2 becomes 3 when the dialog shows and returns to 2 on
                            // confirm.
                            SettingStorage.getInstance().putInt(dialogShownTimeKey, getDialogShownTime() - 1);
                            // buildParams(false) is used only if the builder holds no params.
                            // Otherwise the builder's current params are posted, with
                            // is_check_by_user as checkUpdate set it.
                            postToExperienceUrl(buildParams(false), null);
                        }
                    }

                    @Override
                    public void onUpdateNotifyDialogDecline(UpdateAppBean updateAppBean, int which) {
                        if (!isForced) {
                            SettingStorage.getInstance().putInt(dialogShownTimeKey, getDialogShownTime() - 1);
                        }
                        // which 0 reports to the experience URL, but only for non-forced checks.
                        // which 1 reports to the ignored URL even for forced checks. Any other
                        // value posts nothing.
                        switch (which) {
                            case 0:
                                if (!isForced) {
                                    postToExperienceUrl(buildParams(false), null);
                                }
                                break;

                            case 1:
                                postToIgnoredUrl(buildParams(false), null);
                                break;
                        }
                    }

                    @Override
                    public void onUpdateNotifyDialogCancel(UpdateAppBean updateAppBean) {
                        if (!isForced) {
                            SettingStorage.getInstance().putInt(dialogShownTimeKey, getDialogShownTime() - 1);
                        }
                    }
                })
                .build()
                .checkNewApp();
    }

    @NotNull
    private Map<String, String> buildParams(boolean isCheckByUser) {
        Map<String, String> params = new HashMap<>();
        User user = XPhoneManager.getInstance().getUser();
        params.put("device_id", XPhoneManager.getInstance().getDeviceId());
        params.put("uid", user.getPhone());
        params.put("is_check_by_user", isCheckByUser ? "1" : "0");
        return params;
    }

    private void postToExperienceUrl(Map<String, String> params, HttpManager.HttpCallback callback) {
        // The builder's params take priority. The map passed in is only a fallback, and it is
        // stored into the builder when the builder has none.
        if (builder.getParams() == null) {
            builder.setParams(params);
        }
        httpManager.asyncPost(OemRequester.getExperienceUrl(false), builder.getParams(),null,callback);
    }

    private void postToIgnoredUrl(Map<String, String> params, HttpManager.HttpCallback callback) {
        // Uses the same fallback rule as postToExperienceUrl.
        if (builder.getParams() == null) {
            builder.setParams(params);
        }
        httpManager.asyncPost(OemRequester.getIgnoredUrl(false), builder.getParams(),null,callback);
    }

    /**
     * 使用已保存的请求参数发送上报请求
     * @param callback 请求回调
     */
    public void requestUpdate(HttpManager.HttpCallback callback) {
        // After a restart the builder may hold no parameters, so the JSON saved by the listener
        // fills it. If nothing was saved, builder.getParams() is posted as it is.
        if (builder.getParams() == null) {
            String value = SettingStorage.getInstance().getString(requestParamKey, null);

            if (value != null) {
                // Gson parses into a raw Map. Values that were saved from a Map of strings come
                // back as strings.
                builder.setParams(GsonUtils.fromJson(value, Map.class));
            }
        }
        // Reports to the experience URL the same way a confirm does, but with the caller's
        // callback instead of null.
        httpManager.asyncPost(OemRequester.getExperienceUrl(false), builder.getParams(),null,callback);
    }
}
