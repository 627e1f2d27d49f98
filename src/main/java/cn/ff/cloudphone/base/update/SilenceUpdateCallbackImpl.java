package cn.ff.cloudphone.base.update;

import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.interf.DownloadCallback;
import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;

/**
 * Updates without dialogs or progress. Subclasses override onDownloaded to act on the finished
 * file.
 */
public class SilenceUpdateCallbackImpl extends NormalUpdateCallbackImpl {

    @Override
    public final void update(final UpdateAppBean updateApp, final UpdateAppManager updateAppManager) {
        updateAppManager.b().setDismissNotification(true);
        // If AppUpdateUtils.c accepts the bean, no download happens and the file from
        // AppUpdateUtils.a goes straight to onDownloaded.
        if (AppUpdateUtils.c(updateApp)) {
            onDownloaded(updateApp, updateAppManager, AppUpdateUtils.a(updateApp));
            return;
        }
        // For a Wi-Fi-only update, nothing is downloaded unless AppUpdateUtils.a passes. No retry
        // is scheduled here.
        if (updateApp.isOnlyWifi() && !AppUpdateUtils.a(updateAppManager.a())) {
            return;
        }

        updateAppManager.a(new DownloadCallback() {
            @Override
            public void a() {
                // 静默更新不显示进度
            }

            @Override
            public void a(float progress, long totalSize) {
                // 静默更新不显示进度
            }

            @Override
            public void a(long totalSize) {
                // 静默更新不显示进度
            }

            @Override
            public boolean a(File file) {
                onDownloaded(updateApp, updateAppManager, file);
                return false;
            }

            @Override
            public boolean b(File file) {
                return false;
            }

            @Override
            public void a(String msg) {

            }
        });
    }

    /**
     * Default reaction to a finished file. Overriding replaces the call on updateAppManager.
     */
    protected void onDownloaded(UpdateAppBean updateApp, UpdateAppManager updateAppManager, File file) {
        updateAppManager.c();
    }
}
