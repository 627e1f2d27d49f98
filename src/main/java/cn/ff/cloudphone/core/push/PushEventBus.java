/*
 * Holds a push message string; Pusher posts one only when the custom text equals the
 * refresh-device-list constant.
 */
package cn.ff.cloudphone.core.push;

public class PushEventBus {

    public String message;

    public PushEventBus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
