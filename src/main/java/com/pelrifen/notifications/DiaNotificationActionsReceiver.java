package com.pelrifen.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops a ringing call notification when it is declined, swiped away or times out.
 */
public class DiaNotificationActionsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DIAPushNotificationListenerService.ACTION_DISMISS_VIDEO_NOTIFICATION.equals(intent.getAction())) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(DIAPushNotificationListenerService.MSG_VIDEO_CALL_ID);
        }
    }
}
