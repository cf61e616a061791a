/*
 * Tests the push-message service by feeding it data messages and reading back, through
 * Robolectric's shadows, what was posted, scheduled and sent. Each test gets a fresh application,
 * so notifications and alarms do not carry over between tests. With no activity started, the app
 * counts as in the background. The helpers build messages from key-value pairs and unwrap
 * PendingIntents so their actions and targets can be checked.
 */
package com.pelrifen.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrifen.MainActivity;
import com.pelrifen.MainApplication;
import com.pelrifen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** N1 to N5: Firebase's delivery is played by calling onMessageReceived on the service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Id the service posts text notifications under; a call uses the service's own call id.
     */
    private static final int MESSAGE_ID = 481;
    private static final int CALL_ID = DIAPushNotificationListenerService.MSG_VIDEO_CALL_ID;
    /**
     * The same application the activities get, so starting an activity here changes
     * isInBackground.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final DIAPushNotificationListenerService service = Robolectric.setupService(DIAPushNotificationListenerService.class);

    /**
     * Takes alternating keys and values. For example, ("a","1","b","2") adds a=1 and b=2; an odd
     * count throws on the missing last value.
     */
    private void deliver(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("to");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(message.build());
    }

    /**
     * Returns null when nothing is posted under that id, which the cancel checks rely on.
     */
    private Notification posted(int id) {
        return shadowOf(notificationManager).getNotification(id);
    }

    private void deliverCall(String givenName) {
        deliver("category", "VIDEO_CALL", "practitionerGivenName", givenName, "practitionerFamilyName", "Lee");
    }

    /**
     * The intent a PendingIntent would deliver, read without sending it.
     */
    private Intent savedIntent(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void textMessageInTheBackgroundPostsItsTitleAndBodyAndOpensTheApp() {
        deliver("pinpoint.notification.title", "Results", "pinpoint.notification.body", "Your results are in");

        Notification notification = posted(MESSAGE_ID);
        assertEquals("ca.diagram.dialogue.text_channel", notification.getChannelId());
        assertEquals("Results", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your results are in", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification_logo, notification.getSmallIcon().getResId());
        assertEquals(app.getColor(R.color.accent), notification.color);
        // Tapping opens MainActivity with the redirect action, and the message's data goes in the
        // "data" bundle extra.
        Intent tap = savedIntent(notification.contentIntent);
        assertEquals(DIAPushNotificationListenerService.ACTION_REDIRECT_TO_APP, tap.getAction());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Results", tap.getBundleExtra("data").getString("pinpoint.notification.title"));
    }

    @Test
    public void textMessageKeepsTheDefaultsForMissingOrEmptyFieldsWhateverItsOtherCategory() {
        // Removes the Firebase default icon from the manifest meta-data; the logo must still be
        // used.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("com.google.firebase.messaging.default_notification_icon");
        // Lower-case "video_call" is not a call category. The title is missing and the body is
        // empty, so both fall back to string resources.
        deliver("category", "video_call", "pinpoint.notification.body", "");

        Notification notification = posted(MESSAGE_ID);
        assertEquals(R.drawable.notification_logo, notification.getSmallIcon().getResId());
        assertEquals(app.getString(R.string.message_from_dialogue_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.message_from_dialogue), notification.extras.getString(Notification.EXTRA_TEXT));
        assertNull(posted(CALL_ID));
    }

    @Test
    public void videoCallInTheBackgroundRingsWithActionsAndATimeout() {
        // Taken before delivery, so the alarm can be checked against a 30 s delay with 5 s slack.
        long now = System.currentTimeMillis();
        deliverCall("Ann");

        Notification notification = posted(CALL_ID);
        // The title formats the call string with the default title; the body formats the given and
        // family names.
        assertEquals(app.getString(R.string.call_from_dialogue, app.getString(R.string.message_from_dialogue_title)),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.dialogue_reaching_you, "Ann", "Lee"), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Accept", notification.actions[0].title);
        assertEquals(DIAPushNotificationListenerService.ACTION_ACCEPT_VIDEO_NOTIFICATION, savedIntent(notification.actions[0].actionIntent).getAction());
        assertEquals("Decline", notification.actions[1].title);
        // Swiping the notification away sends the dismiss action to
        // DiaNotificationActionsReceiver.
        Intent dismiss = savedIntent(notification.deleteIntent);
        assertEquals(DIAPushNotificationListenerService.ACTION_DISMISS_VIDEO_NOTIFICATION, dismiss.getAction());
        assertEquals(DiaNotificationActionsReceiver.class.getName(), dismiss.getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(Math.abs(alarm.triggerAtTime - now - 30000) < 5000);
        assertEquals(DIAPushNotificationListenerService.ACTION_DISMISS_VIDEO_NOTIFICATION, savedIntent(alarm.operation).getAction());
    }

    @Test
    public void videoCallWithOnePractitionerNameMissingHasAnEmptyBody() {
        // An empty given name gives an empty body rather than a half-filled sentence.
        deliverCall("");

        assertEquals("", posted(CALL_ID).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void nothingIsPostedWhileAnActivityOfTheAppIsStarted() {
        // Setting up the activity starts it, so the started count is 1 and neither message below
        // is posted.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        MainApplication mainApplication = (MainApplication) app;
        assertFalse(mainApplication.isInBackground());

        deliverCall("Ann");
        deliver("pinpoint.notification.title", "Results");

        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        // Stopping the activity returns the count to zero.
        activity.pause().stop();
        assertTrue(mainApplication.isInBackground());
    }

    @Test
    public void declineAndTimeoutStopTheRinging() throws Exception {
        deliverCall("Ann");
        // actions[1] is Decline; idling the main looper delivers the broadcast before the check.
        posted(CALL_ID).actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(posted(CALL_ID));

        deliverCall("Ann");
        // Firing the scheduled dismiss alarm by hand stands in for waiting 30 s.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(posted(CALL_ID));
    }

    @Test
    public void acceptingOpensTheAppAndStopsTheRinging() {
        deliverCall("Ann");
        Intent accept = savedIntent(posted(CALL_ID).actions[0].actionIntent);
        // Launching with the accept intent covers onCreate. The later newIntent, sent after the
        // activity is stopped, covers onNewIntent.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, accept).setup();
        assertNull(posted(CALL_ID));

        activity.pause().stop();
        deliverCall("Ann");
        activity.newIntent(accept);
        assertNull(posted(CALL_ID));
    }
}
