/*
 * Carries a connectivity flag and an int network type, and both can be changed through setters
 * after construction.
 */
package cn.ff.cloudphone.core.eventdef;

public class NetWorkChangEvent {
    private boolean connected;
    private int networkType;

    /**
     * The no-argument form leaves connected false and networkType 0 until the setters are called.
     */
    public NetWorkChangEvent() {
    }

    public NetWorkChangEvent(boolean connected, int networkType) {
        this.connected = connected;
        this.networkType = networkType;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }
}
