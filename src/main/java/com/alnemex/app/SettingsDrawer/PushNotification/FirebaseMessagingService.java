/*
 * Turns incoming Firebase messages that carry a notification part into a PushNotificationItem with
 * a title, a body and any non-null icon, tag and color, then posts a system notification. Tapping
 * the notification opens PushNotificationActivity with the item as a Parcelable extra under
 * "pushNotification", the key that activity reads back. Every post reuses notification id 0 and
 * pending-intent request code 0, so a new push replaces the one still shown.
 */
package com.alnemex.app.SettingsDrawer.PushNotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.alnemex.app.R;

import java.util.Map;

import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {


    static final  String TAG = "devlog";

    /**
     * Firebase calls this for notification messages only while the app is in the foreground; in
     * the background the system tray shows them without this method.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> params  = remoteMessage.getData();
        JSONObject object = new JSONObject(params);

        // Title and body are read from the notification part, so a message without one (data only)
        // shows nothing. Data payload entries are not copied into the item.
        if(notification == null)
        {
            return;
        }
        PushNotificationItem pushNotificationItem = new PushNotificationItem(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());

        // Optional fields are set only when present, so the item keeps its own defaults for the
        // missing ones.
        if(remoteMessage.getNotification().getIcon() != null)
        {
            pushNotificationItem.setIcon(remoteMessage.getNotification().getIcon());
        }
        if(remoteMessage.getNotification().getTag() != null)
        {
            pushNotificationItem.setTag(remoteMessage.getNotification().getTag());
        }
        if(remoteMessage.getNotification().getColor() != null)
        {
            pushNotificationItem.setColor(remoteMessage.getNotification().getColor());
        }

        showNotification(pushNotificationItem);
    }

    private void showNotification(PushNotificationItem pushNotificationItem)
    {
        Intent i = new Intent(this, PushNotificationActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setFlags (Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("pushNotification", pushNotificationItem);
        // FLAG_ONE_SHOT means this pending intent can be used only once; FLAG_UPDATE_CURRENT puts
        // this push's extras into a pending intent still waiting from an earlier push.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Auto-cancel removes the notification once tapped; the small icon is always the launcher
        // icon, whatever icon the push names.
        NotificationCompat.Builder ncb = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(pushNotificationItem.getTitle())
                .setContentText(pushNotificationItem.getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The id is fixed at 0, so this call replaces any notification this service posted before.
        nm.notify(0, ncb.build());
    }
}
