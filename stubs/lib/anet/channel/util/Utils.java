// Stand-in for the unserved anet (network channel) library: only the members this app calls.
package anet.channel.util;

import android.content.Context;

/** Helpers of the network channel library. */
public class Utils {

    /** The running app's Application context (taken from the process's ActivityThread). */
    public static Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application in this process", e);
        }
    }
}
