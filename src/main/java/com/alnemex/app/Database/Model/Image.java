package com.alnemex.app.Database.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One image of an art work, filled by Gson from the art's "images" list. art_source_id holds the
 * art's source id; callers query that column name, so the field name must stay.
 */
@DatabaseTable(tableName = Image.IMAGE_TABLE_NAME)
public class Image implements Parcelable {
    public static final String IMAGE_TABLE_NAME = "image";

    /**
     * The API's id is the row key, so createOrUpdate on a repeated load updates the row instead of
     * adding a second one.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private int art_source_id;

    @DatabaseField
    private String url;

    /**
     * ORMLite and Gson build objects through this no-argument constructor.
     */
    public Image() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Read order must match writeToParcel: id, art_source_id, url.
     */
    protected Image(Parcel in) {
        id = in.readInt();
        art_source_id = in.readInt();
        url = in.readString();
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(art_source_id);
        dest.writeString(url);
    }
}
