/*
 * Eager singleton wrapping a private SharedPreferences file named "xphone". init must run with a
 * Context before any put or get, since prefs is null until then. Each put opens its own editor and
 * calls apply, which updates memory at once and writes to disk in background. Each get returns def
 * for a missing key; reading a key stored as another type throws ClassCastException.
 */
package cn.ff.cloudphone.base;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingStorage {

    private static SettingStorage instance = new SettingStorage();

    private SharedPreferences prefs;

    public static SettingStorage getInstance() {
        return instance;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("xphone", Context.MODE_PRIVATE);
    }

    /**
     * Each put applies its own edit, so several puts in a row are separate writes, not one batch.
     */
    public void putBoolean(String key, boolean b) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, b);
        edit.apply();
    }

    public void putString(String key, String s) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, s);
        edit.apply();
    }

    public void putInt(String key, int i) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, i);
        edit.apply();
    }

    public void putLong(String key, long i) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, i);
        edit.apply();
    }

    public void putFloat(String key, float i) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat(key, i);
        edit.apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public float getFloat(String key, float def) {
        return prefs.getFloat(key, def);
    }
}
