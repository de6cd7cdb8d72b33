package com.velsavio.notifications;

import androidx.core.app.NotificationCompat;

/** Decorates each notification that MCNotification builds. */
public interface Builder {
    void build(NotificationCompat.Builder builder, VelsavioNotification notification) throws Exception;
}
