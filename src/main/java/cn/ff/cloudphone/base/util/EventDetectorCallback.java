/*
 * Callback that EventDetector invokes when enough events arrive within its window.
 */
package cn.ff.cloudphone.base.util;

public interface EventDetectorCallback {
    void onTriggered();
}
