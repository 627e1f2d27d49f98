/*
 * Carries an AppMode value in a public field set by the constructor.
 */
package cn.ff.cloudphone.core.eventdef;

import cn.ff.cloudphone.core.datadef.AppMode;

public class AppModeChangedEvent {

    public AppMode appMode;

    public AppModeChangedEvent(AppMode appMode) {
        this.appMode = appMode;
    }
}
