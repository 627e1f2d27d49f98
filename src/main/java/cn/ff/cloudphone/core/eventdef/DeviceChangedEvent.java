/*
 * Carries a CloudDevice reference in a public field set by the constructor.
 */
package cn.ff.cloudphone.core.eventdef;

import cn.ff.cloudphone.core.datadef.CloudDevice;

public class DeviceChangedEvent {
    public CloudDevice device;

    public DeviceChangedEvent(CloudDevice device) {
        this.device = device;
    }
}
