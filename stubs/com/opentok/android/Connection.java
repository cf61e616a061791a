// Stand-in for the OpenTok Android SDK (it needs the OpenTok server, native WebRTC, a camera and a renderer): see README.
package com.opentok.android;

import java.util.UUID;

/** One session's presence in a room. */
public class Connection {
    private final String connectionId = UUID.randomUUID().toString();

    public String getConnectionId() {
        return connectionId;
    }
}
