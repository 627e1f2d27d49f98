/*
 * A stateless CallbackEvent that only logs. A disconnect is logged as an error with the error
 * code's text, while detach messages and running-status strings are logged at debug level; every
 * other callback does nothing. Because it keeps no state, one instance can serve any number of SDK
 * calls.
 */
package cn.ff.cloudphone.base.qc;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvishew.xlog.XLog;
import com.garretix.osdk.angoo.CallbackEvent;
import com.garretix.osdk.angoo.QCIErr;

public class OQcPlayerEvent implements CallbackEvent {
    @Override
    public void onStartAppResult(QCIErr qcIErr, String msg, int rtn) {

    }

    @Override
    public void onDisconnect(QCIErr qcIErr) {
        XLog.e("qc on disconnect " + qcIErr.toString());
    }

    @Override
    public void getView(View view) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    @Override
    public void sendClientMsg(Object o) {

    }

    @Override
    public void onVideoTouchEvent(MotionEvent motionEvent) {

    }

    @Override
    public void onAttachResult(QCIErr qcIErr, String msg, int rtn) {

    }

    @Override
    public void onDetachResult(QCIErr qcIErr, String msg, int rtn) {
        XLog.d(msg);
    }

    @Override
    public void onCrash() {

    }

    @Override
    public void getVideoDelay(long delay) {

    }

    @Override
    public void getAudioDelay(long delay) {

    }

    @Override
    public void onCloseResult(QCIErr qcIErr, String msg, int rtn) {

    }

    @Override
    public void onQIKeyClick(View view) {

    }

    @Override
    public void loading(RelativeLayout relativeLayout) {

    }

    @Override
    public void onRunningStatus(String status) {
        // Status lines carry the "qc->" prefix, so a status "ready" is logged as "qc->ready".
        XLog.d("qc->" + status);
    }
}
