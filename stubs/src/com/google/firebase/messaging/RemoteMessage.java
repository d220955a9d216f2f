/*
 * Stand-in for Firebase's RemoteMessage: a push message's data map and notification part,
 * built by the stand-in FirebaseMessagingService from the intent that started it.
 */
package com.google.firebase.messaging;

import java.util.Map;

/**
 * Unlike Firebase's RemoteMessage, which is parcelable and built from the push's Bundle, this stub
 * only holds the map and Notification it is handed.
 */
public final class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String icon;
        private final String tag;
        private final String color;

        Notification(String title, String body, String icon, String tag, String color) {
            this.title = title;
            this.body = body;
            this.icon = icon;
            this.tag = tag;
            this.color = color;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getIcon() {
            return icon;
        }

        public String getTag() {
            return tag;
        }

        public String getColor() {
            return color;
        }
    }
}
