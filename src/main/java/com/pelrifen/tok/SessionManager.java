/*
 * React Native module that owns the single OpenTok session and forwards its lifecycle, stream,
 * connection and signal callbacks to JavaScript as global device events. JavaScript starts with
 * createSession, which registers the module for all three listener types and connects with the
 * token. PublisherView then reads the session through getCurrentSession. Streams announced by the
 * session are kept by id until they are dropped or disconnect clears them. PublisherView also uses
 * sendEvent to send its stats.
 */
package com.pelrifen.tok;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = SessionManager.REACT_CLASS)
public class SessionManager extends ReactContextBaseJavaModule
        implements Session.SessionListener, Session.SignalListener,
        Session.ConnectionListener {

    protected static final String REACT_CLASS = "SessionManager";
    private final ReactContext reactContext;
    /**
     * Streams announced by the session, keyed by stream id. onStreamReceived fills it,
     * onStreamDropped or destroyStream remove entries, and onDisconnected empties it.
     */
    private final Map<String, Stream> streamsById;
    private Session currentSession;

    public SessionManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.currentSession = null;
        this.streamsById = new HashMap<>();
    }

    public Session getCurrentSession() {
        return currentSession;
    }

    public Stream getStreamById(String streamId) {
        return streamsById.get(streamId);
    }

    public void destroyStream(String streamId) {
        streamsById.remove(streamId);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void createSession(String apiKey, String sessionId, String token) {
        // Replaces currentSession. The listeners are registered before connect so that the
        // connected callback and early stream callbacks reach this module.
        currentSession = new Session.Builder(
                getReactApplicationContext(),
                apiKey,
                sessionId
        ).build();
        currentSession.setSessionListener(this);
        currentSession.setSignalListener(this);
        currentSession.setConnectionListener(this);
        currentSession.connect(token);
    }

    @ReactMethod
    public void disconnect() {
        if (currentSession != null) {
            currentSession.disconnect();
        }
    }

    /**
     * The sessionId argument is ignored: pause and resume act on currentSession and do nothing
     * when there is none.
     */
    @ReactMethod
    public void pauseSession(String sessionId) {
        if (currentSession != null) {
            currentSession.onPause();
        }
    }

    @ReactMethod
    public void resumeSession(String sessionId) {
        if (currentSession != null) {
            currentSession.onResume();
        }
    }

    @ReactMethod
    public void sendSignal(String type, ReadableMap data) {
        // Does nothing when there is no session. A JSONException while converting the map is
        // caught, and the signal is then not sent.
        if (currentSession != null) {
            try {
                currentSession.sendSignal(type, toJSONString(data));
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onSignalReceived(Session session, String type, String data, Connection connection) {
        sendEvent("signal", signalToMap(type, data, connection));
    }

    @Override
    public void onConnected(Session session) {
        sendEvent("sessionConnected", sessionToMap(session));
    }

    @Override
    public void onDisconnected(Session session) {
        // State is reset before the event goes out, so getCurrentSession returns null from then on
        // and the stream lookups are empty.
        currentSession = null;
        streamsById.clear();
        sendEvent("sessionDisconnected", sessionToMap(session));
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        streamsById.put(stream.getStreamId(), stream);
        sendEvent("streamCreated", streamToMap(stream));
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        streamsById.remove(stream.getStreamId());
        sendEvent("streamDestroyed", streamToMap(stream));
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        sendEvent("sessionFailed", errorToMap(opentokError));
    }

    @Override
    public void onConnectionCreated(Session session, Connection connection) {
        sendEvent("connectionCreated", connectionToMap(connection));
    }

    @Override
    public void onConnectionDestroyed(Session session, Connection connection) {
        sendEvent("connectionDestroyed", connectionToMap(connection));
    }

    /**
     * Builds a flat JSON object from the map. Numbers become doubles, so 2 becomes 2.0. Nested
     * maps and arrays are serialized by Gson into a JSON string stored as the value, so
     * {"a":{"b":"c"}} is sent as {"a":"{\"b\":\"c\"}"}.
     */
    private String toJSONString(ReadableMap data) throws JSONException {
        JSONObject jsonData = new JSONObject();
        Gson gson = new Gson();

        ReadableMapKeySetIterator it = data.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            ReadableType type = data.getType(key);
            switch (type) {
                case Null:
                    // org.json's put with a null value removes the key, so null entries are left
                    // out of the result.
                    jsonData.put(key, null);
                    break;
                case Boolean:
                    jsonData.put(key, data.getBoolean(key));
                    break;
                case Number:
                    jsonData.put(key, data.getDouble(key));
                    break;
                case String:
                    jsonData.put(key, data.getString(key));
                    break;
                case Map:
                    jsonData.put(key, gson.toJson(data.getMap(key).toHashMap()));
                    break;
                case Array:
                    jsonData.put(key, gson.toJson(data.getArray(key).toArrayList()));
                    break;
            }
        }
        return jsonData.toString();
    }

    private WritableMap sessionToMap(Session session) {
        WritableMap result = Arguments.createMap();
        result.putString("sessionId", session.getSessionId());
        // The connection map comes from the session's own connection.
        result.putMap("connection", connectionToMap(session.getConnection()));
        return result;
    }

    private WritableMap connectionToMap(Connection connection) {
        WritableMap result = Arguments.createMap();
        result.putString("connectionId", connection.getConnectionId());
        return result;
    }

    private WritableMap streamToMap(Stream stream) {
        WritableMap result = Arguments.createMap();
        result.putMap("connection", connectionToMap(stream.getConnection()));
        // Creation time is sent as epoch milliseconds in a double.
        result.putDouble("creationTime", stream.getCreationTime().getTime());
        result.putBoolean("hasAudio", stream.hasAudio());
        result.putBoolean("hasVideo", stream.hasVideo());
        result.putString("name", stream.getName());
        result.putString("streamId", stream.getStreamId());
        result.putMap("videoDimensions", videoDimensionsToMap(stream.getVideoWidth(), stream.getVideoHeight()));
        // The video type is sent as the SDK's integer code.
        result.putInt("videoType", stream.getStreamVideoType().getVideoType());
        return result;
    }

    private WritableMap videoDimensionsToMap(int width, int height) {
        WritableMap result = Arguments.createMap();
        result.putInt("width", width);
        result.putInt("height", height);
        return result;
    }

    private WritableMap errorToMap(OpentokError opentokError) {
        WritableMap result = Arguments.createMap();
        // The name field carries the error domain's enum name; the error code is not included.
        result.putString("name", opentokError.getErrorDomain().name());
        result.putString("message", opentokError.getMessage());
        return result;
    }

    private WritableMap signalToMap(String type, String data, Connection connection) {
        WritableMap result = Arguments.createMap();
        result.putString("type", type);
        result.putString("data", data);
        result.putMap("from", connectionToMap(connection));
        return result;
    }

    /**
     * Device events are global, so every JS subscriber to eventName receives them, unlike the
     * view-scoped events PublisherView sends. The method is public so PublisherView can send its
     * stats through this module.
     */
    public void sendEvent(String eventName, @Nullable WritableMap event) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, event);
    }
}
