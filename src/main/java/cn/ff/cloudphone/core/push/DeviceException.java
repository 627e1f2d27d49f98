/*
 * Gson model of a custom push payload. action_type maps to a string, and device_list maps to
 * entries that each hold only a device_id string. Pusher fills it from the JSON text with the
 * backslashes removed, and reposts it only for the two exception action types.
 */
package cn.ff.cloudphone.core.push;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceException {

    @SerializedName("action_type")
    private String actionType;
    @SerializedName("device_list")
    private List<DeviceListBean> deviceList;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public List<DeviceListBean> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<DeviceListBean> deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Entries may arrive null or with a missing device_id; Pusher checks only that the first entry
     * itself is not null.
     */
    public static class DeviceListBean {

        @SerializedName("device_id")
        private String deviceId;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }
}
