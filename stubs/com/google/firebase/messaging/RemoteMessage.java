/* Stand-in for Firebase Cloud Messaging (a push service, not rebuilt here): the app's hooks are called by whoever delivers. */
package com.google.firebase.messaging;

import java.util.Map;

/** A push message: the data map its sender gave it. */
public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
