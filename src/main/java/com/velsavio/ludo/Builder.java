/*
 * Adds inbox-style grouping to a notification that carries grouped child notifications: the child
 * count becomes the badge number and each child's content text becomes one line under the parent's
 * big title and summary text.
 */
package com.velsavio.ludo;

import androidx.core.app.NotificationCompat;

import com.velsavio.notifications.VelsavioNotification;

public class Builder implements com.velsavio.notifications.Builder {
    @Override
    public void build(NotificationCompat.Builder builder, VelsavioNotification notification) throws Exception
    {
        if (notification.grouped.size() != 0) {
            // Only a non-empty summaryText marks this as the group summary, and a null summaryText
            // throws here; with an empty grouped list the builder is left unchanged.
            builder.setGroupSummary(!notification.summaryText.isEmpty())
                    .setNumber(notification.grouped.size());

            // build summary
            NotificationCompat.InboxStyle summary = new NotificationCompat.InboxStyle();
            for (VelsavioNotification grouped : notification.grouped) {
                summary.addLine(grouped.contentText);
            }
            summary.setBigContentTitle(notification.bigContentTitle)
                    .setSummaryText(notification.summaryText);

            builder.setStyle(summary);
        }
    }
}
