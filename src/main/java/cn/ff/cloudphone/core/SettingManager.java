/*
 * Typed getters and setters over SettingStorage. Every getter reads its key with its own default
 * and every setter writes it straight back, so nothing is cached in memory and values survive
 * restarts. Enums are stored as their int value() and turned back with valueOf. With nothing
 * saved, strings read as empty and the register time as 0; app mode and server type read as
 * Unknown, definition as Medium, push and GPS sync as on, and the new SDK as off.
 */
package cn.ff.cloudphone.core;

import cn.ff.cloudphone.base.SettingStorage;
import cn.ff.cloudphone.core.datadef.AppMode;
import cn.ff.cloudphone.core.datadef.ServerType;

import com.garretix.sdk.datadef.QCQuality;

/**
 * Typed access to the app settings, kept in SharedPreferences through SettingStorage. SettingStorage
 * must be initialised first (XPhoneManager.init2 does it).
 */
public class SettingManager {
    /**
     * These strings are the names stored on disk; renaming one loses the value already saved under
     * it.
     */
    private static final String KEY_APP_MODE = "app_mode";
    private static final String KEY_SERVER_TYPE = "server_type";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_TICKET = "user_ticket";
    private static final String KEY_USER_REGISTER_TIME = "user_register_time";
    private static final String KEY_USE_NEW_SDK = "use_new_sdk";
    private static final String KEY_RECEIVE_PUSH = "receive_push";
    private static final String KEY_SYNC_GPS = "sync_gps";
    private static final String KEY_DEFINITION = "definition";
    private static final String KEY_SEARCH_HISTORY = "search_history";

    /**
     * Created eagerly when the class loads. It touches no storage until one of its methods is
     * called.
     */
    private static SettingManager instance = new SettingManager();

    public static SettingManager getInstance() {
        return instance;
    }

    /**
     * The storage is looked up on each call rather than held, so this class may load before
     * SettingStorage is initialised, as long as that happens before the first get or put.
     */
    private SettingStorage storage() {
        return SettingStorage.getInstance();
    }

    public AppMode getAppMode() {
        return AppMode.valueOf(storage().getInt(KEY_APP_MODE, AppMode.Unknown.value()));
    }

    public void setAppMode(AppMode appMode) {
        storage().putInt(KEY_APP_MODE, appMode.value());
    }

    public ServerType getServerType() {
        return ServerType.valueOf(storage().getInt(KEY_SERVER_TYPE, ServerType.Unknown.value()));
    }

    public void setServerType(ServerType serverType) {
        storage().putInt(KEY_SERVER_TYPE, serverType.value());
    }

    public String getUserName() {
        return storage().getString(KEY_USER_NAME, "");
    }

    public void setUserName(String userName) {
        storage().putString(KEY_USER_NAME, userName);
    }

    public String getUserId() {
        return storage().getString(KEY_USER_ID, "");
    }

    public void setUserId(String userId) {
        storage().putString(KEY_USER_ID, userId);
    }

    public String getUserTicket() {
        return storage().getString(KEY_USER_TICKET, "");
    }

    public void setUserTicket(String ticket) {
        storage().putString(KEY_USER_TICKET, ticket);
    }

    public long getUserRegisterTime() {
        // A value of 0 means no register time has been stored.
        return storage().getLong(KEY_USER_REGISTER_TIME, 0);
    }

    public void setUserRegisterTime(long registerTime) {
        storage().putLong(KEY_USER_REGISTER_TIME, registerTime);
    }

    public boolean isUseNewSdk() {
        return storage().getBoolean(KEY_USE_NEW_SDK, false);
    }

    public void setUseNewSdk(boolean useNewSdk) {
        storage().putBoolean(KEY_USE_NEW_SDK, useNewSdk);
    }

    public boolean isReceivePush() {
        // Push is on until the user turns it off.
        return storage().getBoolean(KEY_RECEIVE_PUSH, true);
    }

    public void setReceivePush(boolean receivePush) {
        storage().putBoolean(KEY_RECEIVE_PUSH, receivePush);
    }

    public boolean isSyncGps() {
        return storage().getBoolean(KEY_SYNC_GPS, true);
    }

    public void setSyncGps(boolean syncGps) {
        storage().putBoolean(KEY_SYNC_GPS, syncGps);
    }

    public QCQuality getDefinition() {
        return QCQuality.valueOf(storage().getInt(KEY_DEFINITION, QCQuality.Medium.value()));
    }

    public void setDefinition(QCQuality quality) {
        storage().putInt(KEY_DEFINITION, quality.value());
    }

    public String getSearchHistory() {
        // The history is kept as one string; how entries are joined is up to the caller.
        return storage().getString(KEY_SEARCH_HISTORY, "");
    }

    public void setSearchHistory(String history) {
        storage().putString(KEY_SEARCH_HISTORY, history);
    }
}
