// Stand-in for the unserved Umeng push SDK: only the members this app calls.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.umeng.message.entity.UMessage;

/**
 * Receives pushed messages: a custom (silent) message goes to dealWithCustomMessage, any other is
 * shown as the notification getNotification builds.
 */
public class UmengMessageHandler {

    private static final String CHANNEL_ID = "push";

    public void handleMessage(Context context, UMessage message) {
        if (message.custom != null) {
            dealWithCustomMessage(context, message);
            return;
        }
        Notification notification = getNotification(context, message);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notification != null && manager != null) {
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            }
            manager.notify(message.hashCode(), notification);
        }
    }

    /** A custom message; the default ignores it. */
    public void dealWithCustomMessage(Context context, UMessage message) {
    }

    /** The notification that shows the message's title and text. */
    public Notification getNotification(Context context, UMessage message) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.title)
                .setContentText(message.text)
                .setAutoCancel(true)
                .build();
    }
}
