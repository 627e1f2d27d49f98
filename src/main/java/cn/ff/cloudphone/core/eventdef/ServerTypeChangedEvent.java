/*
 * Carries a ServerType value in a public field assigned by the constructor.
 */
package cn.ff.cloudphone.core.eventdef;

import cn.ff.cloudphone.core.datadef.ServerType;

public class ServerTypeChangedEvent {
    public ServerType serverType;

    public ServerTypeChangedEvent(ServerType serverType) {
        this.serverType = serverType;
    }
}
