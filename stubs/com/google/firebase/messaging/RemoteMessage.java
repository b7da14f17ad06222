// Stand-in for Firebase Cloud Messaging's RemoteMessage: Firebase Messaging is not served by the registry.
// getData() is a support ArrayMap, as in the pre-AndroidX SDK the app casts it to. Only the members the
// app calls, plus a constructor a run or test uses to build a message.
package com.google.firebase.messaging;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class RemoteMessage {

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final ArrayMap<String, String> data = new ArrayMap<>();
    private final Notification notification;

    /**
     * @param data the message's data payload (may be null)
     * @param body the notification body, or null for a data-only message (no notification)
     */
    public RemoteMessage(Map<String, String> data, String body) {
        if (data != null) {
            this.data.putAll(data);
        }
        this.notification = body != null ? new Notification(body) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
