// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging).
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A push message carrying only its data payload.
 */
public class RemoteMessage {
    private final Map<String, String> data;

    /**
     * The real public constructor takes a Bundle, while this one takes the data map directly.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
