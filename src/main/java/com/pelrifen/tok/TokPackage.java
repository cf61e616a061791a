/*
 * Hands the React host one SessionManager native module and the publisher and subscriber view
 * managers, which JS then reaches by name.
 */
package com.pelrifen.tok;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the video-call module and views with the React host.
 */
public class TokPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new SessionManager is built for each context the host passes in.
        return Collections.singletonList(new SessionManager(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.asList(new PublisherViewManager(), new SubscriberViewManager());
    }
}
