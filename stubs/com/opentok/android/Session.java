// Stand-in for the OpenTok Android SDK (it needs the OpenTok server, native WebRTC, a camera and a renderer): see README.
package com.opentok.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A session of an in-process room: every Session built with the same session id joins the same
 * room, so two sessions in one process talk as two phones would. Listeners are called at once,
 * on the caller's thread.
 */
public class Session {
    static final String LOG_TAG = "OpenTok";
    private static final Map<String, Room> ROOMS = new HashMap<>();

    private static class Room {
        final List<Session> sessions = new ArrayList<>();
        final List<Stream> streams = new ArrayList<>();
    }

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    public interface ConnectionListener {
        void onConnectionCreated(Session session, Connection connection);

        void onConnectionDestroyed(Session session, Connection connection);
    }

    public static class Builder {
        private final String sessionId;

        /**
         * The context and API key are ignored here, whereas the OpenTok SDK uses the API key, with
         * the token, to reach its server.
         */
        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }

    private final String sessionId;
    private final Room room;
    private SessionListener sessionListener;
    private SignalListener signalListener;
    private ConnectionListener connectionListener;
    private Connection connection;

    private Session(String sessionId) {
        this.sessionId = sessionId;
        synchronized (ROOMS) {
            this.room = ROOMS.computeIfAbsent(sessionId, id -> new Room());
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    /** This session's connection while it is connected, else null. */
    public Connection getConnection() {
        return connection;
    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        this.signalListener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    /** Joins the room, learns its connections and streams; an empty token is refused. */
    public void connect(String token) {
        // Only a null or empty token is refused here; any other string connects, whereas the SDK
        // has its server check the token.
        if (token == null || token.isEmpty()) {
            if (sessionListener != null) {
                sessionListener.onError(this, new OpentokError(OpentokError.Domain.SessionErrorDomain,
                        OpentokError.ErrorCode.AuthorizationFailure, "A token is needed to connect"));
            }
            return;
        }
        connection = new Connection();
        if (sessionListener != null) {
            sessionListener.onConnected(this);
        }
        for (Session other : others()) {
            other.connectionChanged(connection, true);
            connectionChanged(other.connection, true);
        }
        room.sessions.add(this);
        for (Stream stream : new ArrayList<>(room.streams)) {
            streamChanged(stream, true);
        }
    }

    /** Drops this session's streams and connection from the others, then tells its own listener. */
    public void disconnect() {
        if (connection == null) {
            return;
        }
        for (Stream stream : new ArrayList<>(room.streams)) {
            if (stream.getConnection() == connection) {
                room.streams.remove(stream);
                for (Session other : others()) {
                    other.streamChanged(stream, false);
                }
            }
        }
        room.sessions.remove(this);
        for (Session other : others()) {
            other.connectionChanged(connection, false);
        }
        if (sessionListener != null) {
            sessionListener.onDisconnected(this);
        }
        connection = null;
    }

    /**
     * This only logs, whereas the SDK pauses the video of the app's publisher and subscribers
     * here.
     */
    public void onPause() {
        Log.i(LOG_TAG, "session " + sessionId + " paused");
    }

    /**
     * This only logs, whereas the SDK resumes the video that onPause paused.
     */
    public void onResume() {
        Log.i(LOG_TAG, "session " + sessionId + " resumed");
    }

    /** Sends to every connected session of the room, this one too. */
    public void sendSignal(String type, String data) {
        if (connection == null) {
            return;
        }
        for (Session session : new ArrayList<>(room.sessions)) {
            if (session.signalListener != null) {
                session.signalListener.onSignalReceived(session, type, data, connection);
            }
        }
    }

    public void publish(PublisherKit publisher) {
        if (connection == null) {
            if (publisher.publisherListener != null) {
                publisher.publisherListener.onError(publisher, new OpentokError(OpentokError.Domain.PublisherErrorDomain,
                        OpentokError.ErrorCode.NotConnected, "The session is not connected"));
            }
            return;
        }
        Stream stream = new Stream(connection, publisher);
        publisher.stream = stream;
        room.streams.add(stream);
        if (publisher.publisherListener != null) {
            publisher.publisherListener.onStreamCreated(publisher, stream);
        }
        for (Session other : others()) {
            other.streamChanged(stream, true);
        }
    }

    public void unpublish(PublisherKit publisher) {
        Stream stream = publisher.stream;
        if (stream == null || !room.streams.remove(stream)) {
            return;
        }
        publisher.stream = null;
        for (Session other : others()) {
            other.streamChanged(stream, false);
        }
        if (publisher.publisherListener != null) {
            publisher.publisherListener.onStreamDestroyed(publisher, stream);
        }
    }

    /** Connects the subscriber when its stream is still in the room, else reports an error. */
    public void subscribe(SubscriberKit subscriber) {
        // With no subscriber listener nothing happens here, whereas the SDK subscribes either way.
        if (subscriber.subscriberListener == null) {
            return;
        }
        if (connection != null && room.streams.contains(subscriber.stream)) {
            subscriber.subscriberListener.onConnected(subscriber);
        } else {
            subscriber.subscriberListener.onError(subscriber, new OpentokError(OpentokError.Domain.SubscriberErrorDomain,
                    OpentokError.ErrorCode.StreamNotFound, "The stream is not in the session"));
        }
    }

    /** No media flows here, so there is nothing to stop; a null subscriber is ignored. */
    public void unsubscribe(SubscriberKit subscriber) {
        if (subscriber != null) {
            Log.i(LOG_TAG, "subscriber stopped");
        }
    }

    private List<Session> others() {
        List<Session> others = new ArrayList<>(room.sessions);
        others.remove(this);
        return others;
    }

    private void connectionChanged(Connection other, boolean created) {
        if (connectionListener == null) {
            return;
        }
        if (created) {
            connectionListener.onConnectionCreated(this, other);
        } else {
            connectionListener.onConnectionDestroyed(this, other);
        }
    }

    private void streamChanged(Stream stream, boolean created) {
        if (sessionListener == null) {
            return;
        }
        if (created) {
            sessionListener.onStreamReceived(this, stream);
        } else {
            sessionListener.onStreamDropped(this, stream);
        }
    }
}
