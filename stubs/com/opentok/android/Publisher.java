// Stand-in for the OpenTok Android SDK (it needs the OpenTok server, native WebRTC, a camera and a renderer): see README.
package com.opentok.android;

import android.content.Context;
import android.util.Log;

/** A publisher of the device's cameras, front (0) and back (1). */
public class Publisher extends PublisherKit {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Publisher build() {
            return new Publisher(context);
        }
    }

    private int cameraIndex;

    Publisher(Context context) {
        super(context);
    }

    public void cycleCamera() {
        cameraIndex = (cameraIndex + 1) % 2;
        Log.i(Session.LOG_TAG, "publisher camera " + cameraIndex);
    }
}
