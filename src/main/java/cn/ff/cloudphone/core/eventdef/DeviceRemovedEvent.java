/*
 * Carries a device id string in a public field for subscribers.
 */
package cn.ff.cloudphone.core.eventdef;

/**
 * 移除了设备
 */

public class DeviceRemovedEvent {
    public String deviceId;

    public DeviceRemovedEvent(String deviceId) {
        this.deviceId = deviceId;
    }
}
