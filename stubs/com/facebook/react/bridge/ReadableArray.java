// Stand-in for React Native (its JS runtime and native bridge cannot run on a JVM): see README.
package com.facebook.react.bridge;

import java.util.ArrayList;

/** An array that JS hands to Java; Arguments.createArray() gives one that is an ArrayList. */
public interface ReadableArray {
    ArrayList<Object> toArrayList();
}
