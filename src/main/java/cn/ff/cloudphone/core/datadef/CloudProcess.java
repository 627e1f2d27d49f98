/*
 * One app process on a cloud device, filled by Gson from icon, app_name, pack_name, app_ver and
 * session_id. close asks the server to close the process by its device id and session id. On
 * success, close removes the process from the CloudProcessMgr that owns it. setManager must be
 * called first, because close reads the device id through the manager.
 */
package cn.ff.cloudphone.core.datadef;

import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.core.requester.RequestManager;
import cn.ff.cloudphone.core.requester.interfaces.IProcessClient;

import com.elvishew.xlog.XLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class CloudProcess {
    @SerializedName("icon")
    private String icon;

    @SerializedName("app_name")
    private String appName;

    @SerializedName("pack_name")
    private String packName;

    @SerializedName("app_ver")
    private int appVersion;

    @SerializedName("session_id")
    private String sessionId;

    @Expose
    private CloudProcessMgr manager;

    public String getIcon() {
        return icon;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackName() {
        return packName;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getSessionId() {
        return sessionId;
    }

    // 关闭 app
    public Observable<Result> close() {
        // The removal runs in doOnNext, so it happens only when the returned observable is
        // subscribed. Errors pass through RequestManager.errorHandler. Unlike other requests in
        // this package, no scheduler transformer is applied here.
        return RequestManager.getInstance().getProcessClient()
                .close(new IProcessClient.CloseReq(manager.getDeviceId(), sessionId))
                .doOnNext(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        if (result.isSuccess()) {
                            manager.removeProcess(sessionId);
                            XLog.i("close process succeed. device:%s, sessionId:%s", manager.getDeviceId(), sessionId);
                        } else {
                            XLog.e("close process fil. device:%s, sessionId:%s, err:%s",
                                    manager.getDeviceId(), sessionId, result.toString());
                        }
                    }
                })
                .compose(RequestManager.<Result>errorHandler());
    }

    /**
     * Package-private back reference that links the process to its manager. Gson does not fill it.
     */
    void setManager(CloudProcessMgr manager) {
        this.manager = manager;
    }
}
