package cn.ff.cloudphone.base.util;

import com.blankj.utilcode.util.FileUtils;
import com.garretix.sdk.common.QCCommon;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: dates, prices, stack traces and files.
 */
public class Util {

    /**
     * Seconds since the epoch as a local date, e.g. "2020-05-01 12:30".
     */
    public static String formatDate(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /**
     * A price in yuan with at most two decimals and no trailing zeros: "19.90" gives "19.9" and
     * "10.0" gives "10". Text that is not a number is returned as it is.
     */
    public static String formatPrice(String price) {
        try {
            return new DecimalFormat("0.##").format(new BigDecimal(price.trim()));
        } catch (Exception e) {
            return price;
        }
    }

    public static String getStackTraceString(Throwable throwable) {
        return throwable == null ? "" : QCCommon.getStackTraceString(throwable);
    }

    public static boolean isApkFile(String path) {
        return path != null && path.toLowerCase(Locale.US).endsWith(".apk");
    }

    /**
     * Asks the media scanner to index a file just written, so it shows in the gallery.
     */
    public static void notifyFileSaved(String path) {
        FileUtils.notifySystemToScan(path);
    }
}
