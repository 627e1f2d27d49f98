/*
 * Carries the chosen plan (device, plan id, type, shop name and amount) between screens. It is
 * Serializable so it can travel as an intent extra, which makes its fields part of the serialized
 * form.
 */
package cn.ff.cloudphone.product.oem.order;

import java.io.Serializable;

/**
 * The plan chosen in PayActivity, handed to ChoosePayTypeActivity as an intent extra.
 */
public class PayKeyBean implements Serializable {
    private String deviceId;
    private int planId;
    private int type;
    private String shopName;
    /**
     * Amount as a float, read and written through getAmout and setAmout.
     */
    private float amout;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public float getAmout() {
        return amout;
    }

    public void setAmout(float amout) {
        this.amout = amout;
    }
}
