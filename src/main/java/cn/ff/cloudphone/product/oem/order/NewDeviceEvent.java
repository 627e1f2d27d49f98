/*
 * Carries a mutable integer type, meant to be TYPE_NEW_DEVICE or TYPE_RENEW_DEVICE, though the
 * constructor accepts any value.
 */
package cn.ff.cloudphone.product.oem.order;

public class NewDeviceEvent {
    public static final int TYPE_NEW_DEVICE = 1; // 新设备
    public static final int TYPE_RENEW_DEVICE = 2; // 续费设备
    private int type;

    public NewDeviceEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
