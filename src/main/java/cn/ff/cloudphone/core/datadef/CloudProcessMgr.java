/*
 * List of the processes of one CloudDevice. The device set by setDevice supplies the id used by
 * CloudProcess.close, and removeProcess drops the matching entry.
 */
package cn.ff.cloudphone.core.datadef;

import android.text.TextUtils;

import cn.ff.cloudphone.base.util.ListDataSet;

public class CloudProcessMgr extends ListDataSet<CloudProcess> {
    private CloudDevice device;

    public void setDevice(CloudDevice device) {
        this.device = device;
    }

    /**
     * Removes only the first entry whose session id matches. TextUtils.equals treats two nulls as
     * equal. Returns whether anything was removed.
     */
    boolean removeProcess(String sessionId) {
        for (int i = 0; i < size(); ++i) {
            if (TextUtils.equals(get(i).getSessionId(), sessionId)) {
                remove(i);
                return true;
            }
        }
        return false;
    }

    public String getDeviceId() {
        return device.getDeviceId();
    }

    public CloudDevice getDevice() {
        return device;
    }
}
