/*
 * Persists one amenity of a museum through ORMLite, linked by the plain int museum_id rather than
 * a foreign object. It implements Parcelable so that Museum can parcel its amenity list as a typed
 * list. The Parcel layout is id, museum_id, label, code, icon, in the same order in both
 * directions.
 */
package com.alnemex.app.Database.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = MuseumAmenities.MUSEUM_AMENITIES_TABLE_NAME)
public class MuseumAmenities implements Parcelable {

    public static final String MUSEUM_AMENITIES_TABLE_NAME = "museum_amenities";
    /**
     * These constants equal the field names ORMLite uses as column names; museum_id has no
     * constant here.
     */
    public static final String MUSEUM_AMENITIES_ID = "id";
    public static final String MUSEUM_AMENITIES_LABEL= "label";
    public static final String MUSEUM_AMENITIES_CODE= "code";
    public static final String MUSEUM_AMENITIES_ICON= "icon";

    /**
     * Fields are package-private, so classes in this package can set them directly without going
     * through the setters.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    int museum_id;

    public int getMuseum_id() {
        return museum_id;
    }

    public void setMuseum_id(int museum_id) {
        this.museum_id = museum_id;
    }

    @DatabaseField
    String label;

    @DatabaseField
    String code;

    @DatabaseField
    String icon;

    /**
     * An instance method, unlike Museum's static getMuseumTableName, so an object is needed to
     * call it.
     */
    public String getMuseumAmenitiesTableName(){
        return MUSEUM_AMENITIES_TABLE_NAME;
    }

    /**
     * ORMLite builds loaded rows through this no-argument constructor.
     */
    public MuseumAmenities() {
    }

    /**
     * id stays 0 until ORMLite assigns the generated value on create.
     */
    public MuseumAmenities(int museum_id, String label, String code, String icon) {
        this.museum_id = museum_id;
        this.label = label;
        this.code = code;
        this.icon = icon;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Reads in the order writeToParcel writes, and changing one side alone shifts every later
     * value. Museum nests this layout inside its own Parcel, so a mismatch also misplaces the
     * Museum fields read after the amenity list.
     */
    protected MuseumAmenities(Parcel in) {
        id = in.readInt();
        museum_id = in.readInt();
        label = in.readString();
        code = in.readString();
        icon = in.readString();
    }

    /**
     * Museum passes this CREATOR to createTypedArrayList to rebuild its amenity list.
     */
    public static final Creator<MuseumAmenities> CREATOR = new Creator<MuseumAmenities>() {
        @Override
        public MuseumAmenities createFromParcel(Parcel in) {
            return new MuseumAmenities(in);
        }

        @Override
        public MuseumAmenities[] newArray(int size) {
            return new MuseumAmenities[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(museum_id);
        dest.writeString(label);
        dest.writeString(code);
        dest.writeString(icon);
    }
}
