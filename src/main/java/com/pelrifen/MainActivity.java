/*
 * Hosts the React Native JS component registered as "pelrifen". onCreate checks the launching
 * intent and onNewIntent checks each later one, so the call notification is cancelled whichever
 * way the accept action reaches the activity.
 */
package com.pelrifen;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.pelrifen.notifications.DIAPushNotificationListenerService;

/**
 * Runs the JS app. Opened by the accept action of a call notification, it cancels that
 * notification so the phone stops ringing.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "pelrifen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelRingingCall(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls return this one and not the intent
        // that first created the activity.
        setIntent(intent);
        cancelRingingCall(intent);
    }

    private void cancelRingingCall(Intent intent) {
        // Intents with any other action, or with none, leave notifications alone.
        if (DIAPushNotificationListenerService.ACTION_ACCEPT_VIDEO_NOTIFICATION.equals(intent.getAction())) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(DIAPushNotificationListenerService.MSG_VIDEO_CALL_ID);
        }
    }
}
