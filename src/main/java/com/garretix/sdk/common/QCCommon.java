package com.garretix.sdk.common;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers shared by the sdk. Byte conversions are big-endian.
 */
public class QCCommon {
    private static final String TAG = "qcsdk";

    public static <T> T checkNotNull(T object, String msg) {
        if (object == null) {
            throw new NullPointerException(msg);
        }
        return object;
    }

    public static int bytesToInt(byte[] bytes) {
        return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static String getStackTraceString(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Logs a misuse of the sdk; source names who found it and may be null.
     */
    public static void reportError(Object source, String msg) {
        MyLog.e(TAG, (source == null ? "" : source + ": ") + msg);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Lower-case hex MD5 of the text.
     */
    public static String checksum(String text) {
        return MD5Util.md5Hex(text);
    }
}
