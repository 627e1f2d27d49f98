/*
 * Update callback that fetches the new package in the background before anything is shown. It
 * flags the manager's update data to dismiss the notification, then either reuses a file that is
 * already downloaded or downloads one through the manager. Only after that does it call
 * onDownloaded, which shows the update dialog by default. Download progress is ignored. update is
 * final, so subclasses customise behaviour only through onDownloaded.
 */
package cn.ff.cloudphone.base.update;

import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.interf.DownloadCallback;
import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;

public class SilenceUpdateCallbackImpl extends NormalUpdateCallbackImpl {

    @Override
    public final void update(final UpdateAppBean updateApp, final UpdateAppManager updateAppManager) {
        // Sets the dismiss-notification flag on the manager's update data before either branch
        // below runs.
        updateAppManager.fillUpdateAppData().setDismissNotification(true);
        // If AppUpdateUtils.isAppDownloaded accepts the bean, no download happens and the file from
        // AppUpdateUtils.getAppFile goes straight to onDownloaded.
        if (AppUpdateUtils.isAppDownloaded(updateApp)) {
            onDownloaded(updateApp, updateAppManager, AppUpdateUtils.getAppFile(updateApp));
            return;
        }
        // For a Wi-Fi-only update, nothing is downloaded unless AppUpdateUtils.isWifi passes. No retry
        // is scheduled here.
        if (updateApp.isOnlyWifi() && !AppUpdateUtils.isWifi(updateAppManager.getContext())) {
            return;
        }

        updateAppManager.download(new DownloadCallback() {
            @Override
            public void onStart() {
                // 静默更新不显示进度
            }

            @Override
            public void onProgress(float progress, long totalSize) {
                // 静默更新不显示进度
            }

            @Override
            public void setMax(long totalSize) {
                // 静默更新不显示进度
            }

            @Override
            public boolean onFinish(File file) {
                onDownloaded(updateApp, updateAppManager, file);
                return false;
            }

            @Override
            public boolean onInstallAppAndAppOnForeground(File file) {
                return false;
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Default hook once the file is ready. It ignores updateApp and file and just shows the
     * manager's dialog fragment; a subclass can override it to use them.
     */
    protected void onDownloaded(UpdateAppBean updateApp, UpdateAppManager updateAppManager, File file) {
        updateAppManager.showDialogFragment();
    }
}
