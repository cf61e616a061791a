// Stand-in for React Native (its JS runtime and native bridge cannot run on a JVM): see README.
package com.facebook.react.uimanager;

import android.view.View;

/** A view manager whose views have no children managed by JS. */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
