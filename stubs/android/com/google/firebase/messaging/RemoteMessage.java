// Stand-in for Firebase Messaging's RemoteMessage (the registry does not serve firebase-messaging).
package com.google.firebase.messaging;

import java.util.Map;

/**
 * One push message: a data map and an optional notification block.
 */
public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data) {
        this(data, null, null);
    }

    /**
     * The notification block exists only when a title or a body is given.
     */
    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = data;
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
