/*
 * Tests the video-call module and views as JS would drive them, reached through the same React
 * host the app builds. Each phone's JS events are collected in their own list by a listener on
 * that phone's React context, and event() returns the last payload of a given name. A second
 * SessionManager, with its own wrapping context, plays the other phone in the same room. Actions
 * that send no checked event, such as pause, resume, muting and camera changes, are confirmed by
 * log lines under the OpenTok tag.
 */
package com.pelrifen.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.pelrifen.MainActivity;
import com.pelrifen.MainApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * V1 to V4 through the module and views that the app's React host creates; JS's part is played
 * here. The other phone is a second SessionManager in the same room.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    /** What each phone's JS received: {event name, view tag or null, payload}. */
    private final List<Object[]> received = new CopyOnWriteArrayList<>();
    /**
     * The other phone's events, in the same layout. Copy-on-write lists let the test thread scan
     * them while an event is added from another thread.
     */
    private final List<Object[]> otherReceived = new CopyOnWriteArrayList<>();
    /**
     * A new room name for each test instance, so no test shares a room with another.
     */
    private final String roomId = "room-" + UUID.randomUUID();
    private ReactApplicationContext context;
    private ThemedReactContext viewContext;
    private SessionManager sessionManager;
    private PublisherViewManager publisherManager;
    private SubscriberViewManager subscriberManager;

    /**
     * Runs before each test: starts the activity, then takes the module and view managers from the
     * host by the names JS uses.
     */
    @Before
    public void startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactInstanceManager host = ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        context = host.getCurrentReactContext();
        listen(context, received);
        viewContext = new ThemedReactContext(context, activity);
        sessionManager = context.getNativeModule(SessionManager.class);
        publisherManager = (PublisherViewManager) host.createViewManager("RCTPublisherView");
        subscriberManager = (SubscriberViewManager) host.createViewManager("RCTSubscriberView");
    }

    private static void listen(ReactApplicationContext context, List<Object[]> events) {
        // emit args are {name, payload} and view events are {tag, name, payload}. View events are
        // stored reordered as {name, tag, payload}, so every entry has the name first.
        context.addJSListener((module, method, args) -> events.add(method.equals("emit")
                ? new Object[]{args[0], null, args[1]} : new Object[]{args[1], args[0], args[2]}));
    }

    /** The payload of the last event of that name, or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> event(List<Object[]> events, String name) {
        Map<String, Object> found = null;
        // Scans every entry and keeps the last match. For example, entries A, B, A' looked up as A
        // give A'.
        for (Object[] event : events) {
            found = event[0].equals(name) ? (Map<String, Object>) event[2] : found;
        }
        return found;
    }

    private Map<String, Object> event(String name) {
        return event(received, name);
    }

    private static Object connectionId(Map<String, Object> event) {
        // Event payloads nest the connection as a map under "connection".
        return ((Map<?, ?>) event.get("connection")).get("connectionId");
    }

    private SessionManager otherPhone() {
        // A context wrapping A's, with its own listener, so the other phone's events land in
        // otherReceived.
        ReactApplicationContext otherContext = new ReactApplicationContext(context);
        listen(otherContext, otherReceived);
        SessionManager other = new SessionManager(otherContext);
        // Joining the same room with a different token makes A receive connectionCreated.
        other.createSession("key", roomId, "token-b");
        return other;
    }

    /**
     * Each call joins a new other phone and publishes. The returned id comes from the latest
     * streamCreated that A received.
     */
    private String otherPhonePublishes() {
        otherPhone().getCurrentSession().publish(new Publisher.Builder(context).build());
        return (String) event("streamCreated").get("streamId");
    }

    private static boolean logged(String message) {
        // Matches a whole message logged under the OpenTok tag.
        return ShadowLog.getLogsForTag("OpenTok").stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void sessionReportsOthersConnectionsAndStreamsThenDisconnects() {
        sessionManager.createSession("key", roomId, "token-a");
        // Captured before the other phone joins, so it carries A's own connection.
        Map<String, Object> connected = event("sessionConnected");
        assertEquals(roomId, connected.get("sessionId"));

        SessionManager other = otherPhone();
        Object otherConnectionId = connectionId(event(otherReceived, "sessionConnected"));
        assertEquals(otherConnectionId, event("connectionCreated").get("connectionId"));
        other.getCurrentSession().publish(new Publisher.Builder(context).build());
        Map<String, Object> stream = event("streamCreated");
        assertEquals(otherConnectionId, connectionId(stream));
        assertEquals(true, stream.get("hasAudio"));
        assertEquals(640, ((Map<?, ?>) stream.get("videoDimensions")).get("width"));
        assertEquals(1, stream.get("videoType"));
        assertTrue(stream.get("creationTime") instanceof Double);

        // Pausing and resuming are checked only through their log lines.
        sessionManager.pauseSession(roomId);
        sessionManager.resumeSession(roomId);
        assertTrue(logged("session " + roomId + " paused") && logged("session " + roomId + " resumed"));

        // When the other phone leaves, A is told that both its stream and its connection are gone.
        other.disconnect();
        assertEquals(stream.get("streamId"), event("streamDestroyed").get("streamId"));
        assertEquals(otherConnectionId, event("connectionDestroyed").get("connectionId"));

        sessionManager.disconnect();
        // A's own disconnect reports A's connection id and clears the current session.
        assertEquals(connectionId(connected), connectionId(event("sessionDisconnected")));
        assertNull(sessionManager.getCurrentSession());
    }

    @Test
    public void disconnectForgetsStreamsAndAnEmptyTokenFails() {
        sessionManager.createSession("key", roomId, "token-a");
        String streamId = otherPhonePublishes();
        assertNotNull(sessionManager.getStreamById(streamId));
        // Disconnecting also empties the stream lookup, so a stale id returns null.
        sessionManager.disconnect();
        assertNull(sessionManager.getStreamById(streamId));

        // An empty token makes the join report sessionFailed.
        sessionManager.createSession("key", roomId, "");
        assertEquals("SessionErrorDomain", event("sessionFailed").get("name"));
    }

    @Test
    public void signalReachesEverySessionAsJson() throws Exception {
        sessionManager.createSession("key", roomId, "token-a");
        otherPhone();
        WritableMap nested = Arguments.createMap();
        nested.putString("mood", "fine");
        WritableMap data = Arguments.createMap();
        data.putString("text", "hello");
        data.putDouble("n", 2.5);
        data.putMap("nested", nested);

        // The sender's own session gets the signal too, with from set to A's connection.
        sessionManager.sendSignal("chat", data);

        Map<String, Object> signal = event("signal");
        assertEquals("chat", signal.get("type"));
        assertEquals(connectionId(event("sessionConnected")), ((Map<?, ?>) signal.get("from")).get("connectionId"));
        // Data travels as a JSON string, and the nested map comes back as that map's JSON text.
        JSONObject json = new JSONObject((String) signal.get("data"));
        assertEquals("hello", json.getString("text"));
        assertEquals(2.5, json.getDouble("n"), 0);
        assertEquals("{\"mood\":\"fine\"}", json.getString("nested"));
        // Both phones receive equal payloads.
        assertEquals(signal, event(otherReceived, "signal"));
    }

    @Test
    public void publisherViewPublishesWithItsPropsAndUnpublishesWhenDropped() {
        sessionManager.createSession("key", roomId, "token-a");
        otherPhone();
        PublisherView view = publisherManager.createView(7, viewContext);
        // Muted is set before sessionId, which starts publishing, so the other phone sees hasAudio
        // false.
        publisherManager.updateProperty(view, "isMuted", true);

        publisherManager.updateProperty(view, "sessionId", roomId);

        Object streamId = event("onPublisherStreamCreated").get("streamId");
        // The last event came from view 7, so view events carry their tag.
        assertEquals(7, received.get(received.size() - 1)[1]);
        Map<String, Object> stream = event(otherReceived, "streamCreated");
        assertEquals(streamId, stream.get("streamId"));
        assertEquals(false, stream.get("hasAudio"));
        // Toggling props after publishing shows only in the log.
        publisherManager.updateProperty(view, "isCameraOff", true);
        assertTrue(logged("publisher video false"));
        // The command id comes from the manager's own map; after one cycle the log line ends in 1.
        publisherManager.receiveCommand(view, publisherManager.getCommandsMap().get("cycleCamera"), Arguments.createArray());
        assertTrue(logged("publisher camera 1"));

        // Dropping the view unpublishes: the other phone gets streamDestroyed with the same id,
        // and A gets onPublisherStreamDestroyed.
        publisherManager.onDropViewInstance(view);
        assertEquals(streamId, event(otherReceived, "streamDestroyed").get("streamId"));
        assertNotNull(event("onPublisherStreamDestroyed"));
    }

    @Test
    public void publisherViewWaitsForASessionAndReportsPublishingWhileNotConnected() {
        PublisherView view = publisherManager.createView(7, viewContext);
        // No session for this room exists yet, so the view builds no child.
        publisherManager.updateProperty(view, "sessionId", roomId);
        assertEquals(0, view.getChildCount());

        // An empty token leaves the session unconnected. Setting sessionId again then tries to
        // publish and reports NotConnected.
        sessionManager.createSession("key", roomId, "");
        publisherManager.updateProperty(view, "sessionId", roomId);

        Map<String, Object> error = event("onPublisherError");
        assertEquals("PublisherErrorDomain", error.get("domain"));
        assertEquals("NotConnected", error.get("code"));
        publisherManager.onDropViewInstance(view);
    }

    /**
     * The timeout bounds the polling loop, which otherwise waits without limit for the first
     * update.
     */
    @Test(timeout = 60000)
    public void publisherStatsGoToJsFrom30SecondsOnWithTheLargestCounts() throws Exception {
        sessionManager.createSession("key", roomId, "token-a");
        PublisherView view = publisherManager.createView(7, viewContext);
        // Taken just before sessionId starts publishing, as the start of the 30 s wait.
        long published = System.currentTimeMillis();
        publisherManager.updateProperty(view, "sessionId", roomId);
        PublisherKit.PublisherVideoStats more = new PublisherKit.PublisherVideoStats();
        more.videoPacketsLost = 4;
        more.videoPacketsSent = 100;
        PublisherKit.PublisherVideoStats fewer = new PublisherKit.PublisherVideoStats();
        fewer.videoPacketsSent = 50;
        // Two reports: more has 4 lost of 100 sent, and fewer has 0 of 50. The update carries 4
        // and 100, the larger value of each count.
        view.onVideoStats(null, new PublisherKit.PublisherVideoStats[]{more});
        view.onVideoStats(null, new PublisherKit.PublisherVideoStats[]{fewer});

        while (event("publisherStatsUpdate") == null) {
            Thread.sleep(100);
        }

        // The first update comes no sooner than 30 s after publishing, with 100 ms of slack.
        assertTrue(System.currentTimeMillis() - published >= 29900);
        Map<String, Object> stats = event("publisherStatsUpdate");
        assertEquals(4, stats.get("videoPacketsLost"));
        assertEquals(100, stats.get("videoPacketsSent"));
        publisherManager.onDropViewInstance(view);
    }

    @Test
    public void subscriberViewSubscribesWithItsPropsAndReleasesTheStreamWhenDropped() {
        sessionManager.createSession("key", roomId, "token-a");
        String streamId = otherPhonePublishes();
        SubscriberView view = subscriberManager.createView(9, viewContext);
        // Muted is set before streamId, so the subscriber is built with audio off.
        subscriberManager.updateProperty(view, "isMuted", true);

        subscriberManager.updateProperty(view, "streamId", streamId);

        assertNotNull(event("onSubscriberConnected"));
        assertEquals(9, received.get(received.size() - 1)[1]);
        assertTrue(logged("subscriber audio false"));
        subscriberManager.updateProperty(view, "isVideoOff", true);
        assertTrue(logged("subscriber video false"));
        // Pointing the view at a second phone's stream stops the first subscriber and keeps one
        // child.
        String nextStreamId = otherPhonePublishes();
        subscriberManager.updateProperty(view, "streamId", nextStreamId);
        assertEquals(1, view.getChildCount());
        assertTrue(logged("subscriber stopped"));
        // Cleared so the check below sees only the log from dropping the view.
        ShadowLog.clear();

        subscriberManager.onDropViewInstance(view);
        // Dropping releases the stream from the module's lookup and removes the child.
        assertNull(sessionManager.getStreamById(nextStreamId));
        assertEquals(0, view.getChildCount());
        assertTrue(logged("subscriber stopped"));
    }

    @Test
    public void subscriberViewOfAnUnknownStreamBuildsNothingAndDrops() {
        sessionManager.createSession("key", roomId, "token-a");
        SubscriberView view = subscriberManager.createView(9, viewContext);

        // An id that no session knows: nothing is built and nothing connects, even through the
        // drop.
        subscriberManager.updateProperty(view, "streamId", "no-such-stream");

        assertEquals(0, view.getChildCount());
        subscriberManager.onDropViewInstance(view);
        assertNull(event("onSubscriberConnected"));
    }
}
