/*
 * Maps each SDK result to a fixed integer code: 0 for success, codes in the 100s and 500, negative
 * codes -1 to -6, and bands in the 1000s, 2000s and 3000s. QCResult wraps one constant, and
 * valueOf(int) turns a raw numeric code back into a constant.
 */
package com.garretix.sdk.datadef;

public enum QCCode {
    OK(0),
    Error(100),
    NotInit(101),
    InvalidParam(102),
    LocalNetwork(103),
    ResponseError(104),
    RequestFail(105),
    AgentConnectFail(106),
    StreamConnectFail(107),
    StreamTimeout(109),
    Initializing(109),
    StreamAddrError(110),
    AgentAddrError(111),
    Interrupted(112),

    UnknownServerError(500),

    ServerError(-1),
    ServerNetwork(-2),
    ServerTimeout(-3),
    ServerInvalidParam(-4),
    ServerForbidden(-5),
    Again(-6),

    //
    // 1000-1999
    //
    NoIdleDevice(1001),
    SessionNotFound(1002),
    SessionDetach(1003),
    SessionExists(1004),
    DeviceLimit(1005),
    DeviceNotConnected(1006),
    AvailableDevice(1007),

    //
    // 2000-2999
    //
    DeviceBusy(2001),
    Storage(2002),
    StorageAppData(2003),
    StorageUserData(2004),
    StorageTmpData(2005),
    PackNotFound(2006),
    InstallFail(2007),
    RunFail(2008),
    AppUpdating(2009),
    PluginNotFound(2010),
    PluginInstallFail(2011),
    IpProxy(2015),
    NoIdlProxyDeviceValue(2016),

    //
    // 3000-3999
    //
    MountFail(3001),
    StorageNotEnough(3002),
    CopyFail(3003),
    DeleteFail(3004),
    DataBusy(3005),
    FileIo(3010);

    QCCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Scans values() in declaration order and returns the first match. A code with no constant,
     * such as 404, falls back to UnknownServerError, so callers never receive null.
     */
    public static QCCode valueOf(int value) {
        for (QCCode item : values()) {
            if (item.value == value) {
                return item;
            }
        }

        return UnknownServerError;
    }

    /**
     * Set once in the constructor and exposed through value().
     */
    private int value;
}
