/*
 * Registers PublisherView with React Native as RCTPublisherView and forwards its props to the
 * view's setters. It also maps the cycleCamera command and exports the three direct events the
 * view emits. When React drops a view, cleanupResources tears down its publisher and stats timer.
 */
package com.pelrifen.tok;

import androidx.annotation.Nullable;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

public class PublisherViewManager extends SimpleViewManager<PublisherView> {

    private static final String REACT_CLASS = "RCTPublisherView";
    private static final int COMMAND_CYCLE_CAMERA = 1;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public PublisherView createViewInstance(ThemedReactContext reactContext) {
        return new PublisherView(reactContext);
    }

    @Override
    public void onDropViewInstance(PublisherView view) {
        super.onDropViewInstance(view);
        view.cleanupResources();

    }

    @ReactProp(name = "sessionId")
    public void setSessionId(PublisherView publisherView, String sessionId) {
        publisherView.setSessionId(sessionId);
    }

    @ReactProp(name = "isMuted")
    public void setIsMuted(PublisherView publisherView, boolean isMuted) {
        publisherView.setIsMuted(isMuted);
    }

    @ReactProp(name = "isCameraOff")
    public void setIsCameraOff(PublisherView publisherView, boolean isCameraOff) {
        publisherView.setIsCameraOff(isCameraOff);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // The JS command name cycleCamera maps to id 1, which receiveCommand dispatches.
        return MapBuilder.of(
                "cycleCamera", COMMAND_CYCLE_CAMERA
        );
    }

    @Override
    public void receiveCommand(PublisherView view, int commandType, @Nullable ReadableArray args) {
        Assertions.assertNotNull(view);
        // Throws if args is null even though cycleCamera reads no arguments, so callers must pass
        // an array, even an empty one. Unknown command ids are ignored.
        Assertions.assertNotNull(args);

        switch (commandType) {
            case COMMAND_CYCLE_CAMERA:
                view.cycleCamera();
                break;
            default:
                break;
        }
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each event name that PublisherView passes to receiveEvent maps to the JS prop of the
        // same name; for example, onPublisherError fires the component's onPublisherError prop.
        Map<String, Map<String, String>> events = new HashMap<>();
        events.put("onPublisherStreamCreated", MapBuilder.of("registrationName", "onPublisherStreamCreated"));
        events.put("onPublisherStreamDestroyed", MapBuilder.of("registrationName", "onPublisherStreamDestroyed"));
        events.put("onPublisherError", MapBuilder.of("registrationName", "onPublisherError"));

        return events;
    }

}
