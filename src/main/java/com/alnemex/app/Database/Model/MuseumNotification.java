/*
 * Holds one notification row for ORMLite and carries it between Android components as a
 * Parcelable. Persisted fields are written to a Parcel and read back in the same fixed order, and
 * CREATOR ties the Parcel constructor to Android's unparceling. distance lies outside both the
 * table and the Parcel and is set only through setDistance.
 */
package com.alnemex.app.Database.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * No daoClass is given, so ORMLite's DaoManager builds its default DAO for this table.
 */
@DatabaseTable(tableName = MuseumNotification.MUSEUM_NOTIFICATION_TABLE_NAME)
public class MuseumNotification implements Parcelable {
    /**
     * Each constant after the table name equals a field name and so names that field's column,
     * because ORMLite names columns after their fields by default.
     */
    public static final String MUSEUM_NOTIFICATION_TABLE_NAME = "notification";
    public static final String MUSEUM_NOTIFICATION_ID = "id";
    public static final String MUSEUM_NOTIFICATION_ADD_DATE = "add_date";
    public static final String MUSEUM_NOTIFICATION_TITLE = "title";
    public static final String MUSEUM_NOTIFICATION_TEXT = "text";
    public static final String MUSEUM_NOTIFICATION_LAT = "lat";
    public static final String MUSEUM_NOTIFICATION_LNG = "lng";
    public static final String MUSEUM_NOTIFICATION_URL = "url";
    public static final String MUSEUM_NOTIFICATION_IMAGE_URL = "image_url";
    public static final String MUSEUM_NOTIFICATION_MUSEUM_ID = "museum_id";
    public static final String MUSEUM_NOTIFICATION_EXHIBITION_ID = "exhibition_id";


    /**
     * id = true marks a supplied key rather than a generated one, so the id must be set before the
     * row is created. As the primary key it allows at most one row per id.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private int add_date;

    @DatabaseField
    private String title;

    @DatabaseField
    private String text;

    /**
     * Coordinates are stored and parceled as strings, unlike the double lat and lng of
     * MuseumEvent.
     */
    @DatabaseField
    private String lat;

    @DatabaseField
    private String lng;


    @DatabaseField
    private String url;
    @DatabaseField
    private String image_url;
    private double distance;

    @DatabaseField
    private int museum_id;
    @DatabaseField
    private int exhibition_id;

    public MuseumNotification() {
    }

    /**
     * Takes id as the last argument, matching its last position in the Parcel. distance is left at
     * 0.
     */
    public MuseumNotification(int add_date, String title, String text, String lat, String lng, String url, String image_url, int museum_id, int exhibition_id, int id) {
        this.add_date = add_date;
        this.title = title;
        this.text = text;
        this.lat = lat;
        this.lng = lng;
        this.url = url;
        this.image_url = image_url;
        this.museum_id = museum_id;
        this.exhibition_id = exhibition_id;
        this.id = id;

    }

    /**
     * Must read in the exact order writeToParcel writes. A mismatch shifts every later value into
     * the wrong field.
     */
    protected MuseumNotification(Parcel in) {
        add_date = in.readInt();
        title = in.readString();
        text = in.readString();
        lat = in.readString();
        lng = in.readString();
        url = in.readString();
        image_url = in.readString();
        museum_id = in.readInt();
        exhibition_id = in.readInt();
        id = in.readInt();
    }

    /**
     * Android finds this static CREATOR by name to rebuild notifications, and arrays of them, from
     * a Parcel.
     */
    public static final Creator<MuseumNotification> CREATOR = new Creator<MuseumNotification>() {
        @Override
        public MuseumNotification createFromParcel(Parcel in) {
            return new MuseumNotification(in);
        }

        @Override
        public MuseumNotification[] newArray(int size) {
            return new MuseumNotification[size];
        }
    };


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(add_date);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(url);
        dest.writeString(image_url);
        dest.writeInt(museum_id);
        dest.writeInt(exhibition_id);
        dest.writeInt(id);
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

    public int getAdd_date() {
        return add_date;
    }

    public void setAdd_date(int add_date) {
        this.add_date = add_date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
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

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }


}
