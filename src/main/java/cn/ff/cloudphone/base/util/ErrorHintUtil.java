/*
 * Shows or logs error text. showError toasts the message from a Result or OemResult, falls back to
 * the given message when that is empty, and does nothing for a null result. showThrowable logs
 * through XLog and toasts only the plain message. The log methods only write XLog debug lines.
 */
package cn.ff.cloudphone.base.util;

import android.text.TextUtils;

import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.product.oem.net.OemResult;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;

public class ErrorHintUtil {

    public static void showError(Result result, String message) {
        if (result == null) {
            return;
        }
        if (TextUtils.isEmpty(result.getErrorDesc())) {
            ToastUtils.showShort(message);
        } else {
            ToastUtils.showShort(result.getErrorDesc());
        }
    }

    public static void showError(OemResult result, String message) {
        if (result == null) {
            return;
        }
        if (TextUtils.isEmpty(result.msg)) {
            ToastUtils.showShort(message);
        } else {
            ToastUtils.showShort(result.msg);
        }
    }

    public static void showThrowable(Throwable throwable, String message) {
        // The two strings are joined with no separator, so "Load failed" and "timeout" log as
        // "Load failedtimeout".
        XLog.d(message + (throwable == null ? "" : throwable.getMessage()));
        ToastUtils.showShort(message);
    }

    public static void logThrowable(Throwable throwable, String message) {
        XLog.d(message + (throwable == null ? "" : throwable.getMessage()));
    }

    public static void logResult(OemResult result, String message) {
        XLog.d(message + (result == null ? "" : result.msg));
    }
}
