/*
 * Posts high-importance notifications on a channel chosen by type. The constructor creates or
 * refreshes the channel, and each send builds a notification on it. A tap opens any intent set
 * through setContentIntent.
 */
package com.syrerix.home.common.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Posts a local notification on the channel of the given type, opening contentIntent on a tap.
 */
public class NotificationUtils {

    private final Context context;
    private final String channelId;
    private PendingIntent contentIntent;

    public NotificationUtils(Context context, int type) {
        this.context = context.getApplicationContext();
        // For example, type 2 gives channel id "channel_2", named "Alerts 2". Instances with the
        // same type share one channel.
        this.channelId = "channel_" + type;
        NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // For an existing id the system keeps the importance the channel already has, so
            // constructing again does not reset user changes.
            manager.createNotificationChannel(new NotificationChannel(channelId, "Alerts " + type, NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * Returns this, so it can be chained before a send. Without it, tapping the notification opens
     * nothing.
     */
    public NotificationUtils setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    /** number is the count shown on the app icon. */
    public void sendNotificationCompat(int id, String title, String content, int smallIcon, int number) {
        // setAutoCancel removes the notification when tapped. PRIORITY_HIGH applies where channels
        // are not used.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setNumber(number)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Posting again with the same id replaces the earlier notification rather than adding
            // one.
            manager.notify(id, builder.build());
        }
    }
}
