/*
 * Native preview view that publishes the local camera and microphone into the session held by
 * SessionManager. The sessionId prop triggers setup: the view takes the module's current session,
 * builds a Publisher with the stored mute and camera flags, adds its view full-size and starts a
 * timer. That timer periodically sends packet counters to JavaScript. Publisher callbacks send
 * stream and error events to this view's JS props, while the stats callbacks update counters that
 * the timer thread reads. cleanupResources undoes the setup when the view is dropped.
 */
package com.pelrifen.tok;

import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import java.util.Timer;
import java.util.TimerTask;

public class PublisherView extends FrameLayout
        implements PublisherKit.PublisherListener,
        PublisherKit.VideoStatsListener,
        PublisherKit.AudioStatsListener {

    /**
     * Stats go out every 5000 ms after an initial 30000 ms delay, so the first report comes 30 s
     * after publishing starts, then at 35 s, 40 s and so on.
     */
    private static final int HEARTBEAT_MILLISECONDS = 5000;
    private static final int DELAY_TO_STABILIZE_CALL = 30000;
    private final ReactContext reactContext;
    /**
     * Kept so that values set before the publisher exists are applied when setSessionId builds it.
     */
    private boolean isMuted;
    private boolean isCameraOff;
    private Publisher publisher;
    private Session session;
    /**
     * Highest packet counts seen so far; the stats callbacks write them and the timer thread reads
     * them.
     */
    private int videoPacketsLost = 0;
    private int videoPacketsSent = 0;
    private int audioPacketsLost = 0;
    private int audioPacketsSent = 0;
    private Timer publisherStatsTimer;
    /**
     * A TimerTask can be scheduled only once, and this one is scheduled in setSessionId.
     */
    private TimerTask publisherEmitStatsTask = new TimerTask() {
        @Override
        public void run() {
            emitPublisherStats();
        }
    };

    public PublisherView(ThemedReactContext themedReactContext) {
        super(themedReactContext);
        this.reactContext = themedReactContext;
        publisherStatsTimer = new Timer();
    }

    /**
     * The sessionId argument is not used; the session comes from SessionManager. Setup runs at
     * most once per view: after a session is found, later calls do nothing. A call made before
     * createSession leaves session null, so a later prop update can retry.
     */
    public void setSessionId(String sessionId) {

        if (session == null) {
            this.session = reactContext.getNativeModule(SessionManager.class).getCurrentSession();

            if (session != null) {
                publisher = new Publisher.Builder(reactContext).build();
                publisher.setPublishAudio(!isMuted);
                publisher.setPublishVideo(!isCameraOff);
                publisher.setPublisherListener(this);
                publisher.setVideoStatsListener(this);
                publisher.setAudioStatsListener(this);
                // Scale-to-fill crops the camera image to cover the view rather than letterboxing
                // it.
                publisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
                session.publish(publisher);
                View view = publisher.getView();
                addView(view, new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                ));

                // Start timer to emit Publisher Stats to the JS environment
                publisherStatsTimer.scheduleAtFixedRate(
                        publisherEmitStatsTask,
                        DELAY_TO_STABILIZE_CALL,
                        HEARTBEAT_MILLISECONDS);
            }
        }
    }

    public void cycleCamera() {
        if (publisher != null) {
            publisher.cycleCamera();
        }
    }

    /**
     * The value is stored and, if a publisher exists, applied at once; muted means audio is not
     * published.
     */
    public void setIsMuted(boolean isMuted) {
        this.isMuted = isMuted;
        if (publisher != null) {
            publisher.setPublishAudio(!isMuted);
        }
    }

    public void setIsCameraOff(boolean isCameraOff) {
        this.isCameraOff = isCameraOff;
        if (publisher != null) {
            publisher.setPublishVideo(!isCameraOff);
        }
    }

    /**
     * Unpublishes before stopping and clears the listener, so no callbacks reach a detached view.
     * If no publisher was ever created, it only cancels the stats timer.
     */
    public void cleanupResources() {
        if (publisher != null) {
            if (session != null) {
                session.unpublish(publisher);
            }
            removeView(publisher.getView());
            publisher.setPublisherListener(null);
            publisher.onStop();
            publisherStatsTimer.cancel();
            publisher = null;
            publisherStatsTimer = null;
            session = null;
        } else if (publisherStatsTimer != null) {
            publisherStatsTimer.cancel();
        }
    }

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        // Sent through RCTEventEmitter with this view's id, so only the JS component for this view
        // receives it. The event names must match those exported by PublisherViewManager.
        WritableMap event = Arguments.createMap();
        event.putString("streamId", stream.getStreamId());
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onPublisherStreamCreated",
                event
        );
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        WritableMap event = Arguments.createMap();
        event.putString("streamId", stream.getStreamId());
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onPublisherStreamDestroyed",
                event
        );
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        // Carries the message plus the enum names of the error code and the error domain.
        WritableMap event = Arguments.createMap();
        event.putString("message", opentokError.getMessage());
        event.putString("code", opentokError.getErrorCode().name());
        event.putString("domain", opentokError.getErrorDomain().name());
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onPublisherError",
                event
        );
    }

    @Override
    public void onVideoStats(PublisherKit publisherKit, PublisherKit.PublisherVideoStats[] publisherVideoStats) {
        // Only the first stats entry is read, and its long values are cast to int. Math.max keeps
        // the counters from going down: reports of 120 and then 90 sent packets leave 120.
        if (publisherVideoStats.length > 0) {
            videoPacketsLost = Math.max(videoPacketsLost, (int) publisherVideoStats[0].videoPacketsLost);
            videoPacketsSent = Math.max(videoPacketsSent, (int) publisherVideoStats[0].videoPacketsSent);
        }
    }

    @Override
    public void onAudioStats(PublisherKit publisherKit, PublisherKit.PublisherAudioStats[] publisherAudioStats) {
        if (publisherAudioStats.length > 0) {
            audioPacketsLost = Math.max(audioPacketsLost, (int) publisherAudioStats[0].audioPacketsLost);
            audioPacketsSent = Math.max(audioPacketsSent, (int) publisherAudioStats[0].audioPacketsSent);
        }
    }

    /**
     * Runs on the Timer thread. It sends the four counters as publisherStatsUpdate through
     * SessionManager's device event emitter, so any JS listener gets them, not just this view.
     */
    private void emitPublisherStats() {
        WritableMap payload = Arguments.createMap();
        payload.putInt("videoPacketsLost", videoPacketsLost);
        payload.putInt("videoPacketsSent", videoPacketsSent);
        payload.putInt("audioPacketsLost", audioPacketsLost);
        payload.putInt("audioPacketsSent", audioPacketsSent);

        reactContext.getNativeModule(SessionManager.class).sendEvent("publisherStatsUpdate", payload);

    }


}
