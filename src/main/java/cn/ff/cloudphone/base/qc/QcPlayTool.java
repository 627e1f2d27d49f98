/*
 * Launches the play screen, a QcPlayActivityBase subclass registered through setPlayActivityClass,
 * in try, normal or resume mode by packing the session's settings into Intent extras under the
 * KEY_ names. Each start method returns false without launching when the activity is null, the
 * device id is empty or no activity class is set. Otherwise it writes its fixed extras, copies the
 * caller's params over them and calls startActivity. true therefore means the screen was
 * requested, not that a session started.
 */
package cn.ff.cloudphone.base.qc;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;

public class QcPlayTool {
    /**
     * 试玩模式
     */
    final static String MODE_TRY = "try";
    /**
     * 正常模式
     */
    final static String MODE_NORMAL = "normal";
    /**
     * 续玩模式
     */
    final static String MODE_RESUME = "resume";

    final static String MODE_CLOSE = "close";
    final static String MODE_DETACH = "detach";

    /**
     * Built when the class loads. Its playActivityClass is the one field every start method reads,
     * so setPlayActivityClass must be called on this same object first.
     */
    final static QcPlayTool INSTANCE = new QcPlayTool();

    static QcPlayTool getInstance() {
        return INSTANCE;
    }

    /**
     * Caller params share this key space, so a params entry named "Session" would overwrite the
     * session extra.
     */
    final static String KEY_START_MODE = "StartMode";
    final static String KEY_DEVICE_ID = "DeviceId";
    final static String KEY_PACK_NAME = "PackName";
    final static String KEY_SESSION = "Session";
    final static String KEY_HOST_NAME = "HostName";
    final static String KEY_APP_NAME = "AppName";
    final static String KEY_END_OPE = "EndOpe";
    final static String KEY_CAN_HANGUP = "CanHangup";
    final static String KEY_MAX_PLAY_TIME = "MaxPlayTime";
    final static String KEY_QC_NAME = "QcName";

    private Class<? extends QcPlayActivityBase> playActivityClass;

    QcPlayTool() {
    }

    public void setPlayActivityClass(Class<? extends QcPlayActivityBase> cls) {
        playActivityClass = cls;
    }

    /**
     * 启动试玩
     */
    public boolean startTry(Activity act, String deviceId, String packName,
                            int maxPlayTime, Map<String, String> params) {
        if (act == null) {
            return false;
        }
        // An empty deviceId is rejected, as is an empty packName. Resume checks only
        // the deviceId.
        if (TextUtils.isEmpty(deviceId) ||
                TextUtils.isEmpty(packName)) {
            return false;
        }
        if (playActivityClass == null) {
            return false;
        }
        Intent I = new Intent(act, playActivityClass);
        // QcName is put as an empty string in every mode.
        I.putExtra(KEY_QC_NAME, "");
        I.putExtra(KEY_START_MODE, MODE_TRY);
        I.putExtra(KEY_DEVICE_ID, deviceId);
        I.putExtra(KEY_PACK_NAME, packName);
        I.putExtra(KEY_MAX_PLAY_TIME, maxPlayTime);
        // Try mode always forbids hanging up, normal mode takes canHangUp from the caller, and
        // resume mode always allows it.
        I.putExtra(KEY_CAN_HANGUP, false);
        // Params are copied last as String extras, so an entry with key "MaxPlayTime" replaces the
        // int extra with a String under the same key.
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                I.putExtra(item.getKey(), item.getValue());
            }
        }
        act.startActivity(I);
        return true;
    }

    public boolean startNormal(Activity act, String deviceId, String packName,
                               String appName, boolean canHangUp, int maxPlayTime) {
        // Passes null params, which skips the copy loop in the full overload.
        return startNormal(act, deviceId, packName, appName, canHangUp, maxPlayTime, null);
    }

    /**
     * 启动正常模式
     */
    public boolean startNormal(Activity act, String deviceId, String packName,
                               String appName, boolean canHangUp, int maxPlayTime,
                               Map<String, String> params) {
        if (act == null) {
            return false;
        }
        if (TextUtils.isEmpty(deviceId) ||
                TextUtils.isEmpty(packName)) {
            return false;
        }
        if (playActivityClass == null) {
            return false;
        }
        Intent I = new Intent(act, playActivityClass);
        I.putExtra(KEY_QC_NAME, "");
        I.putExtra(KEY_START_MODE, MODE_NORMAL);
        I.putExtra(KEY_DEVICE_ID, deviceId);
        I.putExtra(KEY_PACK_NAME, packName);
        // appName is not checked, so a null or empty name is stored as given.
        I.putExtra(KEY_APP_NAME, appName);
        I.putExtra(KEY_MAX_PLAY_TIME, maxPlayTime);
        I.putExtra(KEY_CAN_HANGUP, canHangUp);
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                I.putExtra(item.getKey(), item.getValue());
            }
        }
        act.startActivity(I);
        return true;
    }

    public boolean startResume(Activity act, String deviceId, String session) {
        return startResume(act, deviceId, session, null);
    }

    /**
     * 启动续玩
     */
    public boolean startResume(Activity act, String deviceId, String session,
                               Map<String, String> params) {
        if (act == null) {
            return false;
        }
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        if (playActivityClass == null) {
            return false;
        }
        Intent I = new Intent(act, playActivityClass);
        I.putExtra(KEY_QC_NAME, "");
        I.putExtra(KEY_START_MODE, MODE_RESUME);
        I.putExtra(KEY_DEVICE_ID, deviceId);
        // session is stored as given and may be null or empty.
        I.putExtra(KEY_SESSION, session);
        // Resume always writes MaxPlayTime as 0; a params entry with that key would replace it
        // with a String.
        I.putExtra(KEY_MAX_PLAY_TIME, 0);
        I.putExtra(KEY_CAN_HANGUP, true);
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                I.putExtra(item.getKey(), item.getValue());
            }
        }
        act.startActivity(I);
        return true;
    }
}
