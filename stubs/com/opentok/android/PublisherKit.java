// Stand-in for the OpenTok Android SDK (it needs the OpenTok server, native WebRTC, a camera and a renderer): see README.
package com.opentok.android;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Sends the camera and microphone into a session (Session.publish). Its view is a plain View;
 * media changes are logged under Session.LOG_TAG. Only whoever plays the SDK (a test, the
 * example) reports stats, by calling the stats listeners.
 */
public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    public interface VideoStatsListener {
        void onVideoStats(PublisherKit publisher, PublisherVideoStats[] stats);
    }

    public interface AudioStatsListener {
        void onAudioStats(PublisherKit publisher, PublisherAudioStats[] stats);
    }

    public static class PublisherVideoStats {
        public long videoPacketsLost;
        public long videoPacketsSent;
    }

    public static class PublisherAudioStats {
        public long audioPacketsLost;
        public long audioPacketsSent;
    }

    private final View view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    boolean publishAudio = true;
    boolean publishVideo = true;
    PublisherListener publisherListener;
    private VideoStatsListener videoStatsListener;
    private AudioStatsListener audioStatsListener;
    Stream stream;

    PublisherKit(Context context) {
        view = new View(context);
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
        Log.i(Session.LOG_TAG, "publisher audio " + publishAudio);
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
        Log.i(Session.LOG_TAG, "publisher video " + publishVideo);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.publisherListener = listener;
    }

    public void setVideoStatsListener(VideoStatsListener listener) {
        this.videoStatsListener = listener;
    }

    public void setAudioStatsListener(AudioStatsListener listener) {
        this.audioStatsListener = listener;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        return view;
    }

    public void onStop() {
        Log.i(Session.LOG_TAG, "publisher stopped");
    }
}
