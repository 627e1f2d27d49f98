/*
 * Has no fields; receiving an instance is the entire signal.
 */
package cn.ff.cloudphone.core.eventdef;

/**
 * 设备列表发生变化的事件
 */

public class DeviceListChangedEvent {
    public DeviceListChangedEvent() {
    }
}
