// Stand-in for React Native (its JS runtime and native bridge cannot run on a JVM): see README.
package com.facebook.react.bridge;

/** A JS module that Java calls through ReactContext.getJSModule. */
public interface JavaScriptModule {
}
