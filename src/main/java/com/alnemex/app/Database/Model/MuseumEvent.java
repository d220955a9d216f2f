/*
 * Holds one event row for ORMLite and lets it pass between Android components as a Parcelable.
 * ORMLite builds instances through the no-arg constructor and fills the annotated fields. The
 * column-name constants let queries name those columns, and DAOs for the table are built as
 * CustomUpcomingEventsDAO. writeToParcel and the Parcel constructor move every persisted field in
 * one fixed order, and CREATOR links the two for Android. compareTo makes lists of events sort by
 * start time.
 */
package com.alnemex.app.Database.Model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * daoClass makes ORMLite's DaoManager create CustomUpcomingEventsDAO for this table instead of its
 * default DAO, so a DAO obtained through the manager has that type.
 */
@DatabaseTable(tableName = MuseumEvent.MUSEUM_EVENT_TABLE_NAME, daoClass = CustomUpcomingEventsDAO.class)
public class MuseumEvent implements Parcelable, Comparable<MuseumEvent> {
    /**
     * Each string below that equals a field name is that field's column, since ORMLite names a
     * column after its field when no columnName is given. These strings let query code name
     * columns without repeating the literals.
     */
    public static final String MUSEUM_EVENT_TABLE_NAME = "events";
    public static final String MUSEUM_EVENT_EVENT_DATETIME = "event_start_time";

    public static final String MUSEUM_EVENT_SOURCE_ID = "source_id";
    public static final String MUSEUM_EVENT_ID = "id";
    public static final String MUSEUM_EVENT_CREATION_DATE = "created_at";

    public static final String MUSEUM_EVENT_URL = "url";
    public static final String MUSEUM_EVENT_IMAGE = "image";
    public static final String MUSEUM_EVENT_CONTENT = "content";
    public static final String MUSEUM_EVENT_MUSEUM_ID = "museum_id";
    public static final String MUSEUM_EVENT_EXHIBITION_ID = "exhibition_id";
    public static final String MUSEUM_EVENT_CAPTION = "caption";

    public static final String MUSEUM_EVENT_TITLE = "title";
    public static final String MUSEUM_EVENT_DISMISSED = "dismissed";
    public static final String MUSEUM_EVENT_NOTIFICATION_STATUS = "notification_status";
    public static final String MUSEUM_EVENT_DISTANCE = "distance";
    public static final String MUSEUM_EVENT_LANGUAGE = "language";

    public static final String MUSEUM_SIN_X = "sinMuseumX";
    public static final String MUSEUM_COS_X = "cosMuseumX";
    public static final String MUSEUM_SIN_Y = "sinMuseumY";
    public static final String MUSEUM_COS_Y = "cosMuseumY";

    public static final String MUSEUM_EVENT_DELETED = "deleted";
    public static final String MUSEUM_EVENT_ACTIVE = "active";
    public static final String MUSEUM_EVENT_ASCII_NAME = "ascii_name";



    /**
     * The database assigns this id on insert, and ORMLite writes the new value back into the field
     * after a create.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int created_at;

    @DatabaseField
    private int updated_at;

    @DatabaseField
    private String url;

    @DatabaseField
    private String image;

    @DatabaseField
    private String content;

    @DatabaseField
    private int museum_id;

    @DatabaseField
    private int exhibition_id;

    @DatabaseField
    private String caption;

    @DatabaseField
    private String title;

    /**
     * Objects made with the no-arg constructor start undismissed with notification_status 1. Rows
     * read back overwrite both fields with their stored values.
     */
    @DatabaseField
    private boolean dismissed = false;

    @DatabaseField
    private int notification_status = 1;

    @DatabaseField
    private int source_id;

    @DatabaseField
    private double distance;

    /**
     * Stored as doubles here, whereas MuseumNotification keeps its coordinates as strings.
     */
    @DatabaseField
    private double lat;
    @DatabaseField
    private double lng;

    /**
     * Package-private, unlike the other columns, so classes in this package can reach it without
     * the getter. compareTo orders events by this field.
     */
    @DatabaseField
    int event_start_time;
    @DatabaseField
    int event_end_time;

    @DatabaseField
    private String language;

    /**
     * These four values are stored and parceled as strings, not numbers, so any arithmetic on them
     * has to parse them first.
     */
    @DatabaseField
    private String cosMuseumX;
    @DatabaseField
    private String sinMuseumX;
    @DatabaseField
    private String cosMuseumY;
    @DatabaseField
    private String sinMuseumY;

    @DatabaseField
    private String deleted;

    @DatabaseField
    private String active;

    /**
     * The full constructor does not set this field, so it stays null until setLastCall is called.
     * It is still persisted and parceled like the other fields.
     */
    @DatabaseField
    private String lastCall;

    /**
     * ORMLite needs this no-arg constructor to create objects from query rows before it fills
     * their fields.
     */
    public MuseumEvent() {
    }

    public int getSource_id() {
        return source_id;
    }

    public void setSource_id(int source_id) {
        this.source_id = source_id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Sets every persisted field except lastCall. The argument order differs from both the field
     * order and the parcel order, so match arguments by name when calling it.
     */
    public MuseumEvent(int source_id, int id, int created_at, int updated_at, String url, String image, int museum_id, int exhibition_id, String content, String caption, String title, boolean dismissed, int notification_status, double lat, double lng, double distance, int event_start_time, int event_end_time, String language, String cosMuseumX, String sinMuseumX, String cosMuseumY, String sinMuseumY, String deleted, String active) {
        this.source_id = source_id;
        this.id = id;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.url = url;
        this.image = image;
        this.museum_id = museum_id;
        this.exhibition_id = exhibition_id;
        this.content = content;
        this.caption = caption;
        this.title = title;
        this.dismissed = dismissed;
        this.notification_status = notification_status;
        this.lat = lat;
        this.lng = lng;
        this.distance = distance;
        this.event_start_time = event_start_time;
        this.event_end_time = event_end_time;
        this.language = language;
        this.cosMuseumX = cosMuseumX;
        this.sinMuseumX = sinMuseumX;
        this.cosMuseumY = cosMuseumY;
        this.sinMuseumY = sinMuseumY;
        this.deleted = deleted;
        this.active = active;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so changing one side without the other shifts every later value into the wrong field.
     */
    protected MuseumEvent(Parcel in) {
        created_at = in.readInt();
        updated_at = in.readInt();
        url = in.readString();
        image = in.readString();
        museum_id = in.readInt();
        exhibition_id = in.readInt();
        content = in.readString();
        caption = in.readString();
        title = in.readString();
        // dismissed travels as a single byte. Any non-zero byte becomes true, which matches the 1
        // or 0 that writeToParcel writes.
        dismissed = in.readByte() != 0;
        notification_status = in.readInt();
        lat = in.readDouble();
        lng = in.readDouble();
        distance = in.readDouble();
        event_start_time = in.readInt();
        event_end_time = in.readInt();
        source_id = in.readInt();
        id = in.readInt();
        language = in.readString();
        cosMuseumX = in.readString();
        sinMuseumX = in.readString();
        cosMuseumY = in.readString();
        sinMuseumY = in.readString();
        deleted = in.readString();
        active = in.readString();
        lastCall = in.readString();
    }

    /**
     * Adding a field means adding a write here and a read at the same position in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(created_at);
        dest.writeInt(updated_at);
        dest.writeString(url);
        dest.writeString(image);
        dest.writeInt(museum_id);
        dest.writeInt(exhibition_id);
        dest.writeString(content);
        dest.writeString(caption);
        dest.writeString(title);
        dest.writeByte((byte) (dismissed ? 1 : 0));
        dest.writeInt(notification_status);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeDouble(distance);
        dest.writeInt(event_start_time);
        dest.writeInt(event_end_time);
        dest.writeInt(source_id);
        dest.writeInt(id);
        dest.writeString(language);
        dest.writeString(cosMuseumX);
        dest.writeString(sinMuseumX);
        dest.writeString(cosMuseumY);
        dest.writeString(sinMuseumY);
        dest.writeString(deleted);
        dest.writeString(active);
        dest.writeString(lastCall);
    }

    /**
     * Android looks up this public static CREATOR by name to rebuild events, and arrays of events,
     * from a Parcel.
     */
    public static final Creator<MuseumEvent> CREATOR = new Creator<MuseumEvent>() {
        @Override
        public MuseumEvent createFromParcel(Parcel in) {
            return new MuseumEvent(in);
        }

        @Override
        public MuseumEvent[] newArray(int size) {
            return new MuseumEvent[size];
        }
    };

    public static String getMuseumEventTableName() {
        return MUSEUM_EVENT_TABLE_NAME;
    }
    public String getCosMuseumX() {
        return cosMuseumX;
    }

    public void setCosMuseumX(String cosMuseumX) {
        this.cosMuseumX = cosMuseumX;
    }

    public String getSinMuseumX() {
        return sinMuseumX;
    }

    public void setSinMuseumX(String sinMuseumX) {
        this.sinMuseumX = sinMuseumX;
    }

    public String getCosMuseumY() {
        return cosMuseumY;
    }

    public void setCosMuseumY(String cosMuseumY) {
        this.cosMuseumY = cosMuseumY;
    }

    public String getSinMuseumY() {
        return sinMuseumY;
    }

    public void setSinMuseumY(String sinMuseumY) {
        this.sinMuseumY = sinMuseumY;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCreated_at() {
        return created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public int getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(int updated_at) {
        this.updated_at = updated_at;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMuseum_id() {
        return museum_id;
    }

    public void setMuseum_id(int museum_id) {
        this.museum_id = museum_id;
    }

    public int getExhibition_id() {
        return exhibition_id;
    }

    public void setExhibition_id(int exhibition_id) {
        this.exhibition_id = exhibition_id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public int getNotification_status() {
        return notification_status;
    }

    public void setNotification_status(int notification_status) {
        this.notification_status = notification_status;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }


    public int getEvent_start_time() {
        return event_start_time;
    }

    public void setEvent_start_time(int event_start_time) {
        this.event_start_time = event_start_time;
    }

    public int getEvent_end_time() {
        return event_end_time;
    }

    public void setEvent_end_time(int event_end_time) {
        this.event_end_time = event_end_time;
    }

    public String getLastCall() {
        return lastCall;
    }

    public void setLastCall(String lastCall) {
        this.lastCall = lastCall;
    }

    /**
     * Orders events by event_start_time, earliest first. With starts of 100 and 250, this returns
     * -150, so the event starting at 100 sorts first. Equal starts return 0.
     */
    @Override
    public int compareTo(@NonNull MuseumEvent museumEvent) {
        return this.event_start_time - museumEvent.getEvent_start_time();
    }

}
