/*
 * Represents one remote cloud phone as a mutable DeviceInfo record plus local UI state (selection,
 * list index, mode) and lazily created app and process managers. Each remote command builds a
 * request from info, sends it through the shared device client, applies the common schedulers,
 * logs a statistics event, and records a separate event for thrown errors. Response handlers then
 * copy any new session id or name back into info, or hand the result to the device manager. info
 * is null after the no-argument constructor, so setInfo must run before any getter or command that
 * reads it. Each time info is replaced, the vpn is given the new record.
 */
package cn.ff.cloudphone.core.datadef;

import android.text.TextUtils;

import cn.ff.cloudphone.base.PathManager;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.base.util.Util;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.eventdef.DeviceChangedEvent;
import cn.ff.cloudphone.core.requester.RequestManager;
import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.StringUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.annotations.Expose;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.InputStream;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class CloudDevice {
    /**
     * Builds a placeholder with only the id set; name and session are empty, so getName falls back
     * to the numbered default and hasSession is false.
     */
    public static CloudDevice fromId(String devId) {
        return new CloudDevice("", devId, "");
    }

    /**
     * FAKE_ID is what isFake compares against, so a device made by fromId with this id also counts
     * as fake.
     */
    private static final String FAKE_NAME = "fake";
    private static final String FAKE_ID = "xxxxxxx";
    /**
     * One shared instance is returned to every caller, so changes made through it, such as
     * setSelected, are seen everywhere it is used.
     */
    private static final CloudDevice FAKE_DEVICE = new CloudDevice(FAKE_NAME, FAKE_ID, "");
    public static CloudDevice getFakeDevice() {
        return FAKE_DEVICE;
    }

    public String getId() {
        return info.deviceId;
    }


    @Expose private CloudAppMgr appMgr;

    @Expose
    private CloudProcessMgr processMgr;

    public IDeviceClient.DeviceInfo info;

    private boolean selected = false;

    /**
     * Position of this device in its list. It is used for the default name and is passed back to
     * the device manager when refreshed info arrives.
     */
    private int index = 0;
    private DeviceVpn vpn = new DeviceVpn();

    private int mode = 2;

    /**
     * Created on first use and bound back to this device. A manager passed to the two-argument
     * constructor is stored as given, without setDevice being called on it.
     */
    public CloudAppMgr getAppMgr() {
        if (appMgr == null) {
            appMgr = new CloudAppMgr();
            appMgr.setDevice(this);
        }
        return appMgr;
    }

    public CloudProcessMgr getProcessMgr() {
        if (processMgr == null) {
            processMgr = new CloudProcessMgr();
            processMgr.setDevice(this);
        }
        return processMgr;
    }

    public CloudDevice() {
    }

    /**
     * The vpn receives the same info object that this device keeps, so it must be set after the
     * fields are filled or later replaced through setInfo.
     */
    public CloudDevice(String deviceName, String deviceId, String sessionId) {
        info = new IDeviceClient.DeviceInfo();
        info.deviceName = deviceName;
        info.deviceId = deviceId;
        info.sessionId = sessionId;
        vpn.setInfo(info);
    }

    public CloudDevice(CloudAppMgr appMgr, CloudProcessMgr processMgr) {
        info = new IDeviceClient.DeviceInfo();
        this.appMgr = appMgr;
        this.processMgr = processMgr;
        vpn.setInfo(info);
    }

    /**
     * An empty or null name falls back to a one-based label, so index 0 gives "云手机1" and index 2
     * gives "云手机3".
     */
    public String getName() {
        if (StringUtils.isEmpty(info.deviceName)) {
            return "云手机" + (index + 1);
        } else {
            return info.deviceName;
        }
    }

    public String getDeviceId() {
        return info.deviceId;
    }

    /**
     * Clears the session locally and posts DeviceChangedEvent. The close and start handlers change
     * sessionId without posting this event.
     */
    public void clearSession() {
        info.sessionId = "";
        EventBus.getDefault().post(new DeviceChangedEvent(this));
    }

    public String getSessionId() {
        return info.sessionId;
    }

    /**
     * Same test as hasActiveSession, done through a different empty-string helper.
     */
    public boolean hasSession() {
        return !StringUtils.isEmpty(getSessionId());
    }

    public boolean isAvailable() {
        return (getType() == CloudDeviceType.Normal) || (getExpireTime() < (System.currentTimeMillis() / 1000L));
    }

    public boolean isVip() {
        return getType() == CloudDeviceType.Vip;
    }

    public CloudDeviceType getType() {
        return info.deviceType;
    }

    public long getExpireTime() {
        return info.vipEndTime;
    }

    public long getBeginTime() {
        return info.createTime;
    }

    public long getLastTime() {
        return info.clearDeviceTime;
    }

    /**
     * Package-private hook that forwards the processor to the app manager and creates that manager
     * if it does not exist yet.
     */
    void attachProcessor(BuildInAppProcessor processor) {
        getAppMgr().setProcessor(processor);
    }

    public boolean hasActiveSession() {
        return !TextUtils.isEmpty(info.sessionId);
    }


    /**
     * The URL uses qcDeviceId rather than deviceId, together with the session id. Without a
     * session it returns "", which saveScreenshot treats as not found.
     */
    public String buildScreenCapUrl() {
        if (!TextUtils.isEmpty(info.sessionId)) {
            return String.format("https://api.cloudservice.example/0/screencap?client_id=%s&session_id=%s&original=1",
                    info.qcDeviceId, info.sessionId);
        }

        return "";
    }


    /**
     * Starting with an empty template id gives the same request as startDevice("").
     */
    public Observable<Result> start() {
        return startDevice("");
    }

    /**
     * doOnError only records the statistic; the error still reaches the subscriber. A business
     * failure arrives as a normal item whose isSuccess is false.
     */
    public Observable<Result> startDevice(String templateId) {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_START");
        return RequestManager.getInstance().getDeviceClient()
                .start(new IDeviceClient.StartReq(info.deviceId, templateId))
                .compose(RxTransformer.applySchedulers())
                .doOnError(throwable -> {
                    // 记录开机错误
                    recordStartError(throwable);
                })
                .flatMap(this::handleStartResult);

    }

    private void recordStartError(Throwable throwable) {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_START_ERROR_THROWABLE");
    }

    /**
     * Only a successful start stores the returned session id. On failure the previous sessionId
     * stays unchanged.
     */
    private ObservableSource<Result> handleStartResult(IDeviceClient.StartResp startResp) {
        if (startResp.isSuccess()) {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_START_SUCCESS");
            info.sessionId = startResp.sessionId;
            XLog.i("start device %s succeed. session:%s", info.deviceId, info.sessionId);
        } else {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_START_ERROR_BUSINESS");
            XLog.i("start device %s fail. err:%s", info.deviceId, startResp.toString());
        }
        return Observable.just(startResp);
    }


    /**
     * With no session, no request is sent and SUCCESS is emitted at once, so closing an idle
     * device counts as success.
     */
    public Observable<Result> close() {
        if (!hasActiveSession()) {
            return Observable.just(Result.SUCCESS);
        }
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_CLOSE");
        return RequestManager.getInstance().getDeviceClient()
                .close(new IDeviceClient.CloseReq(info.deviceId, info.sessionId))
                .compose(RxTransformer.applySchedulers())
                .doOnError(throwable -> {
                    // 记录关机错误
                    recordCloseError(throwable);
                })
                .flatMap(this::handleCloseResult);
    }

    private void recordCloseError(Throwable throwable) {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_CLOSE_ERROR_THROWABLE");
    }

    /**
     * A successful close empties sessionId, so hasActiveSession turns false and a later close
     * becomes a no-op.
     */
    private ObservableSource<Result> handleCloseResult(Result result) {
        if (result.isSuccess()) {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_CLOSE_SUCCESS");
            info.sessionId = "";
            XLog.i("stopDownload device %s succeed.", info.deviceId);
        } else {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_CLOSE_ERROR_BUSINESS");
            XLog.i("stopDownload device %s fail. err:%s", info.deviceId, result.toString());
        }
        return Observable.just(result);
    }

    /**
     * The local name changes only after the server reports success. On error or business failure,
     * getName keeps returning the old value.
     */
    public Observable<Result> rename(String newName) {
        IDeviceClient.RenameReq req = new IDeviceClient.RenameReq();
        req.deviceId = getDeviceId();
        req.deviceName = newName;
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_RENAME");
        return RequestManager.getInstance().getDeviceClient().rename(req)
                .compose(RxTransformer.applySchedulers())
                .doOnError(throwable -> {
                    // 记录错误
                    recordRenameError(throwable);
                })
                .flatMap(result -> handleRenameResult(newName, result));
    }

    private void recordRenameError(Throwable throwable) {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_RENAME_ERROR_THROWABLE");
    }

    private ObservableSource<Result> handleRenameResult(String newName, Result result) {
        if (result.isSuccess()) {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_RENAME_SUCCESS");
            info.deviceName = newName;
            XLog.i("rename device %s succeed.", info.deviceId);
        } else {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_RENAME_ERROR_BUSINESS");
            XLog.i("rename device %s fail. err:%s", info.deviceId, result.toString());
        }
        return Observable.just(result);
    }

    public Observable<Result> restart() {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_RESTART");
        return RequestManager.getInstance().getDeviceClient()
                .restart(new IDeviceClient.RestartReq(info.deviceId, info.sessionId))
                .compose(RxTransformer.applySchedulers())
                .doOnError(throwable -> {
                    // 记录错误
                    recordRestartError(throwable);
                })
                .flatMap(this::handleRestartResult);

    }

    private void recordRestartError(Throwable throwable) {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_RESTART_ERROR_THROWABLE");
    }

    /**
     * Unlike reset and clearData, a successful restart overwrites sessionId even when the response
     * carries an empty one.
     */
    private ObservableSource<Result> handleRestartResult(IDeviceClient.RestartResp restartResp) {
        if (restartResp.isSuccess()) {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_RESTART_SUCCESS");
            info.sessionId = restartResp.sessionId;
        } else {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_RESTART_ERROR_BUSINESS");
        }
        return Observable.just(restartResp);
    }

    public Observable<Result> reset() {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_RESET");
        return RequestManager.getInstance().getDeviceClient()
                .reset(new IDeviceClient.ResetReq(info.deviceId))
                .compose(RxTransformer.applySchedulers())
                .doOnError(throwable -> {
                    // 记录错误
                    recordResetError(throwable);
                })
                .flatMap(this::handleResetResult);
    }

    private void recordResetError(Throwable throwable) {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_RESET_ERROR_THROWABLE");
    }

    /**
     * The session id is replaced only when the response carries a non-empty one, so a reset that
     * returns no session keeps the current one.
     */
    private ObservableSource<Result> handleResetResult(IDeviceClient.ResetResp resetResp) {
        if (resetResp.isSuccess()) {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_RESET_SUCCESS");
            if (!StringUtils.isEmpty(resetResp.sessionId)) {
                info.sessionId = resetResp.sessionId;
            }
        } else {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_RESET_ERROR_BUSINESS");
        }
        return Observable.just(resetResp);
    }

    /**
     * Here doOnError sits before the scheduler transform, while most of the other commands place
     * it after.
     */
    public Observable<Result> clearData() {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_CLEARDATA");
        return RequestManager.getInstance().getDeviceClient()
                .clearData(new IDeviceClient.ClearDataReq(info.deviceId))
                .doOnError(throwable -> {
                    // 记录错误
                    recordClearDataError(throwable);
                })
                .compose(RxTransformer.applySchedulers())
                .flatMap(this::handleClearDataResult);
    }

    private void recordClearDataError(Throwable throwable) {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_CLEARDATA_ERROR_THROWABLE");
    }

    /**
     * Same rule as reset: a successful response with an empty session id leaves the existing
     * session in place.
     */
    private ObservableSource<Result> handleClearDataResult(IDeviceClient.ClearDataResp clearDataResp) {
        if (clearDataResp.isSuccess()) {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_CLEARDATA_SUCCESS");
            if (!StringUtils.isEmpty(clearDataResp.sessionId)) {
                info.sessionId = clearDataResp.sessionId;
            }
        } else {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_CLEARDATA_ERROR_BUSINESS");
        }
        return Observable.just(clearDataResp);
    }

    /**
     * doOnNext passes the server Result through unchanged. On success, the device is also removed
     * from the device manager by id.
     */
    public Observable<Result> delete() {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_DELETE");
        return RequestManager.getInstance().getDeviceClient()
                .delete(new IDeviceClient.DeleteReq(info.deviceId))
                .compose(RxTransformer.applySchedulers())
                .doOnError(throwable -> {
                    // 记录错误
                    recordDeleteError(throwable);
                })
                .doOnNext(this::handleDeleteResult);
    }

    private void recordDeleteError(Throwable throwable) {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_DELETE_ERROR_THROWABLE");
    }

    private void handleDeleteResult(Result result) {
        if (result.isSuccess()) {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_DELETE_SUCCESS");
            XPhoneManager.getInstance().getDeviceMgr().removeDevice(info.deviceId);
        } else {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_DELETE_ERROR_BUSINESS");
        }
    }

    /**
     * Replaces the whole record, so any session id or name held in the old info is dropped. The
     * vpn is re-pointed at the new record so both stay in step.
     */
    CloudDevice setInfo(IDeviceClient.DeviceInfo info, int index) {
        this.info = info;
        this.index = index;
        vpn.setInfo(this.info);
        return this;
    }

    /**
     * Keeps the current list index, for callers that only refresh the data.
     */
    CloudDevice setInfo(IDeviceClient.DeviceInfo info) {
        setInfo(info, index);
        return this;
    }

    /**
     * Throws if info or deviceId is null, as after the no-argument constructor.
     */
    public boolean isFake() {
        return info.deviceId.equals(FAKE_ID);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Has no statistics events or error recording, unlike the other commands.
     */
    public Observable<Result> shake() {
        return RequestManager.getInstance().getDeviceClient()
                .shake(new IDeviceClient.ShakeReq(info.deviceId))
                .compose(RxTransformer.applySchedulers());
    }

    /**
     * An empty filePath makes the method build one in the DCIM directory from the first four
     * characters of deviceId, so a shorter id throws here. Date and time fields are joined without
     * zero padding; for example, month 3, day 7 gives "37".
     */
    public Observable<Result> saveScreenshot(final String filePath) {
        String shotUrl = buildScreenCapUrl();
        if (StringUtils.isEmpty(shotUrl)) {
            return Observable.just(Result.ITEM_NOT_FOUND);
        }

        String imgPath = filePath;
        if (StringUtils.isEmpty(imgPath)) {
            Calendar c = Calendar.getInstance();
            imgPath = String.format("%s%s-%d%d%d-%d%d%d.png",
                    PathManager.getInstance().getDcimDir(),
                    info.deviceId.substring(0, 4),
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        }

        // The lambda below needs an effectively final copy of the path that was chosen.
        final String path = imgPath;

        return RequestManager.getInstance().getDeviceClient()
                .getScreenShot(shotUrl)
                .map(responseBody -> {
                    Result result = Result.SUCCESS;
                    InputStream ins = null;
                    try {
                        ins = responseBody.byteStream();
                        FileIOUtils.writeFileFromIS(path, ins);
                        // Called only after the write returns without throwing.
                        Util.notifyFileSaved(path);
                    } catch (Exception e) {
                        result = Result.ERROR;
                    } finally {
                        if (ins != null) {
                            try {
                                ins.close();
                            } catch (Exception e) {
                                // closing failure is ignored
                            }
                        }
                    }
                    return result;
                })
                .compose(RxTransformer.applySchedulers());
    }

    /**
     * This device does not change its own info here. The refreshed record goes to the device
     * manager together with the current index.
     */
    public Observable<IDeviceClient.GetDeviceInfo> fetchDeviceInfo() {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_GET_DEVICEINFO");
        return RequestManager.getInstance().getDeviceClient()
                .getDeviceInfo(info.deviceId)
                .doOnError(throwable -> {
                    // 记录错误
                    recordFetchDeviceInfoError(throwable);
                })
                .doOnNext(this::handleDeviceInfo)
                .compose(RxTransformer.applySchedulers());
    }

    private void recordFetchDeviceInfoError(Throwable throwable) {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_GET_DEVICEINFO_ERROR_THROWABLE");
    }

    /**
     * A success flag with a null device counts as a business error, so the manager is never handed
     * a null record.
     */
    private void handleDeviceInfo(IDeviceClient.GetDeviceInfo getDeviceInfo) {
        if (getDeviceInfo.isSuccess() && getDeviceInfo.device != null) {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_GET_DEVICEINFO_SUCCESS");
            XPhoneManager.getInstance().getDeviceMgr().updateDeviceInfo(getDeviceInfo.device, index);
        } else {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_GET_DEVICEINFO_ERROR_BUSINESS");
        }
    }

    public Observable<IDeviceClient.DeviceModel> queryDeviceModel() {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_QUERY_MODEL");
        return RequestManager.getInstance().getDeviceClient()
                .queryModel(info.deviceId)
                .doOnError(throwable -> {
                    // 记录错误
                    recordQueryModelError(throwable);
                })
                .doOnNext(this::handleQueryModel)
                .compose(RxTransformer.applySchedulers());
    }

    private void recordQueryModelError(Throwable throwable) {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_QUERY_MODEL_ERROR_THROWABLE");
    }

    /**
     * Records statistics only; the model is passed downstream untouched. A null response is
     * counted as a business error.
     */
    private void handleQueryModel(IDeviceClient.DeviceModel deviceModel) {
        if (deviceModel == null || !deviceModel.isSuccess()) {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_QUERY_MODEL_ERROR_BUSINESS");
        } else {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_QUERY_MODEL_SUCCESS");
        }
    }

    public Observable<IDeviceClient.MachineMakeResp> createModel() {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_NEW_MODEL");
        return RequestManager.getInstance().getDeviceClient()
                .postMachineMake(new IDeviceClient.MachineMakeReq(info.deviceId))
                .doOnError(throwable -> {
                    // 记录错误
                    recordMachineMakeError(throwable);
                })
                .doOnNext(this::handleMachineMake)
                .compose(RxTransformer.applySchedulers());
    }

    private void recordMachineMakeError(Throwable throwable) {
        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_NEW_MODEL_ERROR_THROWABLE");
    }

    /**
     * Only logs outcome statistics; the response passes through doOnNext unchanged.
     */
    private void handleMachineMake(IDeviceClient.MachineMakeResp machineMakeResp) {
        if (machineMakeResp.isSuccess()) {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_NEW_MODEL_SUCCESS");
        } else {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_NEW_MODEL_ERROR_BUSINESS");
        }
    }

    /**
     * Returns the device's single vpn instance. It is never reassigned; only the info it holds is
     * replaced.
     */
    public DeviceVpn getVpn() {
        return this.vpn;
    }

    /**
     * Starts at 2 and is changed only through setMode. No code here reads it.
     */
    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
