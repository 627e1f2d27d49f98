/*
 * Implements IQcPlayer over the builder-style QCPlayer taken from the QcApp's player SDK. start
 * and attach each build a new QCPlayer for the given activity and keep it in the player field.
 * close, detach and the key methods then act on that field, so start or attach must run first. The
 * event callback given to start or attach is kept in playerEvent.
 */
package cn.ff.cloudphone.base.qc;

import android.app.Activity;

import com.garretix.osdk.angoo.QCIDefinition;
import com.garretix.osdk.angoo.SendMsgCallback;
import com.garretix.sdk.QCNetTestItem;
import com.garretix.sdk.QCPlayer;
import com.garretix.sdk.QCPlayerCloseCallback;
import com.garretix.sdk.QCPlayerEvent;
import com.garretix.sdk.datadef.QCConnectionType;
import com.garretix.sdk.datadef.QCQuality;

import java.util.List;

public class NewQcPlayer implements IQcPlayer {
    QCPlayerEvent playerEvent;
    QcApp app;
    /**
     * Null until start or attach runs; close and detach check it and return false while it is
     * null.
     */
    QCPlayer player;

    public NewQcPlayer(QcApp app) {
        this.app = app;
    }

    @Override
    public boolean start(boolean book, String packName, QCIDefinition qci, String pcName, boolean eventCb,
                         boolean ephemeral, String onLinePcName, Activity activity,
                         QCPlayerEvent QCPlayerEvent) {
        playerEvent = QCPlayerEvent;

        // book maps to root, pcName to deviceId, and qci goes through QCQuality.fromQcDefinition.
        // eventCb picks the connection type: QCP when true, TCP when false.
        player = app.getPlayerSdk().newBulder()
                .root(book)
                .packName(packName)
                .quality(QCQuality.fromQcDefinition(qci))
                .deviceId(pcName)
                .ephemeral(ephemeral)
                .connectionType(eventCb ? QCConnectionType.QCP : QCConnectionType.TCP)
                .build(activity);
        player.start(playerEvent);
        return false;
    }

    @Override
    public boolean close(String pcName, String session, String time, QCPlayerCloseCallback QCPlayerCloseCallback) {
        if (player == null) {
            return false;
        }
        player.close(QCPlayerCloseCallback);
        return true;
    }

    @Override
    public boolean detach(long session, QCPlayerCloseCallback QCPlayerCloseCallback) {
        if (player == null) {
            return false;
        }
        // The long session is narrowed to int, so a value above the int range wraps; for example,
        // 4294967297 becomes 1.
        player.detach((int) session, QCPlayerCloseCallback);
        return true;
    }

    @Override
    public boolean attach(String pcName, String session, QCIDefinition qci, String ipName,
                          boolean attachCb, Activity activity, QCPlayerEvent QCPlayerEvent) {
        // Replaces any previous player with one built from session, device and ISP name; qci and
        // attachCb are not passed to the builder.
        player = app.getPlayerSdk().newBulder()
                .sessionId(session)
                .deviceId(pcName)
                .netSecISP(ipName)
                .build(activity);
        player.attach(QCPlayerEvent);
        this.playerEvent = QCPlayerEvent;
        return false;
    }

    @Override
    public boolean setVideoQuality(QCIDefinition qci) {
        return false;
    }

    @Override
    public void sendAppMessage(String pack, String msg, int ime, SendMsgCallback sendMsgCallback) {

    }

    @Override
    public boolean sendBackKey() {
        player.sendKeyEvent(4);
        return true;
    }

    @Override
    public boolean sendHomeKey() {
        player.sendKeyEvent(3);
        return true;
    }

    @Override
    public boolean sendMenuKey() {
        // Menu is sent as a client message to "procmanager" with an empty body, not as a key
        // event.
        player.sendClientMsg("procmanager", "");
        return true;
    }

    @Override
    public List<QCNetTestItem> getNetworkTestItems2() {
        return app.getPlayerSdk().getNetworkTestItems();
    }
}
