// Stand-in for the unserved Umeng analytics SDK: only the members this app calls, in process, no network.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records page resumes/pauses and events in memory. */
public class MobclickAgent {

    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Context context) {
        events.add("resume:" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        events.add("pause:" + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    /** What was recorded so far, oldest first. */
    public static List<String> getRecorded() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
