/*
 * Wraps Android SharedPreferences in static put and get helpers, so callers need only a Context
 * and a key. Every writer commits synchronously and returns whether the write reached storage.
 * Every reader looks up the preferences by name on each call instead of holding a handle. The
 * short-form getters delegate to the forms that take a default, passing fixed fallbacks.
 */
package com.garretix.osdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over two private preference files. "garretix" backs every typed method;
 * "garretix_temp" backs only putTempString and getTempString.
 */
public class SharedPreferencesUtil {
    /**
     * Throwing here stops instantiation even through reflection; the class has only static
     * members.
     */
    private SharedPreferencesUtil() {
        throw new AssertionError();
    }

    /**
     * Key names for callers. No method in this class refers to any of them, so their meaning and
     * value types are set where they are used.
     */
    public static final String KEY_STORE_VIDEO = "store_video";

    public static final String KEY_STORE_VIDEO_DURATION = "store_video_duration";

    /**
     * 是否已经上报
     */
    public static final String KEY_REPORT_STATUS = "report_status";

    /*
     * 调取start的时间
     */
    public static final String KEY_CALL_START_METHOD_TIME = "call_start_method_time";

    public static final String KEY_START_RESP_TIME = "start_resp_time";

    public static final String KEY_START_RESP_RTN = "start_resp_rtn";

    /*
     *  start回调后获取链接的时间
     */
    public static final String KEY_CONNECT_STREAM_TIME = "connect_stream_time";

    public static final String KEY_GET_VIEW_TIME = "get_view_time";

    public static final String KEY_CALL_START_SUCCESS = "call_start_success";

    public static final String KEY_END_TIME = "end_time";

    /*
     * 错误上报次数
     */
    public static final String KEY_ERR_REP_COUNT = "err_rep_count";

    /*
     * 断流上报次数
     */
    public static final String KEY_CONNECT_REP_COUNT = "connect_rep_count";

    public static final String KEY_VIDEO_DATA_ONE = "video_data_one";

    public static final String KEY_VIDEO_DATA_TWO = "video_data_two";

    public static final String KEY_VIDEO_DATA_THREE = "video_data_three";

    public static final String KEY_ACTION= "action";

    /**
     * 是否正常stop
     */
    public static final String KEY_CALL_STOP = "call_stop";

    public static final String KEY_VIDEO_COUNT_ONE_MIN = "video_count_one_min";
    public static final String KEY_VIDEO_COUNT_THREE_MINS = "video_count_three_mins";
    public static final String KEY_VIDEO_COUNT_FIVE_MINS = "video_count_five_mins";



    private static final String DEFAULT_PREFS_NAME = "garretix";
    private static final String TEMP_PREFS_NAME = "garretix_temp";

    /**
     * True when the key exists in the default file with a value of any type. This includes a
     * stored -1 or false, which the short-form getters also return for a missing key.
     */
    public static boolean contains2(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            return true;
        }
        return false;
    }

    /**
     * Empties only the default file; entries written with putTempString remain. Returns the commit
     * result.
     */
    public static boolean clear2(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.edit().clear().commit();
    }


    /**
     * commit writes to storage before returning, so this blocks the calling thread; false means
     * the write failed.
     */
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }


    /**
     * Returns null for a missing key. Like every typed getter here, it throws ClassCastException
     * if the key holds a value of another type.
     */
    public static String getString3(Context context, String key) {
        return getString2(context, key, null);
    }

    public static String getString2(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }


    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        return editor.commit();
    }


    /**
     * A stored -1 and a missing key both read as -1; call contains2 when the difference matters.
     */
    public static int getInt2(Context context, String key) {
        return getInt3(context, key, -1);
    }

    public static int getInt3(Context context, String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }


    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        return editor.commit();
    }


    /**
     * Same -1 fallback as getInt2, widened to long.
     */
    public static long getLong2(Context context, String key) {
        return getLong3(context, key, -1L);
    }

    public static long getLong3(Context context, String key, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }


    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }


    /**
     * The int -1 widens to -1.0f, so a missing key reads as -1.0.
     */
    public static float getFloat2(Context context, String key) {
        return getFloat3(context, key, -1);
    }

    public static float getFloat3(Context context, String key, float defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getFloat(key, defaultValue);
    }


    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }


    /**
     * A missing key reads as false, the same as a stored false.
     */
    public static boolean getBoolean2(Context context, String key) {
        return getBoolean3(context, key, false);
    }

    public static boolean getBoolean3(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Writes to the separate temp file, which clear2 does not touch and the typed getters never
     * read.
     */
    public static boolean putTempString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(TEMP_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * A missing key gives an empty string here, unlike getString3, which gives null.
     */
    public static String getTempString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(TEMP_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

}
