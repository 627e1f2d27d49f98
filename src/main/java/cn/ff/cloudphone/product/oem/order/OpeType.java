/*
 * Pairs each operation kind with a public, mutable integer code.
 */
package cn.ff.cloudphone.product.oem.order;

public enum OpeType {
    OpeType_NewDevice(1),
    OpeType_RenewDevice(2),
    ;

    public int type;

    OpeType(int type) {
        this.type = type;
    }
}
