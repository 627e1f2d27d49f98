/*
 * Plain holder of network and connection settings for a session, with public fields and no
 * behavior.
 */
package com.garretix.osdk.angoo;

public class QINetInfo {
    public String ipAddress;
    public int port;
    public String networkName;
    public int protocolType;
    public String token;
    public String hostName;
    public String addr;
    public String speedTestIp;
    public int speedTestPort;
    public String propResolution;
    public String section;
}
