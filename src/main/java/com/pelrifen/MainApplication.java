/*
 * Supplies the React Native host and counts the app's activities between onActivityStarted and
 * onActivityStopped. The host lists one package, TokPackage. The count goes up on each start and
 * down on each stop, and isInBackground reads it. The other lifecycle callbacks do nothing.
 */
package com.pelrifen;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.pelrifen.tok.TokPackage;

import java.util.Collections;
import java.util.List;

/**
 * Holds the React host and tells whether the app is in the background: true while none of its
 * activities is started.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.singletonList(new TokPackage());
        }
    };
    /**
     * Number of activities started and not yet stopped. For example, two started and one stopped
     * leaves 1, so the app is not in the background.
     */
    private int startedActivities = 0;

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * True only when the count is zero, which includes the time before any activity has started.
     */
    public boolean isInBackground() {
        return startedActivities == 0;
    }
}
