// Stand-in for React Native (its JS runtime and native bridge cannot run on a JVM): see README.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

/** A map that Java hands to JS. */
public interface WritableMap extends ReadableMap {
    void putString(String key, @Nullable String value);

    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putMap(String key, @Nullable ReadableMap value);
}
