package com.alnemex.app.SettingsDrawer.PushNotification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A received push message as FirebaseMessagingService hands it to PushNotificationActivity in the
 * "pushNotification" extra: title and body, and the optional icon URL, tag and colour (null when
 * the message has none).
 */
public class PushNotificationItem implements Parcelable {

    private String title;
    private String body;
    private String icon;
    private String tag;
    private String color;

    public PushNotificationItem(String title, String body) {
        this.title = title;
        this.body = body;
    }

    /**
     * Reads the values in the order writeToParcel writes them.
     */
    protected PushNotificationItem(Parcel in) {
        title = in.readString();
        body = in.readString();
        icon = in.readString();
        tag = in.readString();
        color = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(icon);
        dest.writeString(tag);
        dest.writeString(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushNotificationItem> CREATOR = new Creator<PushNotificationItem>() {
        @Override
        public PushNotificationItem createFromParcel(Parcel in) {
            return new PushNotificationItem(in);
        }

        @Override
        public PushNotificationItem[] newArray(int size) {
            return new PushNotificationItem[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
