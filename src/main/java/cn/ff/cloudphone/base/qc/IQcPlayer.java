/*
 * Defines what a cloud-phone player offers the app: start a remote app session or attach to an
 * existing one, close or detach it, change video quality, send back, home and menu input and app
 * messages, and fetch network test items. Session outcomes arrive through the QCPlayerEvent and
 * QCPlayerCloseCallback arguments. NewQcPlayer and OQcPlayer implement it over two SDK interfaces.
 */
package cn.ff.cloudphone.base.qc;

import android.app.Activity;

import com.garretix.osdk.angoo.QCIDefinition;
import com.garretix.osdk.angoo.SendMsgCallback;
import com.garretix.sdk.QCNetTestItem;
import com.garretix.sdk.QCPlayerCloseCallback;
import com.garretix.sdk.QCPlayerEvent;

import java.util.List;

public interface IQcPlayer {
    boolean start(
            boolean book,
            String packName,
            QCIDefinition qci,
            String pcName,
            boolean eventCb,
            boolean ephemeral,
            String onLinePcName,
            Activity activity,
            QCPlayerEvent QCPlayerEvent);

    boolean close(String pcName,
                  String session,
                  String time,
                  QCPlayerCloseCallback QCPlayerCloseCallback);

    boolean detach(long session, QCPlayerCloseCallback QCPlayerCloseCallback);

    boolean attach(String pcName, String session, QCIDefinition qci, String ipName, boolean attachCb, Activity activity, QCPlayerEvent QCPlayerEvent1);

    boolean setVideoQuality(QCIDefinition qci);

    void sendAppMessage(String pack, String msg, int ime, SendMsgCallback sendMsgCallback);

    boolean sendBackKey();

    boolean sendHomeKey();

    boolean sendMenuKey();

    List<QCNetTestItem> getNetworkTestItems2();
}
