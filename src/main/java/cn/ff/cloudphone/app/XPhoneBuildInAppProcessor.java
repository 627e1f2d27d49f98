/*
 * Supplies built-in entries listed among a device's cloud apps and handles taps on them.
 * loadBuiltInApps returns two entries, start device and open video, whose ids share the build_in_
 * prefix, or none in debug mode. isBuildInApp recognises them by that prefix, and
 * showInstallDialog looks up the device by id, then, by the call id, starts it, launches an app or
 * opens PlayActivity on it.
 */
package cn.ff.cloudphone.app;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.core.CoreConfig;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.BuildInAppProcessor;
import cn.ff.cloudphone.core.datadef.CloudApp;
import cn.ff.cloudphone.core.datadef.CloudAppMgr;
import cn.ff.cloudphone.core.datadef.CloudDevice;
import cn.ff.cloudphone.product.oem.play.PlayActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;

public class XPhoneBuildInAppProcessor implements BuildInAppProcessor {

    /**
     * Every id starts with this prefix so isBuildInApp can match by startsWith.
     */
    private static final String PREFIX = "build_in_";
    private static final String START_DEVICE_ID = PREFIX + "start_device";
    /**
     * Not among the entries loadBuiltInApps returns; handled only when a caller passes this id.
     */
    private static final String START_APP_ID = PREFIX + "start_app";
    private static final String OPEN_CLOUD_ID = PREFIX + "open_cloud";


    @Override
    public List<CloudApp> loadBuiltInApps(CloudAppMgr mgr) {
        ArrayList<CloudApp> apps = new ArrayList<>();

        // In debug mode the list stays empty, so no built-in entries appear.
        if (CoreConfig.isDebugMode()) {
            return apps;
        }

        apps.add(new CloudApp(mgr, R.drawable.start_device, "启动设备", START_DEVICE_ID, 0));
        apps.add(new CloudApp(mgr, R.drawable.open_cloud, "打开视频", OPEN_CLOUD_ID, 0));

        return apps;

    }

    @Override
    public void showInstallDialog(BaseActivity activity, String deviceId, String callId) {
        CloudDevice device = XPhoneManager.getInstance().getDeviceMgr().getDeviceById(deviceId);
        // An unknown device id shows a toast and stops before any call id is checked.
        if (device == null) {
            ToastUtils.showShort("打开失败, 未知设备");
            return;
        }

        // A call id matching none of the three ids does nothing; a null callId throws
        // NullPointerException here.
        if (callId.equals(START_DEVICE_ID)) {
            device.start().subscribe(new ObserverImpl(activity) {
                @Override
                public void onNext(Object o) {
                    handleResult((Result)o);
                }

                public void handleResult(Result res) {
                    if (res.isSuccess()) {
                        ToastUtils.showShort("启动成功");
                    } else {
                        ToastUtils.showShort("启动失败. " + res.toString());
                    }
                }
            });
        } else if (callId.equals(START_APP_ID)) {
            launchApp(activity, device, "com.tencent.mm", 1380);
        } else if (callId.equals(OPEN_CLOUD_ID)) {
            // Opens the stream page with the device's id and session id.
            PlayActivity.attachPlayActivity(activity, device.getDeviceId(), device.getSessionId());
        }

    }

    private void launchApp(BaseActivity activity, CloudDevice device, String packName, int appId) {
        XLog.i("desktop on click. start app. device:%s  pack:%s", device.getDeviceId(), packName);
        // The ObserverImpl is bound to the activity; both outcomes are logged with device and
        // package, and a toast shows the result.
        device.getAppMgr().startApp(packName, appId).subscribe(new ObserverImpl(activity) {
            @Override
            public void onNext(Object o) {
                handleResult((Result)o);
            }

            public void handleResult(Result res) {
                if (res.isSuccess()) {
                    XLog.i("start app succeed. device:%s  pack:%s", device.getDeviceId(), packName);
                    ToastUtils.showShort("启动成功");
                } else {
                    XLog.e("start app fail. device:%s  pack:%s  err:%s", device.getDeviceId(), packName, res.toString());
                    ToastUtils.showShort("启动失败");
                }
            }
        });
    }

    @Override
    public boolean isBuildInApp(String fileName) {
        // For example "build_in_start_device" gives true; a null fileName throws
        // NullPointerException.
        return fileName.startsWith(PREFIX);
    }
}
