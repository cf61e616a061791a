/*
 * Registers SubscriberView with React Native as RCTSubscriberView. It creates one view per
 * component and passes the streamId, isMuted and isVideoOff props to the view's setters. It also
 * maps the three subscriber event names to JavaScript callback props of the same names. When React
 * drops a view, base cleanup runs first and then the view's cleanupResources.
 */
package com.pelrifen.tok;

import android.util.Log;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class SubscriberViewManager extends SimpleViewManager<SubscriberView> {
    private static final String REACT_CLASS = "RCTSubscriberView";

    @Override
    public SubscriberView createViewInstance(ThemedReactContext reactContext) {
        return new SubscriberView(reactContext);
    }

    @Override
    public void onDropViewInstance(SubscriberView view) {
        Log.i("SubscriberViewManager", "DROP VIEW INSTANCE");
        super.onDropViewInstance(view);
        view.cleanupResources();
    }

    @ReactProp(name = "streamId")
    public void setStreamId(SubscriberView view, String streamId){
        // Each new value releases the view's previous subscriber before subscribing to the new
        // stream.
        view.setStreamId(streamId);
    }

    /**
     * With defaultBoolean false, removing the prop calls the setter with false, which turns audio
     * back on.
     */
    @ReactProp(name = "isMuted", defaultBoolean = false)
    public void setIsMuted(SubscriberView view, boolean isMuted){
        view.setIsMuted(isMuted);
    }

    @ReactProp(name = "isVideoOff", defaultBoolean = false)
    public void setIsVideoOff(SubscriberView view, boolean isVideoOff) {
        view.setIsVideoOff(isVideoOff);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each native event name maps to a registrationName, the prop through which JavaScript
        // receives it; these must match the names SubscriberView emits.
        return MapBuilder.of(
                "onSubscriberConnected", MapBuilder.of("registrationName", "onSubscriberConnected"),
                "onSubscriberDisconnected", MapBuilder.of("registrationName", "onSubscriberDisconnected"),
                "onSubscriberError", MapBuilder.of("registrationName", "onSubscriberError")
        );
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
