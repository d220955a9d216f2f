/*
 * Maps one artwork row of the ORMLite table "art" and lets the same object pass between Android
 * components as a Parcelable. ORMLite reads and writes the annotated fields, and saves go through
 * CustomArtWorkDAO, whose createOrUpdate finds an existing row by the source_id and language
 * columns named by the constants below. The parcel constructor and writeToParcel must keep one
 * identical field order, because a Parcel carries values without field names. The images list
 * travels in the parcel but has no column, so it is not kept across a database round trip.
 */
package com.alnemex.app.Database.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(daoClass = CustomArtWorkDAO.class, tableName = ArtWork.ARTWORK_TABLE_NAME)
public class ArtWork implements Parcelable {
    /**
     * Column-name constants for building queries. ORMLite names each column after its field unless
     * told otherwise, so a constant addresses a real column only when its text equals a field
     * name, as "source_id" and "language" do for the DAO lookup.
     */
    public static final String ARTWORK_TABLE_NAME = "art";
    public static final String ARTWORK_ID = "id";
    public static final String ARTWORK_SOURCE_ID = "source_id";
    public static final String ARTWORK_ASCII_NAME = "ascii_name";
    public static final String ARTWORK_ADD_DATE = "add_date";
    public static final String ARTWORK_CHANGE_DATE = "change_date";
    public static final String ARTWORK_NEW_CHANGE_DATE = "new_change_date";
    public static final String ARTWORK_TITLE = "title";
    public static final String ARTWORK_TEXT = "text";
    public static final String ARTWORK_MP3 = "mp3";
    public static final String ARTWORK_SHARE_URL = "share_url";
    public static final String ARTWORK_IMAGE_URL = "image_url";
    public static final String ARTWORK_AUTHOR = "author";
    public static final String ARTWORK_EXHIBITION_ID = "exhibition_id";
    public static final String ARTWORK_IS_FAVOURITE = "is_favourite";
    public static final String ARTWORK_FAVOURITE_CHANGE_DATETIME = "favourite_change_datetime";
    public static final String ARTWORK_LANGUAGE = "language";
    public static final String ARTWORK_VIDEO_URI = "video_uri";
    public static final String ARTWORK_VIDEO_TYPE = "video_type";
    public static final String ARTWORK_DELETED = "deleted";
    public static final String ARTWORK_ACTIVE = "active";
    public static final String ARTWORK_SORT = "sort";
    public static final String ARTWORK_QRCODE_OVERRIDE = "qr_override";
    public static final String ARTWORK_TRANSLATED = "translated";
    public static final String ARTWORK_LAST_CALL = "lastCall";

    /**
     * Boxed Long so it can be null before the first insert. ORMLite fills it from the generated
     * key on create, and CustomArtWorkDAO copies a stored row's id into it before an update.
     */
    @DatabaseField(generatedId = true)
    private Long id;
    @DatabaseField
    private boolean translated;
    @DatabaseField
    private int source_id;
    @DatabaseField
    private int created_at;
    @DatabaseField
    private int updated_at;
    @DatabaseField
    private String title;
    @DatabaseField
    private String text;
    @DatabaseField
    private String mp3;
    @DatabaseField
    private String share_url;
    @DatabaseField
    private String image_url;
    @DatabaseField
    private String author;
    @DatabaseField
    private int exhibition_id;
    @DatabaseField
    private int is_favourite = 0;
    @DatabaseField
    private int favourite_change_datetime = 0;
    @DatabaseField
    private String language;
    @DatabaseField
    private String video_uri;
    @DatabaseField
    private String video_type;
    @DatabaseField
    private int deleted;
    @DatabaseField
    private int active;
    @DatabaseField
    private int sort;
    @DatabaseField
    private String qr_override;
    /**
     * Defaults to "0" in both constructors, because field initializers run before each constructor
     * body; the parcel constructor then overwrites it with the parcelled value.
     */
    @DatabaseField
    private String lastCall = "0";

    List<Image> images;

    /**
     * Reads values in exactly the order writeToParcel writes them. Changing the order in one
     * method but not the other shifts every later value into the wrong field. id is not in the
     * parcel, so a rebuilt copy has a null id until one is set.
     */
    protected ArtWork(Parcel in) {
        translated = in.readByte() != 0;
        source_id = in.readInt();
        created_at = in.readInt();
        updated_at = in.readInt();
        title = in.readString();
        text = in.readString();
        mp3 = in.readString();
        share_url = in.readString();
        image_url = in.readString();
        author = in.readString();
        exhibition_id = in.readInt();
        is_favourite = in.readInt();
        favourite_change_datetime = in.readInt();
        language = in.readString();
        video_uri = in.readString();
        video_type = in.readString();
        deleted = in.readInt();
        active = in.readInt();
        qr_override = in.readString();
        lastCall = in.readString();
        // A null list written by writeTypedList comes back as null here, and an empty list comes
        // back as an empty ArrayList.
        images = in.createTypedArrayList(Image.CREATOR);
        sort = in.readInt();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as one byte, 1 for true and 0 for false, which the constructor turns
        // back into a boolean with readByte() != 0.
        dest.writeByte((byte) (translated ? 1 : 0));
        dest.writeInt(source_id);
        dest.writeInt(created_at);
        dest.writeInt(updated_at);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(mp3);
        dest.writeString(share_url);
        dest.writeString(image_url);
        dest.writeString(author);
        dest.writeInt(exhibition_id);
        dest.writeInt(is_favourite);
        dest.writeInt(favourite_change_datetime);
        dest.writeString(language);
        dest.writeString(video_uri);
        dest.writeString(video_type);
        dest.writeInt(deleted);
        dest.writeInt(active);
        dest.writeString(qr_override);
        dest.writeString(lastCall);
        dest.writeTypedList(images);
        dest.writeInt(sort);
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Returning 0 tells Android that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static factory that Android uses to rebuild ArtWork objects and arrays of them from a
     * parcel; it delegates to the protected constructor.
     */
    public static final Creator<ArtWork> CREATOR = new Creator<ArtWork>() {
        @Override
        public ArtWork createFromParcel(Parcel in) {
            return new ArtWork(in);
        }

        @Override
        public ArtWork[] newArray(int size) {
            return new ArtWork[size];
        }
    };

    /**
     * Returns the column-name constant, not a date value.
     */
    public static String getArtworkAddDate() {
        return ARTWORK_ADD_DATE;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted){
        this.deleted = deleted;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active){
        this.active = active;
    }

    public boolean isTranslated() {
        return translated;
    }

    public void setTranslated(boolean translated) {
        this.translated = translated;
    }

    public static String getArtworkTableName() {
        return ARTWORK_TABLE_NAME;
    }

    /**
     * ORMLite needs a no-argument constructor to build instances when it maps query results.
     */
    public ArtWork() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getExhibition_id() {
        return exhibition_id;
    }

    public void setExhibition_id(int exhibition_id) {
        this.exhibition_id = exhibition_id;
    }


    public int getIs_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(int is_favourite) {
        this.is_favourite = is_favourite;
    }

    public int getFavourite_change_datetime() {
        return favourite_change_datetime;
    }

    public void setFavourite_change_datetime(int favourite_change_datetime) {
        this.favourite_change_datetime = favourite_change_datetime;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Reads the same field as getSource_id. Both getter pairs read and write source_id, which the
     * DAO uses to match rows.
     */
    public int getSourceID() {
        return source_id;
    }

    public void setSourceID(int sourceID) {
        this.source_id = sourceID;
    }

    /**
     * Returns the held list itself, or null when no list has been set or parcelled.
     */
    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public int getSource_id() {
        return source_id;
    }

    public void setSource_id(int source_id) {
        this.source_id = source_id;
    }

    public static String getArtworkId() {
        return ARTWORK_ID;
    }

    public String getVideo_uri() {
        return video_uri;
    }

    public void setVideo_uri(String video_uri) {
        this.video_uri = video_uri;
    }

    public String getVideo_type() {
        return video_type;
    }

    public void setVideo_type(String video_type) {
        this.video_type = video_type;
    }

    public String getLastCall() {
        return lastCall;
    }

    public void setLastCall(String lastCall) {
        this.lastCall = lastCall;
    }
}
