/*
 * Keeps the ordered list of cloud devices, tracks the selected one through currentIndex, and can
 * keep a placeholder entry from CloudDevice.getFakeDevice() in the list. loadDevices rebuilds the
 * list from the server and reuses existing CloudDevice objects by device id, so their state
 * survives a refresh. addDevice, addCustomDevice, setShowAddEntry and clear all add through
 * addDeviceInternal, which attaches the shared BuildInAppProcessor and can move the selection.
 * Each change is announced on the default EventBus as a list-changed, switched, removed or changed
 * event. Call setAppProcessor before devices are loaded or added, because the processor is
 * attached only when a device is created or added.
 */
package cn.ff.cloudphone.core.datadef;

import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.util.ListDataSet;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.core.eventdef.DeviceChangedEvent;
import cn.ff.cloudphone.core.eventdef.DeviceListChangedEvent;
import cn.ff.cloudphone.core.eventdef.DeviceRemovedEvent;
import cn.ff.cloudphone.core.eventdef.DeviceSwitchedEvent;
import cn.ff.cloudphone.core.requester.RequestManager;
import cn.ff.cloudphone.core.requester.interfaces.IAppClient;
import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;

import com.blankj.utilcode.util.FileUtils;
import com.elvishew.xlog.XLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CloudDeviceMgr extends ListDataSet<CloudDevice> {
    /**
     * Both coordinates start at -1, and updateGpsForDevices sends them only when both are greater
     * than zero. Until updateGps stores positive values, a GPS update returns INVALID_PARAM
     * without a request.
     */
    private double longitude = -1;  // 经度
    private double latitude = -1;   // 纬度

    /**
     * Position of the selected entry in the list, and 0 when the server list is empty. It can
     * point at the placeholder after setShowAddEntry(true), because that call selects the entry it
     * appends.
     */
    private int currentIndex = 0;
    // 是否展示添加入口. 由外部传入
    private boolean showAddEntry = false;
    // 附加到每台云机上的内置app处理器
    private BuildInAppProcessor appProcessor;

    /**
     * Acts only when the flag changes. Turning it on appends the placeholder and selects it.
     * Turning it off only clears the flag, so later calls to loadDevices and clear leave the
     * placeholder out.
     */
    public void setShowAddEntry(boolean showAddEntry) {
        if (this.showAddEntry == showAddEntry) return;
        this.showAddEntry = showAddEntry;
        if (this.showAddEntry) {
            addDeviceInternal(CloudDevice.getFakeDevice(), true);
        }
    }

    /**
     * 加载云机列表
     */
    public Observable<Result> loadDevices() {
        XLog.d("device mgr load");
        StatisticsManager.getInstance().onEvent("IPROCESSCLIENT_LIST");
        // The observable emits the ListResp itself as the Result. The list is rebuilt only when
        // isSuccess is true. A thrown error is counted in statistics and then passed on to the
        // subscriber.
        return RequestManager.getInstance().getDeviceClient().list()
                .compose(RxTransformer.<IDeviceClient.ListResp>applySchedulers())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        StatisticsManager.getInstance().onEvent("IPROCESSCLIENT_LIST_ERROR_THROWABLE");
                    }
                })
                .flatMap(new Function<IDeviceClient.ListResp, ObservableSource<Result>>() {
                    @Override
                    public ObservableSource<Result> apply(IDeviceClient.ListResp listResp) throws Exception {
                        if (listResp.isSuccess()) {
                            StatisticsManager.getInstance().onEvent("IPROCESSCLIENT_LIST_SUCCESS");
                            Map<String, IDeviceClient.DeviceInfo> respMap = new HashMap<>();
                            if (listResp.deviceList != null) {
                                for (IDeviceClient.DeviceInfo info : listResp.deviceList) {
                                    respMap.put(info.deviceId, info);
                                }
                            }

                            // Indexes the current entries by device id, so a device the server
                            // still reports keeps its existing CloudDevice object and its attached
                            // processor.
                            Map<String, CloudDevice> deviceMap = new HashMap<>();
                            if (CloudDeviceMgr.this.items != null) {
                                for (CloudDevice device : CloudDeviceMgr.this.items) {
                                    deviceMap.put(device.getDeviceId(), device);
                                }
                            }

                            List<CloudDevice> list = new ArrayList<>();
                            if (listResp.deviceList != null && listResp.deviceList.size() > 0) {
                                for (int i = 0; i < listResp.deviceList.size(); ++i) {
                                    IDeviceClient.DeviceInfo info = listResp.deviceList.get(i);
                                    CloudDevice device = deviceMap.get(info.deviceId);
                                    // Only devices new to this manager get the processor here.
                                    // Reused devices keep the one they already had.
                                    if (device == null) {
                                        device = new CloudDevice();
                                        device.attachProcessor(appProcessor);
                                    }
                                    // The device's position in the server list is passed along
                                    // with its info.
                                    device.setInfo(info, i);
                                    // Every device is deselected first, so exactly one device is
                                    // selected again below.
                                    device.setSelected(false);
                                    list.add(device);
                                }

                                // Keeps the previous selection if its index still exists,
                                // otherwise selects the last device. For example, with
                                // currentIndex 4 and a server list of 3 devices, currentIndex
                                // becomes 2. The placeholder is appended afterwards, so it is
                                // never chosen here.
                                if (currentIndex >= 0 && currentIndex < list.size()) {
                                    list.get(currentIndex).setSelected(true);
                                } else {
                                    currentIndex = list.size() - 1;
                                    list.get(currentIndex).setSelected(true);
                                }
                            } else {
                                // With no devices, nothing is selected. If the placeholder is
                                // shown, it ends up at index 0.
                                currentIndex = 0;
                            }

                            if (showAddEntry) {
                                list.add(CloudDevice.getFakeDevice());
                            }
                            setList((ArrayList<CloudDevice>) list);
                            XLog.d("device list load succeed");
                            EventBus.getDefault().post(new DeviceListChangedEvent());
                        } else {
                            StatisticsManager.getInstance().onEvent("IPROCESSCLIENT_LIST_ERROR_BUSINESS");
                            XLog.e("device list load fail " + listResp.toString());
                        }
                        // Business failures also reach the subscriber and leave the list, the
                        // selection and the events untouched.
                        return Observable.just(listResp);
                    }
                });
    }

    /**
     * 获取当前云机 index
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public CloudDevice getCurrentDevice() {
        // Returns null for an empty list or an out-of-range index.
        if (currentIndex >= 0 && currentIndex < size()) {
            return get(currentIndex);
        }
        return null;
    }

    /**
     * Linear scan that returns the first entry whose id equals deviceId, or -1 if none does.
     */
    public int indexOfDeviceId(String deviceId) {
        for (int i = 0, size = size(); i < size; ++i) {
            if (get(i).getDeviceId().equals(deviceId)) {
                return i;
            }
        }
        return -1;
    }

    public CloudDevice getDeviceById(String deviceId) {
        // The index is passed to get unchanged, including -1 for an unknown id.
        int index = indexOfDeviceId(deviceId);
        return get(index);
    }

    public void setAppProcessor(BuildInAppProcessor processor) {
        appProcessor = processor;
    }

    // 添加云机
    public Observable<Result> addDevice(final String appChannel, int cardId) {
        // On success, builds the device at position size(), appends and selects it through
        // addDeviceInternal, and posts a list-changed event. The response is emitted in both
        // cases.
        return RequestManager.getInstance().getDeviceClient()
                .add(new IDeviceClient.AddReq(appChannel, cardId))
                .compose(RxTransformer.<IDeviceClient.AddResp>applySchedulers())
                .flatMap(new Function<IDeviceClient.AddResp, ObservableSource<Result>>() {
                    @Override
                    public ObservableSource<Result> apply(IDeviceClient.AddResp addResp) throws Exception {
                        if (addResp.isSuccess()) {
                            CloudDevice device = new CloudDevice().setInfo(addResp.device, size());
                            addDeviceInternal(device, true);
                            XLog.i("create device succeed. device:%s  deviceName:%s  currentDevice:%d",
                                    addResp.device.deviceId, addResp.device.deviceName, currentIndex);

                            EventBus.getDefault().post(new DeviceListChangedEvent());
                        } else {
                            XLog.e("create device fail  " + addResp.toString());
                        }
                        return Observable.just(addResp);
                    }
                });
    }

    // app预上传
    public Observable<IAppClient.PreUploadResp> preUploadApp(final String deviceId,
                                                             final String packName, final String apkPath, final int verCode) {
        StatisticsManager.getInstance().onEvent("IAPPCLIENT_PREUPLOAD");

        // The MD5 of the APK is computed inside create, so the file is hashed only when the
        // observable is subscribed. The lower-case hex digest is then sent with the preUpload
        // request.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                String md5 = FileUtils.getFileMD5ToString(apkPath).toLowerCase();
                e.onNext(md5);
                e.onComplete();
            }
        })
                .flatMap(new Function<String, ObservableSource<IAppClient.PreUploadResp>>() {
                    @Override
                    public ObservableSource<IAppClient.PreUploadResp> apply(String s) throws Exception {
                        return RequestManager.getInstance().getAppClient().preUpload(
                                new IAppClient.PreUploadReq(deviceId, packName, s, verCode));
                    }
                })
                .doOnNext(new Consumer<IAppClient.PreUploadResp>() {
                    @Override
                    public void accept(IAppClient.PreUploadResp preUploadResp) throws Exception {
                        if (preUploadResp.isSuccess()) {
                            StatisticsManager.getInstance().onEvent("IAPPCLIENT_PREUPLOAD_SUCCESS");
                        } else {
                            StatisticsManager.getInstance().onEvent("IAPPCLIENT_PREUPLOAD_ERROR_BUSINESS");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        StatisticsManager.getInstance().onEvent("IAPPCLIENT_PREUPLOAD_ERROR_THROWABLE");
                    }
                })
                .compose(RxTransformer.<IAppClient.PreUploadResp>applySchedulers());
    }

    // 切换云机
    public boolean switchDevice(String deviceId) {
        // Resolves the id to a position and fails with false when no entry has that id.
        int index = indexOfDeviceId(deviceId);
        if (index < 0) {
            XLog.e("swtich device fail. not found:%s", deviceId);
            return false;
        }

        return switchDevice(index);
    }

    // 切换云机
    public boolean switchDevice(int index) {
        // Asking for the current index returns true without posting a DeviceSwitchedEvent.
        if (currentIndex == index) {
            XLog.i("switch device. index equal. skip. %d", index);
            return true;
        }

        // The target is looked up before any state changes, so a null result leaves the current
        // selection as it was.
        CloudDevice currentDevice = get(index);
        if (null == currentDevice) {
            XLog.i("switch device. index invalid. %d", index);
            return false;
        }

        int oldIndex = currentIndex;
        // The old index can be out of range, for example after removals, so it is deselected only
        // when it is valid.
        if (oldIndex >= 0 && oldIndex < size()) {
            get(oldIndex).setSelected(false);
        }

        currentIndex = index;
        getCurrentDevice().setSelected(true);
        XLog.i("switch device %d  to %d", oldIndex, index);
        // Listeners receive both the old and the new index.
        EventBus.getDefault().post(new DeviceSwitchedEvent(oldIndex, currentIndex));
        return true;
    }

    /**
     * Removes the first entry with this id and posts a removed event, then a list-changed event.
     * currentIndex is not changed here.
     */
    void removeDevice(String deviceId) {
        int index = indexOfDeviceId(deviceId);
        if (index < 0) {
            XLog.e("delete device fail. not found " + deviceId);
            return;
        }

        remove(index);
        EventBus.getDefault().post(new DeviceRemovedEvent(deviceId));
        EventBus.getDefault().post(new DeviceListChangedEvent());
    }

    @Override
    public void clear() {
        super.clear();
        currentIndex = 0;
        if (showAddEntry) {
            addDeviceInternal(CloudDevice.getFakeDevice(), false);
        }
        EventBus.getDefault().post(new DeviceListChangedEvent());
    }

    public void addCustomDevice(final String deviceId, final String sessionId, boolean active) {
        // The device is built only from its id and session id, with an empty string as the first
        // constructor argument. active decides whether it becomes the selected device.
        CloudDevice device = new CloudDevice("", deviceId, sessionId);
        addDeviceInternal(device, active);
        XLog.i("add custom device. device:%s  sesion:%s.  currentCount:%d  currentInex:%d",
                deviceId, sessionId, size(), currentIndex);
    }

    /**
     * Attaches the processor, appends the device and, if active, selects the new last index. For
     * example, a list of 2 becomes 3 and selection moves to index 2, which also posts a
     * DeviceSwitchedEvent.
     */
    private void addDeviceInternal(CloudDevice device, boolean active) {
        device.attachProcessor(appProcessor);
        add(device);
        if (active) {
            switchDevice(size() - 1);
        }
    }

    private void insertDevice(CloudDevice device, int index, boolean active) {
        device.attachProcessor(appProcessor);
        // If insert reports failure, the selection is not touched.
        if (!insert(device, index)) return;
        if (active) {
            switchDevice(index);
        }
    }

    // 将经纬度同步到服务器
    public Observable<Result> updateGps(double longitude, double latitude) {
        // Stores the coordinates before sending, so they are kept even when this request fails.
        this.latitude = latitude;
        this.longitude = longitude;
        return updateGpsForDevices();
    }

    /**
     * Collects the ids of devices that are VIP and have a session. The coordinates are sent with
     * Status.Unknown even if that id list is empty. For example, longitude 116.4 and latitude 39.9
     * are sent, while the default -1 values return INVALID_PARAM.
     */
    private Observable<Result> updateGpsForDevices() {
        List<String> deviceIds = new ArrayList<>();
        for (CloudDevice device : this) {
            // 只上传 vip 状态的设备
            if (device.isVip() && device.hasSession()) {
                deviceIds.add(device.getDeviceId());
            }
        }
        if (latitude > 0 && longitude > 0) {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_UPDATEGPS");
            return RequestManager.getInstance().getDeviceClient()
                    .updateGps(new IDeviceClient.UpdateGpsReq(deviceIds, longitude, latitude, Status.Unknown))
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_UPDATEGPS_ERROR_THROWABLE");
                        }
                    })
                    .doOnNext(new Consumer<Result>() {
                        @Override
                        public void accept(Result result) throws Exception {
                            if (result.isSuccess()) {
                                StatisticsManager.getInstance().onEvent("IDEVICECLIENT_UPDATEGPS_SUCCESS");
                            } else {
                                StatisticsManager.getInstance().onEvent("IDEVICECLIENT_UPDATEGPS_ERROR_BUSINESS");
                            }
                        }
                    })
                    .compose(RxTransformer.<Result>applySchedulers());
        }
        return Observable.just(Result.INVALID_PARAM);
    }

    public void updateDeviceInfo(IDeviceClient.DeviceInfo info, int index) {
        // Replaces the info of the device at this index and posts a DeviceChangedEvent carrying
        // that device.
        CloudDevice device = get(index);
        device.setInfo(info);
        EventBus.getDefault().post(new DeviceChangedEvent(device));
    }
}
