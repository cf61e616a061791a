// Stand-in for the OpenTok Android SDK (it needs the OpenTok server, native WebRTC, a camera and a renderer): see README.
package com.opentok.android;

import java.util.Date;
import java.util.UUID;

/** What a publisher sends into a room; its audio and video flags follow the publisher's. */
public class Stream {

    public enum StreamVideoType {
        Camera(1);

        private final int videoType;

        StreamVideoType(int videoType) {
            this.videoType = videoType;
        }

        public int getVideoType() {
            return videoType;
        }
    }

    private final String streamId = UUID.randomUUID().toString();
    private final Date creationTime = new Date();
    private final Connection connection;
    private final PublisherKit publisher;

    Stream(Connection connection, PublisherKit publisher) {
        this.connection = connection;
        this.publisher = publisher;
    }

    public String getStreamId() {
        return streamId;
    }

    public Connection getConnection() {
        return connection;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public String getName() {
        return "";
    }

    public boolean hasAudio() {
        return publisher.publishAudio;
    }

    public boolean hasVideo() {
        return publisher.publishVideo;
    }

    public int getVideoWidth() {
        return 640;
    }

    public int getVideoHeight() {
        return 480;
    }

    public StreamVideoType getStreamVideoType() {
        return StreamVideoType.Camera;
    }
}
