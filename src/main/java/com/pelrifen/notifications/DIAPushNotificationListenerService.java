/*
 * Shows system notifications for incoming Firebase push messages while the app is in the
 * background, choosing between a ringing video-call alert and a plain text alert.
 * onMessageReceived hands each message to handleReceivedMessage, which reloads the manifest
 * meta-data into the shared metadata field, copies the message data into a map and picks a builder
 * by its category entry. Both builders read that field for their icon and colour, so the load has
 * to come first. The call alert pairs an accept activity intent with a dismiss broadcast that is
 * also its delete intent and the target of a 30-second alarm. Text alerts open the main activity
 * with the message data attached.
 */
package com.pelrifen.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.dieam.reactnativepushnotification.modules.RNPushNotificationListenerService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrifen.MainActivity;
import com.pelrifen.MainApplication;
import com.pelrifen.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DIAPushNotificationListenerService extends RNPushNotificationListenerService {
    /**
     * Action strings set on the intents built below: accept and redirect go on activity intents
     * for MainActivity, and dismiss goes on the broadcast to DiaNotificationActionsReceiver.
     */
    public static final String ACTION_ACCEPT_VIDEO_NOTIFICATION = "ca.diagram.dialogue" + "accept_video_notification";
    public static final String ACTION_DISMISS_VIDEO_NOTIFICATION = "ca.diagram.dialogue" + "dismiss_video_notification";
    public static final String ACTION_REDIRECT_TO_APP = "ca.diagram.dialogue" + "redirect_to_app";
    private static final String LOG_TAG = "DIA notifications";
    private static final String METADATA_KEY_NOTIFICATION_COLOR = "com.google.firebase.messaging.default_notification_color";
    private static final String METADATA_KEY_NOTIFICATION_ICON = "com.google.firebase.messaging.default_notification_icon";
    private static final String KEY_PINPOINT_MSG_TITLE = "pinpoint.notification.title";
    private static final String KEY_PINPOINT_MSG_COPY = "pinpoint.notification.body";
    private static final String KEY_PRACTITIONER_SURNAME = "practitionerFamilyName";
    private static final String KEY_PRACTITIONER_NAME = "practitionerGivenName";
    private static final String CHANNEL_ID_VIDEO = "video_channel";
    private static final String CHANNEL_ID_TEXT = "text_channel";
    private static final String CHANNEL_ID_HABIT = "habit_channel";
    /**
     * Fixed id for the call alert, so each new call replaces the one already shown; because it is
     * public, other classes can cancel the alert by this id.
     */
    public static final int MSG_VIDEO_CALL_ID = 42;
    /**
     * Fixed id for text alerts, so a new message replaces the one already shown instead of
     * stacking.
     */
    private static final int MSG_NOTIFICATION_ID = 481;
    /**
     * Delay in milliseconds before the dismissal alarm fires: 30000 ms is 30 seconds after the
     * call alert is posted.
     */
    private static final long NOTIFICATION_TIMEOUT = 30000;
    /**
     * Request codes passed to PendingIntent. The accept activity intent and the dismiss broadcast
     * share 500 but stay distinct, because one is an activity PendingIntent and the other a
     * broadcast; text alerts use 600.
     */
    private static final int REQUEST_CODE_VIDEO = 500;
    private static final int REQUEST_CODE_MESSAGE = 600;
    private static final String KEY_CATEGORY = "category";
    private static final String CAT_VIDEO_CALL = "VIDEO_CALL";
    /**
     * Manifest meta-data, refreshed by loadAppMetadata on every message and read by the icon and
     * colour lookups; it can be null when the manifest declares no meta-data.
     */
    private Bundle metadata;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        handleReceivedMessage(getApplicationContext(), message);
    }

    private void handleReceivedMessage(Context context, RemoteMessage remoteMessage) {
        // Must run before either builder, since both read metadata for the small icon and the
        // colour.
        loadAppMetadata(context);
        Map<String, String> extractedMessage = extractInfo(remoteMessage);
        // Example: data {"category":"VIDEO_CALL"} gives the call alert, while "video_call" or a
        // missing category falls through to the text alert.
        boolean isVideo = hasVideoCategory(extractedMessage);
        // All notifications ignored if app in foreground
        if (((MainApplication) getApplication()).isInBackground()) {
            if (isVideo) {
                triggerVideoNotification(context, extractedMessage, "ca.diagram.dialogue.video_channel");
            } else {
                triggerMessageNotification(context, extractedMessage, "ca.diagram.dialogue.text_channel");
            }
        }
    }

    /**
     * Builds the text alert. The string-resource defaults are replaced by the pinpoint title and
     * body entries only when those are non-empty, so a message without them still shows the
     * generic title and text.
     */
    private void triggerMessageNotification(Context context, Map<String, String> extractedMessage, String channelId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        String title = context.getString(R.string.message_from_dialogue_title);
        String text = context.getString(R.string.message_from_dialogue);
        String info = extractedMessage.get(KEY_PINPOINT_MSG_TITLE);
        String message = extractedMessage.get(KEY_PINPOINT_MSG_COPY);
        if (!TextUtils.isEmpty(info)) {
            title = info;
        }
        if (!TextUtils.isEmpty(message)) {
            text = message;
        }
        // A tap opens MainActivity with the redirect action and a copy of all message data.
        // FLAG_UPDATE_CURRENT swaps the extras of an existing PendingIntent with request code 600,
        // so the latest message's data is delivered. On Android 12 (S) and above a mutability flag
        // must be given, here FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_MESSAGE,
                getMainActivityIntent(context, ACTION_REDIRECT_TO_APP, extractedMessage), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        // setContentIntent is called twice and the builder keeps the last value, so a tap fires
        // the redirect intent rather than the accept intent. BigTextStyle lets a long body expand
        // past one line when the alert is opened.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentText(text)
                .setColor(getColorFromMetadata(context))
                .setSmallIcon(getIconFromMetadata())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(createAcceptPendingIntent(context))
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setTicker(title)
                .setOnlyAlertOnce(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // The flag matches setAutoCancel so the alert goes away once tapped, and default lights
        // are added to whatever defaults the builder set.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notificationManager.notify(MSG_NOTIFICATION_ID, notification);
    }

    /**
     * Builds an intent for MainActivity with the given action. SINGLE_TOP sends it to an existing
     * top instance instead of stacking another, and NEW_TASK lets it start from outside an
     * activity. When the map is non-null, every entry is copied as a string into a Bundle stored
     * under the "data" extra. A null map, as the accept intent passes, adds no extras.
     */
    private Intent getMainActivityIntent(Context context, String action, Map<String, String> extractedMessage) {
        Intent intent = new Intent(action);
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extractedMessage != null) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : extractedMessage.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            intent.putExtra("data", bundle);
        }
        return intent;
    }

    /**
     * On NameNotFoundException the field becomes an empty Bundle, so both lookups take their
     * defaults. When the manifest has no meta-data, metaData itself is null, and the lookups fall
     * back through their catch blocks.
     */
    private void loadAppMetadata(Context context) {
        try {
            metadata = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("RNPushNotification", "Error reading application meta, falling back to defaults");
            metadata = new Bundle();
        }
    }

    /**
     * Builds the accept-action intent for MainActivity with no message data; it is used by the
     * text alert builder and by the call alert's accept button.
     */
    protected PendingIntent createAcceptPendingIntent(Context context) {
        return PendingIntent.getActivity(context, REQUEST_CODE_VIDEO,
                getMainActivityIntent(context, ACTION_ACCEPT_VIDEO_NOTIFICATION, null), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Posts the ringing call alert, then resets the dismissal alarm. The body names the
     * practitioner only when both name entries are non-empty; if either is missing the body stays
     * empty and only the title shows.
     */
    private void triggerVideoNotification(Context context, Map<String, String> extractedMessage, String channelId) {
        // Use an expiration notification and have it trigger on delete
        // Schedule notification expiration time on delete
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // The title is the call_from_dialogue format filled with the message_from_dialogue_title
        // string.
        String title = context.getString(R.string.call_from_dialogue, context.getString(R.string.message_from_dialogue_title));
        String givenName = extractedMessage.get(KEY_PRACTITIONER_NAME);
        String surname = extractedMessage.get(KEY_PRACTITIONER_SURNAME);
        String body = "";
        if (!TextUtils.isEmpty(surname) && !TextUtils.isEmpty(givenName)) {
            // The given name and then the surname fill the dialogue_reaching_you format, in that
            // order.
            body = String.format(context.getString(R.string.dialogue_reaching_you), givenName, surname);
        }
        AlarmManager alarmManager;
        // One dismiss PendingIntent serves as the decline button, the delete intent and the alarm
        // target, so swiping, declining and timing out all send the same broadcast.
        PendingIntent cancelPendingIntent = createCancelPendingIntent(context);
        PendingIntent acceptPendingIntent = createAcceptPendingIntent(context);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(title)
                .setContentText(body)
                .setColor(getColorFromMetadata(context))
                .setSmallIcon(getIconFromMetadata())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .addAction(android.R.drawable.sym_call_incoming, context.getString(R.string.accept), acceptPendingIntent)
                .setAutoCancel(true)
                .setDeleteIntent(cancelPendingIntent)
                .addAction(android.R.drawable.sym_call_missed, context.getString(R.string.decline), cancelPendingIntent)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), AudioManager.STREAM_VOICE_CALL)
                .setVibrate(createVibrationPattern())
                .setTicker(title)
                .setOnlyAlertOnce(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        Notification notification = builder.build();
        notification.defaults += Notification.DEFAULT_LIGHTS;
        // FLAG_INSISTENT repeats the ringtone until the alert is cancelled or acted on. Together
        // with PRIORITY_MAX, the ringtone on the voice-call stream and the vibration, this makes
        // the alert behave like an incoming call.
        notification.flags |= Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(MSG_VIDEO_CALL_ID, notification);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first drops any alarm left by an earlier call, so the new 30-second window
        // starts now rather than at the earlier call's deadline.
        cancelDismissalAlarm(alarmManager, cancelPendingIntent);
        scheduleDismissalAlarm(alarmManager, cancelPendingIntent);
    }

    /**
     * Every call builds an equal explicit intent with the same request code, so the system returns
     * the same PendingIntent. That lets cancelDismissalAlarm match an alarm set earlier.
     */
    protected PendingIntent createCancelPendingIntent(Context context) {
        Intent cancelIntent = new Intent(ACTION_DISMISS_VIDEO_NOTIFICATION);
        cancelIntent.setClass(context, DiaNotificationActionsReceiver.class);
        // Cancel PendingIntent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getBroadcast(context, REQUEST_CODE_VIDEO, cancelIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getBroadcast(context, REQUEST_CODE_VIDEO, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /*
     * Cancels any previously scheduled dismissal alarm
     */
    protected void cancelDismissalAlarm(AlarmManager alarmManager, PendingIntent cancelPendingIntent) {
        alarmManager.cancel(cancelPendingIntent);
    }

    /*
     * Schedules the dismissal of the call notification after the timeout
     */
    protected void scheduleDismissalAlarm(AlarmManager alarmManager, PendingIntent cancelPendingIntent) {
        // RTC_WAKEUP counts in wall-clock time and wakes the device, so the dismissal fires even
        // during sleep. set() is inexact from API 19, so the broadcast may arrive somewhat after
        // 30 seconds.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + NOTIFICATION_TIMEOUT, cancelPendingIntent);
    }

    /**
     * Vibration arrays alternate off and on durations, starting with a delay. Here 14 entries of
     * 500 ms give 7 off/on pairs, 7000 ms in all.
     */
    private long[] createVibrationPattern() {
        long[] vibratePattern = new long[14];
        Arrays.fill(vibratePattern, 500);
        return vibratePattern;
    }

    private int getIconFromMetadata() {
        try {
            // The fallback icon applies when the key is missing, or when reading the bundle throws,
            // such as when metadata is null.
            return metadata.getInt(METADATA_KEY_NOTIFICATION_ICON, R.drawable.notification_logo);
        } catch (Exception e) {
            Log.w("RNPushNotification",
                    "Unable to find METADATA_KEY_NOTIFICATION_ICON in manifest. Falling back to default");
        }
        return R.drawable.notification_logo;
    }

    /**
     * When the key is missing, getInt returns 0, and resolving colour id 0 throws
     * Resources.NotFoundException. The catch then yields R.color.accent; a null metadata field
     * throws and falls back the same way.
     */
    private int getColorFromMetadata(Context context) {
        try {
            int colorId = metadata.getInt(METADATA_KEY_NOTIFICATION_COLOR);
            return ResourcesCompat.getColor(context.getResources(), colorId, null);
        } catch (Exception e) {
            Log.w("RNPushNotification",
                    "Unable to find METADATA_KEY_NOTIFICATION_COLOR in manifest. Falling back to default");
        }
        return ContextCompat.getColor(context, R.color.accent);
    }

    /**
     * Copies the data payload into a new HashMap. A null message gives an empty map, which leads
     * to a text alert with the default strings.
     */
    protected Map<String, String> extractInfo(RemoteMessage remoteMessage) {
        Map<String, String> msgMap;
        if (remoteMessage != null) {
            msgMap = new HashMap<>(remoteMessage.getData());
        } else {
            msgMap = new HashMap<>();
        }
        return msgMap;
    }

    /**
     * The match against VIDEO_CALL is exact and case-sensitive; a null map or an empty category
     * counts as not video.
     */
    private boolean hasVideoCategory(Map<String, String> extractedMessage) {
        boolean isVideo = false;
        if (extractedMessage != null) {
            String category = extractedMessage.get(KEY_CATEGORY);
            isVideo = !TextUtils.isEmpty(category) && category.equals(CAT_VIDEO_CALL);
        }
        return isVideo;
    }

}
