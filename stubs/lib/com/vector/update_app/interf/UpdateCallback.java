// Stand-in for the unserved update_app library: only the members this app calls.
package com.vector.update_app.interf;

import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;

/**
 * What the update check does with the server's answer (on the main thread): parseJson turns the
 * body into a bean; when it offers a new version update() runs, else noNewApp.
 */
public interface UpdateCallback {

    /** The body as an UpdateAppBean (see UpdateAppBean for the JSON fields). */
    UpdateAppBean parseJson(String json);

    void update(UpdateAppBean updateApp, UpdateAppManager updateAppManager);

    /** No newer version, or the check failed (error is then the reason, else null). */
    void noNewApp(String error);
}
