// Stand-in for React Native (its JS runtime and native bridge cannot run on a JVM): see README.
package com.facebook.react;

/** An application that holds a React host. */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
