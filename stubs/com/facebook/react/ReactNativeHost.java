// Stand-in for React Native (its JS runtime and native bridge cannot run on a JVM): see README.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/** The application's React host: starts one React instance from getPackages() when first asked. */
public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(application, getPackages());
        }
        return reactInstanceManager;
    }

    protected abstract List<ReactPackage> getPackages();
}
