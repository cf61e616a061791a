// Stand-in for React Native (its JS runtime and native bridge cannot run on a JVM): see README.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/** An activity that starts the application's React instance and runs its main JS component. */
public abstract class ReactActivity extends Activity {

    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        Log.i("ReactActivity", "running " + getMainComponentName());
    }
}
