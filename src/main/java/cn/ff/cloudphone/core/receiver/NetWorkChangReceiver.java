package cn.ff.cloudphone.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ff.cloudphone.core.eventdef.NetWorkChangEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Listens for connectivity changes and posts each new state as a sticky NetWorkChangEvent.
 */
public class NetWorkChangReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Helper.getInstance().update(context);
    }

    /**
     * Holds the single receiver and the last known network state.
     */
    public static class Helper {
        private static final Helper INSTANCE = new Helper();
        private NetWorkChangReceiver receiver;
        private NetWorkChangEvent posted;

        public static Helper getInstance() {
            return INSTANCE;
        }

        /**
         * Registers once, on the application context, so it outlives the calling activity. The
         * current state is read and posted right away.
         */
        public void register(Context context) {
            if (receiver != null) {
                return;
            }
            Context appContext = context.getApplicationContext();
            receiver = new NetWorkChangReceiver();
            appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            update(appContext);
        }

        public boolean isWifi() {
            return posted != null && posted.isConnected() && posted.getNetworkType() == ConnectivityManager.TYPE_WIFI;
        }

        void update(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            boolean connected = info != null && info.isConnected();
            int type = info != null ? info.getType() : -1;
            // posted once per state: register and the sticky broadcast both report the first one
            if (posted != null && posted.isConnected() == connected && posted.getNetworkType() == type) {
                return;
            }
            posted = new NetWorkChangEvent(connected, type);
            EventBus.getDefault().postSticky(posted);
        }
    }
}
