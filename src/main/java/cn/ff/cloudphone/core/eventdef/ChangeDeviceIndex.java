/*
 * Mutable holder for one device index int, which setIndex can replace after construction.
 */
package cn.ff.cloudphone.core.eventdef;

public class ChangeDeviceIndex {

    public ChangeDeviceIndex(int index) {
        this.index = index;
    }

    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
