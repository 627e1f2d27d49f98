/*
 * Holds the id of the device whose app list changed.
 */
package cn.ff.cloudphone.core.eventdef;

public class AppListChangedEvent {
    public String deviceId;

    public AppListChangedEvent(String deviceId) {
        this.deviceId = deviceId;
    }
}
