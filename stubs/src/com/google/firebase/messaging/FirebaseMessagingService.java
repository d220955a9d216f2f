/*
 * Stand-in for Firebase's FirebaseMessagingService: an android.app.Service. A push message arrives
 * as an intent starting the service; onStartCommand turns it into a RemoteMessage, calls
 * onMessageReceived and stops. Intent extras (all strings):
 *   "title", "body", "icon", "tag", "color" - the notification part (getNotification() is null
 *                                             when the intent has none of these)
 *   "data"                                  - a Bundle of string values, the data map
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                data.put(key, bundle.getString(key));
            }
        }
        RemoteMessage.Notification notification = null;
        if (intent.hasExtra("title") || intent.hasExtra("body") || intent.hasExtra("icon")
                || intent.hasExtra("tag") || intent.hasExtra("color")) {
            notification = new RemoteMessage.Notification(intent.getStringExtra("title"),
                    intent.getStringExtra("body"), intent.getStringExtra("icon"),
                    intent.getStringExtra("tag"), intent.getStringExtra("color"));
        }
        onMessageReceived(new RemoteMessage(data, notification));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
