// Stand-in for the OpenTok Android SDK (it needs the OpenTok server, native WebRTC, a camera and a renderer): see README.
package com.opentok.android;

import java.util.HashMap;
import java.util.Map;

/** Keeps the style it is given; nothing is drawn. */
public class BaseVideoRenderer {
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";
    private final Map<String, String> styles = new HashMap<>();

    public void setStyle(String key, String value) {
        styles.put(key, value);
    }
}
