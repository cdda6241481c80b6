// Stand-in for Firebase Cloud Messaging (push service; not served here): only the members the app calls.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_BODY = "gcm.notification.body";

    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data == null ? new Bundle() : data;
    }

    public String getFrom() {
        return data.getString(EXTRA_FROM);
    }

    public Notification getNotification() {
        // Only the body is read here, while Firebase's Notification also carries a title and other
        // fields.
        String body = data.getString(EXTRA_BODY);
        return body == null ? null : new Notification(body);
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
