// Stand-in for React Native (its JS runtime and native bridge cannot run on a JVM): see README.
package com.facebook.react.bridge;

/** A Java module that JS calls by its name. */
public interface NativeModule {
    String getName();
}
