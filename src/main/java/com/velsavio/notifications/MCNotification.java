/*
 * Builds each notification on one fixed channel and group, lets an optional installed Builder add
 * to it, and posts it through NotificationManager. post makes sure the channel exists on Android 8
 * and later, then builds and notifies under the caller's id. If the Builder throws, the error is
 * logged and the base notification is still returned.
 */
package com.velsavio.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/** Builds and posts the game's notifications through the installed builder. */
public final class MCNotification {
    static final String CHANNEL_ID = "velsavio";
    static final String GROUP_KEY = "com.velsavio.notifications.GROUP";
    /**
     * Static and unsynchronized; while null, notifications carry only the base fields.
     */
    private static Builder _builder;

    private MCNotification() {
    }

    public static void setBuilder(Builder builder) {
        _builder = builder;
    }

    public static Notification build(Context context, VelsavioNotification notification) {
        // The app's own icon is the small icon; the title and text come from bigContentTitle and
        // contentText.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(notification.bigContentTitle)
                .setContentText(notification.contentText)
                .setGroup(GROUP_KEY);
        if (_builder != null) {
            try {
                // The Builder edits this same NotificationCompat.Builder in place, so its changes
                // end up in the result.
                _builder.build(builder, notification);
            } catch (Exception e) {
                Log.e("MCNotification", "the notification builder failed", e);
            }
        }
        return builder.build();
    }

    public static void post(Context context, int id, VelsavioNotification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no second channel, so this can run
            // on every post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Velsavio", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Posting again with the same id replaces the earlier notification.
        manager.notify(id, build(context, notification));
    }
}
