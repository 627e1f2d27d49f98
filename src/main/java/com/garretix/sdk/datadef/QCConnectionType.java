/*
 * Pairs each connection type with its integer code (TCP is 2, QCP is 1), which value() reads back.
 */
package com.garretix.sdk.datadef;

public enum QCConnectionType {

    /**
     * TCP 直连
     */
    TCP(2),

    /**
     * 自有协议
     */
    QCP(1);

    private int value;

    QCConnectionType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
