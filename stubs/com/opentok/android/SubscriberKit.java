// Stand-in for the OpenTok Android SDK (it needs the OpenTok server, native WebRTC, a camera and a renderer): see README.
package com.opentok.android;

import android.content.Context;
import android.util.Log;
import android.view.View;

/** Plays one stream of a room (Session.subscribe). Its view is a plain View; media changes are logged. */
public class SubscriberKit {

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    private final View view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    final Stream stream;
    SubscriberListener subscriberListener;

    SubscriberKit(Context context, Stream stream) {
        this.view = new View(context);
        this.stream = stream;
    }

    public void setSubscribeToAudio(boolean subscribeToAudio) {
        Log.i(Session.LOG_TAG, "subscriber audio " + subscribeToAudio);
    }

    public void setSubscribeToVideo(boolean subscribeToVideo) {
        Log.i(Session.LOG_TAG, "subscriber video " + subscribeToVideo);
    }

    public void setSubscriberListener(SubscriberListener listener) {
        this.subscriberListener = listener;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        return view;
    }
}
