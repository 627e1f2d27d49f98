/*
 * Formats a click event as one debug line through XLog, naming the caller's runtime class and the
 * view, plus extra info when it is given; the two-argument overload passes null info.
 */
package cn.ff.cloudphone.base.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;

public class LogDecor {
    public static void logClick(@NonNull Object object,@NonNull String viewName,@Nullable String info) {
        StringBuilder builder = new StringBuilder("onClick->at:<");
        builder.append(object.getClass().getName()+">,view:<").append(viewName).append(">is clicked,");
        // Null or empty info adds nothing, so the line then ends with a comma.
        if (!TextUtils.isEmpty(info)) {
            builder.append("info:");
            builder.append(info);
        }
        XLog.d(builder.toString());
    }

    public static void logClick(@NonNull Object object,String viewName) {
        logClick(object, viewName, null);
    }

}
