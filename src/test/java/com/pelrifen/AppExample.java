/*
 * Walks one scenario end to end and prints what phone A's JS receives. A and a second
 * SessionManager (phone B) join a room; A subscribes to B's stream, publishes, signals and gets
 * stats; then both leave. Next the activity is stopped and push messages are fed to the
 * notification service, and the posted notifications are listed before and after the call is
 * declined. It asserts nothing: the printed output is the result.
 */
package com.pelrifen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.firebase.messaging.RemoteMessage;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.pelrifen.notifications.DIAPushNotificationListenerService;
import com.pelrifen.tok.PublisherView;
import com.pelrifen.tok.PublisherViewManager;
import com.pelrifen.tok.SessionManager;
import com.pelrifen.tok.SubscriberView;
import com.pelrifen.tok.SubscriberViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app under the Android host (Robolectric): JS's part (phone A) and the other phone (B) are
 * played here, then Firebase's. Run: mvn -B test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output, such as the pause and resume lines, to the console.
        ShadowLog.stream = System.out;
        // setup() takes the activity through create, start and resume, so the app is not in the
        // background at first.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        MainApplication app = (MainApplication) activity.get().getApplication();
        System.out.println("MainActivity started; app in background: " + app.isInBackground());
        ReactInstanceManager host = app.getReactNativeHost().getReactInstanceManager();
        ReactApplicationContext context = host.getCurrentReactContext();
        Map<Object, Object> lastEvents = new ConcurrentHashMap<>();
        // Device events (method "emit") carry the event name and payload. View events put the view
        // tag first. In both cases the last two arguments are the name and the payload.
        context.addJSListener((module, method, args) -> {
            System.out.println("JS of phone A <- " + (method.equals("emit") ? "" : "view " + args[0] + " ") + args[args.length - 2] + " " + args[args.length - 1]);
            // Keeps only the latest payload per event name. It is a concurrent map because the
            // stats event is put from another thread while the test thread sleeps in its polling
            // loop.
            lastEvents.put(args[args.length - 2], args[args.length - 1]);
        });
        SessionManager sessionManager = context.getNativeModule(SessionManager.class);
        PublisherViewManager publisherManager = (PublisherViewManager) host.createViewManager("RCTPublisherView");
        SubscriberViewManager subscriberManager = (SubscriberViewManager) host.createViewManager("RCTSubscriberView");
        ThemedReactContext viewContext = new ThemedReactContext(context, activity.get());

        System.out.println("\n-- A joins room-1; B joins and publishes");
        sessionManager.createSession("key", "room-1", "token-a");
        // Phone B gets its own context wrapping A's. No listener is attached to it, so B's events
        // are not printed.
        SessionManager phoneB = new SessionManager(new ReactApplicationContext(context));
        phoneB.createSession("key", "room-1", "token-b");
        // B's published stream reaches A as a streamCreated event, whose streamId the subscriber
        // view needs below.
        phoneB.getCurrentSession().publish(new Publisher.Builder(context).build());

        System.out.println("\n-- A shows B's stream (view 2) and publishes muted (view 1), then cycles its camera, pauses and resumes");
        SubscriberView subscriberView = subscriberManager.createView(2, viewContext);
        // Setting streamId makes view 2 subscribe to B's stream.
        subscriberManager.updateProperty(subscriberView, "streamId", ((Map<?, ?>) lastEvents.get("streamCreated")).get("streamId"));
        PublisherView publisherView = publisherManager.createView(1, viewContext);
        // Muted is set before sessionId, the prop that starts publishing, so the stream goes out
        // without audio.
        publisherManager.updateProperty(publisherView, "isMuted", true);
        publisherManager.updateProperty(publisherView, "sessionId", "room-1");
        // The command id is looked up by name; cycleCamera takes no arguments, hence the empty
        // array.
        publisherManager.receiveCommand(publisherView, publisherManager.getCommandsMap().get("cycleCamera"), Arguments.createArray());

        sessionManager.pauseSession("room-1");
        sessionManager.resumeSession("room-1");

        System.out.println("\n-- A signals");
        WritableMap data = Arguments.createMap();
        data.putString("text", "hello");
        data.putDouble("n", 2);
        sessionManager.sendSignal("chat", data);

        System.out.println("\n-- the SDK reports stats; waiting 30 s for the first publisherStatsUpdate");
        PublisherKit.PublisherVideoStats stats = new PublisherKit.PublisherVideoStats();
        stats.videoPacketsSent = 1200;
        stats.videoPacketsLost = 3;
        publisherView.onVideoStats(null, new PublisherKit.PublisherVideoStats[]{stats});
        // Waits with no timeout. The first publisherStatsUpdate comes about 30 s after publishing,
        // as VideoCallTest checks.
        while (!lastEvents.containsKey("publisherStatsUpdate")) {
            Thread.sleep(100);
        }

        System.out.println("\n-- A drops its views, B leaves, A disconnects");
        // Dropping the publisher view unpublishes and dropping the subscriber view releases B's
        // stream, before either phone disconnects.
        publisherManager.onDropViewInstance(publisherView);
        subscriberManager.onDropViewInstance(subscriberView);
        phoneB.disconnect();
        sessionManager.disconnect();

        // Stopping the only started activity brings the count to zero; the service posts nothing
        // while an activity is started.
        activity.pause().stop();
        System.out.println("\n-- MainActivity stopped; app in background: " + app.isInBackground() + "; Firebase delivers two messages");
        DIAPushNotificationListenerService service = Robolectric.setupService(DIAPushNotificationListenerService.class);
        // This message is posted as a text notification. The next, with category VIDEO_CALL, is
        // posted as a ringing call with Accept and Decline.
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("pinpoint.notification.title", "Results")
                .addData("pinpoint.notification.body", "Your results are in").build());
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("category", "VIDEO_CALL")
                .addData("practitionerGivenName", "Ann").addData("practitionerFamilyName", "Lee").build());
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        printNotifications(notificationManager);

        System.out.println("\n-- the user declines the call");
        // actions[1] is Decline; sending its PendingIntent cancels the call notification.
        shadowOf(notificationManager).getNotification(DIAPushNotificationListenerService.MSG_VIDEO_CALL_ID).actions[1].actionIntent.send();
        // Runs the queued broadcast on the main looper before the list is printed again, so the
        // second list shows only the text message.
        shadowOf(Looper.getMainLooper()).idle();
        printNotifications(notificationManager);
    }

    /**
     * Prints one line per posted notification: channel, title, text and the bracketed action
     * titles. A notification without actions, like the text message, gets no brackets.
     */
    private static void printNotifications(NotificationManager notificationManager) {
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            StringBuilder line = new StringBuilder("posted on " + notification.getChannelId() + ": "
                    + notification.extras.getString(Notification.EXTRA_TITLE) + " / " + notification.extras.getString(Notification.EXTRA_TEXT));
            for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                line.append(" [").append(action.title).append("]");
            }
            System.out.println(line);
        }
    }
}
