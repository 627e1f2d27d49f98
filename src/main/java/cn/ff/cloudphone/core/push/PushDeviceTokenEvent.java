/*
 * Holds a push device token; Pusher receives it as a sticky event and reports non-null tokens to
 * the server.
 */
package cn.ff.cloudphone.core.push;

public class PushDeviceTokenEvent {
    private String deviceToken;

    public PushDeviceTokenEvent(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
