/*
 * Carries no fields, so subscribers can react only to its type.
 */
package cn.ff.cloudphone.core.eventdef;

/**
 * 添加了设备事件
 */

public class DeviceAddedEvent {
    public DeviceAddedEvent() {
    }
}
