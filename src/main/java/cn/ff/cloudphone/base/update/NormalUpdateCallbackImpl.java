package cn.ff.cloudphone.base.update;

import com.blankj.utilcode.util.GsonUtils;
import com.elvishew.xlog.XLog;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.interf.UpdateCallback;

/**
 * Update check with the library's dialog: the server's answer is read into an UpdateAppBean, and
 * a newer version shows the update dialog, where the user chooses. SilenceUpdateCallbackImpl
 * replaces the dialog with a quiet download.
 */
public class NormalUpdateCallbackImpl implements UpdateCallback {

    @Override
    public UpdateAppBean parseJson(String json) {
        return GsonUtils.fromJson(json, UpdateAppBean.class);
    }

    @Override
    public void update(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        // Shows the update dialog, as SilenceUpdateCallbackImpl.onDownloaded does.
        updateAppManager.showDialogFragment();
    }

    @Override
    public void noNewApp(String error) {
        XLog.d("update. no new app: %s", error);
    }
}
