// Stand-in for the unserved Umeng push SDK: only the members this app calls, in process, no network.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

/**
 * Keeps the alias, the device token and the message handler of this process, and hands a message
 * that is delivered to it (by a test, through deliverMessage) to the registered handler.
 */
public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private String alias;
    private String registrationId;
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Binds the alias of the given type to this device; the callback hears the outcome. */
    public void setAlias(String alias, String type, UTrack.ICallBack callback) {
        this.alias = alias;
        if (callback != null) {
            callback.onMessage(true, "alias " + type + " set");
        }
    }

    public String getAlias() {
        return alias;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    /** Called from each activity's onCreate; in process there is no channel to start. */
    public void onAppStart() {
    }

    /**
     * Registers this device for push: the token is the one set before, else the one this install
     * keeps (made once and stored in its preferences).
     */
    public void register(IUmengRegisterCallback callback) {
        if (registrationId == null) {
            SharedPreferences prefs = context.getSharedPreferences("push_agent", Context.MODE_PRIVATE);
            registrationId = prefs.getString("device_token", null);
            if (registrationId == null) {
                registrationId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("device_token", registrationId).apply();
            }
        }
        callback.onSuccess(registrationId);
    }

    /** The device token; null until registered or set. */
    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String deviceToken) {
        this.registrationId = deviceToken;
    }

    /** Hands a message to the registered handler, as the push channel would; false without one. */
    public boolean deliverMessage(UMessage message) {
        if (messageHandler == null) {
            return false;
        }
        messageHandler.handleMessage(context, message);
        return true;
    }
}
