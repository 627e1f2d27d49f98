/*
 * Pairs a client id with a raw message string; both are public fields set at construction.
 */
package cn.ff.cloudphone.core.eventdef;

public class QcClientMsgAppListChangedEvent {
    public String clientId;
    public String message;

    public QcClientMsgAppListChangedEvent(String clientId, String message) {
        this.clientId = clientId;
        this.message = message;
    }
}
