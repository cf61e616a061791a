/*
 * Shows one OpenTok stream inside a React Native view. Setting a stream id makes the view look up
 * that stream and the current session through the SessionManager native module. It then builds a
 * subscriber, fills the view with its video and subscribes. The muted and video-off flags are kept
 * on the view, so they apply both to the live subscriber and to one built later. Subscriber
 * callbacks are sent to JavaScript as events addressed by this view's id, and cleanupResources
 * releases everything when React drops the view.
 */
package com.pelrifen.tok;

import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

public class SubscriberView extends FrameLayout implements SubscriberKit.SubscriberListener {
    private final ReactContext reactContext;
    /**
     * Holds the session the current subscriber joined, so later unsubscribing does not depend on
     * the manager's current session.
     */
    private Session session;
    private Subscriber subscriber;
    private Stream stream;
    //properties
    private boolean isMuted;
    /**
     * Both flags start false, so audio and video are received; because they are stored, props set
     * before streamId still take effect.
     */
    private boolean isVideoOff;

    public SubscriberView(ThemedReactContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;

        this.isMuted = false;
        this.isVideoOff = false;
    }

    public void setStreamId(String streamId){
        SessionManager sm = reactContext.getNativeModule(SessionManager.class);
        // Releases the subscriber of an earlier streamId from the session it subscribed in.
        if (this.subscriber != null) {
            this.removeView(this.subscriber.getView());
            this.session.unsubscribe(this.subscriber);
            this.subscriber = null;
        }

        // If either lookup gives null, nothing is subscribed and the view stays empty, though any
        // earlier subscriber was already released above.
        this.stream = sm.getStreamById(streamId);
        this.session = sm.getCurrentSession();
        if(this.session != null && this.stream != null){
            this.subscriber = new Subscriber.Builder(this.reactContext, this.stream)
                    .build();
            // Negated because the flags name what to suppress, while the subscriber takes what to
            // receive.
            this.subscriber.setSubscribeToAudio(!this.isMuted);
            this.subscriber.setSubscribeToVideo(!this.isVideoOff);
            this.subscriber.setSubscriberListener(this);
            // Scales video to fill the view instead of fitting it.
            this.subscriber.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);

            this.addView(this.subscriber.getView(), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // Subscribing comes last, after the listener is set, so the connect callback reaches
            // this view.
            this.session.subscribe(this.subscriber);
        }
    }

    /**
     * Updates a live subscriber at once; with none yet, the stored flag is used by the next
     * setStreamId.
     */
    public void setIsMuted(boolean isMuted) {
        this.isMuted = isMuted;
        if (this.subscriber != null) {
            this.subscriber.setSubscribeToAudio(!isMuted);
        }
    }

    /**
     * Mirrors setIsMuted for video: applied now if subscribed, otherwise kept for the next
     * subscriber.
     */
    public void setIsVideoOff(boolean isVideoOff) {
        this.isVideoOff = isVideoOff;
        if(this.subscriber != null){
            this.subscriber.setSubscribeToVideo(!isVideoOff);
        }
    }

    /**
     * Tells the manager to forget the stream, then removes, silences and detaches the subscriber,
     * so a dropped view gets no further callbacks.
     */
    public void cleanupResources(){
        SessionManager sm = reactContext.getNativeModule(SessionManager.class);
        if (this.stream != null) {
            sm.destroyStream(this.stream.getStreamId());
            this.stream = null;
        }
        if(this.subscriber != null){
            this.removeView(this.subscriber.getView());
            this.subscriber.setSubscribeToAudio(false);
            this.subscriber.setSubscribeToVideo(false);
            this.subscriber.setSubscriberListener(null);
        }
        // Unsubscribes from the session it subscribed in, even if the manager's current session
        // has changed since.
        if(this.session != null){
            this.session.unsubscribe(this.subscriber);
        }
    }

    // #############ACTIONS#############
    @Override
    public void onConnected(SubscriberKit subscriberKit) {
        // The id returned by getId lets React route the event to this component's
        // onSubscriberConnected prop; the payload is empty.
        WritableMap event = Arguments.createMap();
        this.reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onSubscriberConnected",
                event);
    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        WritableMap event = Arguments.createMap();
        this.reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onSubscriberDisconnected",
                event);
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        // Code and domain are sent as their enum constant names, so JavaScript receives plain
        // strings alongside the message.
        WritableMap event = Arguments.createMap();
        event.putString("message", opentokError.getMessage());
        event.putString("code", opentokError.getErrorCode().name());
        event.putString("domain", opentokError.getErrorDomain().name());
        this.reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onSubscriberError",
                event);
    }
}
