// Stand-in for the unserved update_app library: only the members this app calls.
package com.vector.update_app.listener;

import com.vector.update_app.UpdateAppBean;

/**
 * Events of the update dialog. After a (shown) exactly one of the others follows: b (update
 * chosen), a with which (0 later, 1 ignore this version) or c (dialog cancelled).
 */
public interface IUpdateDialogFragmentListener {
    void a(UpdateAppBean updateAppBean);

    void b(UpdateAppBean updateAppBean);

    void a(UpdateAppBean updateAppBean, int which);

    void c(UpdateAppBean updateAppBean);
}
