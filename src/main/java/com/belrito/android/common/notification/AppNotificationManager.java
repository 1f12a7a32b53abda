package com.belrito.android.common.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

/**
 * The app's notifications.
 */
public class AppNotificationManager {

    /** The id of the missed-calls notification; its number is the count of new missed calls. */
    public static final int MISSED_CALLS_NOTIFICATION_ID = 1;

    private final NotificationManager notificationManager;

    public AppNotificationManager(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void cancelMissedCallsNotification() {
        notificationManager.cancel(MISSED_CALLS_NOTIFICATION_ID);
    }

    /** The count that the shown missed-calls notification carries, 0 when none is shown. */
    public int getNewMissedCallsCount() {
        for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
            if (notification.getId() == MISSED_CALLS_NOTIFICATION_ID)
                return notification.getNotification().number;
        }
        return 0;
    }
}
