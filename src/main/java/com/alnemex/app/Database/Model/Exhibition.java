/*
 * Maps one exhibition row of the ORMLite table "exhibitions" and lets it pass between Android
 * components as a Parcelable. Saves go through CustomExhibitionDAO, which matches rows by the
 * source_id and language columns named by the constants here and copies the stored id before
 * updating. The parcel constructor and writeToParcel share one field order, which must stay
 * identical in both. The arts list and bitmapLogo are held only in memory: neither has a column
 * nor a place in the parcel.
 */
package com.alnemex.app.Database.Model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(daoClass = CustomExhibitionDAO.class, tableName = Exhibition.EXHIBITION_TABLE_NAME)
public class Exhibition implements Parcelable {
    /**
     * Column-name constants for queries. Because ORMLite defaults each column name to its field
     * name, a constant addresses a column only when its text equals a field name, as source_id and
     * language do for the DAO lookup.
     */
    public static final String EXHIBITION_TABLE_NAME = "exhibitions";
    public static final String EXHIBITION_ID = "id";
    public static final String EXHIBITION_SOURCE_ID = "source_id";
    public static final String EXHIBITION_MUSEUM_ID = "museum_id";
    public static final String EXHIBITION_CREATED_AT = "created_at";
    public static final String EXHIBITION_UPDATED_AT = "updated_at";
    public static final String EXHIBITION_EXHIBITION_DATE = "exhibition_date";
    public static final String EXHIBITION_END_DATE = "end_date";
    public static final String EXHIBITION_NAME = "name";
    public static final String EXHIBITION_LAT = "lat";
    public static final String EXHIBITION_LNG = "lng";
    public static final String EXHIBITION_COLOR = "color";
    public static final String EXHIBITION_IMAGE = "image";
    public static final String EXHIBITION_USER_RATING = "user_rating";
    public static final String EXHIBITION_LANGUAGE = "language";
    public static final String EXHIBITION_DESCRIPTION = "description";
    public static final String EXHIBITION_TYPE = "type";
    public static final String EXHIBITION_ACTIVE = "active";
    public static final String EXHIBITION_DELETED = "deleted";
    public static final String EXHIBITION_RATE_CHANGED = "rateChanged";
    public static final String EXHIBITION_TRANSLATED = "translated";
    public static final String EXHIBITION_LAST_CALL = "lastCall";

    /**
     * Held as a String here, whereas ArtWork stores deleted and active as int. Code that reads
     * these flags has to use the type that belongs to each class.
     */
    @DatabaseField
    private String deleted;
    @DatabaseField
    private String description;
    /**
     * Starts at 0 for new objects and is carried in the parcel as an int after code.
     */
    @DatabaseField
    private int user_rating = 0;
    @DatabaseField
    private boolean rateChanged = false;
    /**
     * Defaults to "0" in every constructor because field initializers run before each body. It is
     * not in the parcel, so a rebuilt copy always has "0".
     */
    @DatabaseField
    private String lastCall = "0";
    @DatabaseField
    private boolean translated;
    @DatabaseField
    private int source_id;
    /**
     * int generated key that ORMLite sets on create. Unlike ArtWork's id, it is written to the
     * parcel, so a rebuilt copy keeps its row id.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int museum_id;
    @DatabaseField
    private int created_at;
    @DatabaseField
    private int updated_at;
    @DatabaseField
    private int exhibition_date;
    @DatabaseField
    private int end_date;
    @DatabaseField
    private String name;
    /**
     * Coordinates are stored as text, so any numeric use has to parse them first.
     */
    @DatabaseField
    private String lat;
    @DatabaseField
    private String lng;
    @DatabaseField
    private String color;
    @DatabaseField
    private String image;
    @DatabaseField
    private String code;
    @DatabaseField
    private String language;
    @DatabaseField
    private String global_rating;
    @DatabaseField
    private String type;
    @DatabaseField
    private String active;

    List<ArtWork> arts;
    Bitmap bitmapLogo;

    /**
     * Reads values in writeToParcel's order. description, deleted, lastCall, arts and bitmapLogo
     * are not in the parcel, so a rebuilt copy has lastCall "0" from its initializer and null for
     * the other four.
     */
    protected Exhibition(Parcel in) {
        translated = in.readByte() != 0;
        source_id = in.readInt();
        id = in.readInt();
        museum_id = in.readInt();
        created_at = in.readInt();
        updated_at = in.readInt();
        exhibition_date = in.readInt();
        end_date = in.readInt();
        name = in.readString();
        lat = in.readString();
        lng = in.readString();
        color = in.readString();
        image = in.readString();
        code = in.readString();
        user_rating = in.readInt();
        language = in.readString();
        global_rating = in.readString();
        type = in.readString();
        active = in.readString();
        // rateChanged is the last value in both methods. A field added at the end of one method
        // must also go at the end of the other, or every later read is misaligned.
        rateChanged = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as one byte, 1 or 0, which is turned back into a boolean by readByte()
        // != 0 on the reading side.
        dest.writeByte((byte) (translated ? 1 : 0));
        dest.writeInt(source_id);
        dest.writeInt(id);
        dest.writeInt(museum_id);
        dest.writeInt(created_at);
        dest.writeInt(updated_at);
        dest.writeInt(exhibition_date);
        dest.writeInt(end_date);
        dest.writeString(name);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(color);
        dest.writeString(image);
        dest.writeString(code);
        dest.writeInt(user_rating);
        dest.writeString(language);
        dest.writeString(global_rating);
        dest.writeString(type);
        dest.writeString(active);
        dest.writeByte((byte) (rateChanged ? 1 : 0));
    }

    public Bitmap getBitmapLogo() {
        return bitmapLogo;
    }

    public void setBitmapLogo(Bitmap bitmapLogo) {
        this.bitmapLogo = bitmapLogo;
    }

    public List<ArtWork> getArts() {
        return arts;
    }

    public void setArts(List<ArtWork> arts) {
        this.arts = arts;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returning 0 tells Android that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static factory that Android uses to rebuild Exhibition objects and arrays of them from a
     * parcel, delegating to the protected constructor.
     */
    public static final Creator<Exhibition> CREATOR = new Creator<Exhibition>() {
        @Override
        public Exhibition createFromParcel(Parcel in) {
            return new Exhibition(in);
        }

        @Override
        public Exhibition[] newArray(int size) {
            return new Exhibition[size];
        }
    };

    public static String getExhibitionTableName() {
        return EXHIBITION_TABLE_NAME;
    }
    public boolean isTranslated() {
        return translated;
    }

    public void setTranslated(boolean translated) {
        this.translated = translated;
    }


    public int getSource_id() {
        return source_id;
    }

    public void setSource_id(int source_id) {
        this.source_id = source_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMuseum_id() {
        return museum_id;
    }

    public void setMuseum_id(int museum_id) {
        this.museum_id = museum_id;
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


    public int getExhibition_date() {
        return exhibition_date;
    }

    public void setExhibition_date(int exhibition_date) {
        this.exhibition_date = exhibition_date;
    }

    public void setEnd_date(int end_date) {
        this.end_date = end_date;
    }

    public int getEnd_date() {
        return end_date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getUser_rating() {
        return user_rating;
    }

    public void setUser_rating(int user_rating) {
        this.user_rating = user_rating;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getGlobal_rating() {
        return global_rating;
    }

    public void setGlobal_rating(String global_rating) {
        this.global_rating = global_rating;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public boolean isRateChanged() {
        return rateChanged;
    }

    public void setRateChanged(boolean rateChanged) {
        this.rateChanged = rateChanged;
    }

    /**
     * ORMLite needs a no-argument constructor to create instances when it maps query results to
     * objects.
     */
    public Exhibition() {
    }

    public String getLastCall() {
        return lastCall;
    }

    public void setLastCall(String lastCall) {
        this.lastCall = lastCall;
    }
}
