/*
 * Field-less event; subscribers match it by type only.
 */
package cn.ff.cloudphone.core.eventdef;

public class UserTokenExpiredEvent {
    public UserTokenExpiredEvent() {

    }
}
