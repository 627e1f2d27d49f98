/*
 * Carries a device id and a token string in public fields.
 */
package cn.ff.cloudphone.core.eventdef;

public class QcStartedEvent {
    public String deviceId;
    public String token;

    public QcStartedEvent(String deviceId, String token) {
        this.deviceId = deviceId;
        this.token = token;
    }
}
