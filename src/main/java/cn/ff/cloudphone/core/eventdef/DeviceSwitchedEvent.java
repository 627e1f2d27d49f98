/*
 * Records a switch as two public ints, the from index and the to index, both set at construction.
 */
package cn.ff.cloudphone.core.eventdef;

/**
 * 设备切换事件
 */

public class DeviceSwitchedEvent {
    public int fromIndex;
    public int toIndex;

    public DeviceSwitchedEvent(int fromIndex, int toIndex) {
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }
}
