/*
 * Collects the settings of one player for an app and builds that player. Settings are public
 * fields with chained setters. build fills in a default ClientInfo when none was set, then creates
 * the QCPlayer with this builder and attaches it to the activity. The key and URL getters read the
 * app config on each call rather than caching it. newCopy lets one set of settings seed another
 * player without sharing the builder.
 */
package com.garretix.sdk;

import android.app.Activity;

import com.garretix.sdk.datadef.QCConnectionType;
import com.garretix.sdk.datadef.QCQuality;
import com.garretix.sdk.network.requester.ClientHelper;
import com.garretix.sdk.network.requester.ClientInfo;

/**
 * Settings of one player of an app. The requesters read the public fields and, through the app,
 * the registration result.
 */
public class QCPlayerBuilder {
    private QCApp mApp;

    public String deviceId;
    public String sessionId;
    public String packName;
    public QCQuality quality = QCQuality.Medium;
    public QCConnectionType connectionType = QCConnectionType.TCP;
    public boolean isRoot;
    public boolean isEphemeral;
    public String netSecISP;
    public String resolution = "";
    /**
     * Null until it is set or until build creates one; once filled it is kept, so later builds and
     * copies reuse it.
     */
    public ClientInfo clientInfo;
    public boolean mute;
    public boolean sendControl = true;
    public boolean connectControl = true;
    /**
     * Seconds to wait for the first video packet; 0 waits forever.
     */
    public int streamTimeout = 10;

    public QCPlayerBuilder(QCApp app) {
        mApp = app;
    }

    /**
     * A new builder of the same app with every setting copied.
     */
    public QCPlayerBuilder newCopy() {
        // Copies field by field, so a field added to this class must be added here too, or copies
        // get its default. clientInfo and the enum values are shared references.
        QCPlayerBuilder copy = new QCPlayerBuilder(mApp);
        copy.deviceId = deviceId;
        copy.sessionId = sessionId;
        copy.packName = packName;
        copy.quality = quality;
        copy.connectionType = connectionType;
        copy.isRoot = isRoot;
        copy.isEphemeral = isEphemeral;
        copy.netSecISP = netSecISP;
        copy.resolution = resolution;
        copy.clientInfo = clientInfo;
        copy.mute = mute;
        copy.sendControl = sendControl;
        copy.connectControl = connectControl;
        copy.streamTimeout = streamTimeout;
        return copy;
    }

    public QCPlayerBuilder deviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public QCPlayerBuilder sessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public QCPlayerBuilder packName(String packName) {
        this.packName = packName;
        return this;
    }

    public QCPlayerBuilder quality(QCQuality quality) {
        this.quality = quality;
        return this;
    }

    public QCPlayerBuilder connectionType(QCConnectionType connectionType) {
        this.connectionType = connectionType;
        return this;
    }

    public QCPlayerBuilder root(boolean root) {
        this.isRoot = root;
        return this;
    }

    public QCPlayerBuilder ephemeral(boolean ephemeral) {
        this.isEphemeral = ephemeral;
        return this;
    }

    public QCPlayerBuilder netSecISP(String netSecISP) {
        this.netSecISP = netSecISP;
        return this;
    }

    /**
     * A player on this activity; its stream view is added to the activity unless the listener
     * places it.
     */
    public QCPlayer build(Activity activity) {
        // The default is stored on the builder itself, so every player built from it afterwards,
        // and every later newCopy, shares the same ClientInfo.
        if (clientInfo == null) {
            clientInfo = ClientHelper.buildClientInfo();
        }
        return new QCPlayer(mApp, this).attachActivity(activity);
    }

    /**
     * Returns the resolution field unchanged; it is the empty string unless set.
     */
    public String getResolutionDesc() {
        return resolution;
    }

    public String getAppKey() {
        return mApp.getAppConfig().appKey;
    }

    public String getQcClientId() {
        return mApp.getAppConfig().qcClientId;
    }

    public String getStartUrl() {
        return mApp.getAppConfig().startUrl;
    }

    public String getAttachUrl() {
        return mApp.getAppConfig().attachUrl;
    }

    public String getDetachUrl() {
        return mApp.getAppConfig().detachUrl;
    }

    public String getCloseUrl() {
        return mApp.getAppConfig().closeUrl;
    }
}
