// Stand-in for the unserved update_app library: only the members this app calls.
package com.vector.update_app.listener;

import com.vector.update_app.UpdateAppBean;

/**
 * Events of the update dialog. After onUpdateNotifyDialogShow exactly one of the others follows:
 * onUpdateNotifyDialogConfirm (update chosen), onUpdateNotifyDialogDecline with which (0 later,
 * 1 ignore this version) or onUpdateNotifyDialogCancel (dialog cancelled).
 */
public interface IUpdateDialogFragmentListener {
    void onUpdateNotifyDialogShow(UpdateAppBean updateAppBean);

    void onUpdateNotifyDialogConfirm(UpdateAppBean updateAppBean);

    void onUpdateNotifyDialogDecline(UpdateAppBean updateAppBean, int which);

    void onUpdateNotifyDialogCancel(UpdateAppBean updateAppBean);
}
