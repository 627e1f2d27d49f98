/*
 * Wraps a push SDK UMessage so Pusher can hand custom messages to its own main-thread EventBus
 * subscriber.
 */
package cn.ff.cloudphone.core.push;

import com.umeng.message.entity.UMessage;

public class CustomPushessage {

    private UMessage message;

    public CustomPushessage(UMessage message) {
        this.message = message;
    }

    public UMessage getMessage() {
        return message;
    }

    public void setMessage(UMessage message) {
        this.message = message;
    }
}
