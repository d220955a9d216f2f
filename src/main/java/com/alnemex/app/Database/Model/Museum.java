/*
 * Holds one museum both as an ORMLite row, read and written through CustomMuseumDAO, and as a
 * Parcelable that Android can pass between components. Scalar fields marked @DatabaseField become
 * columns. The exhibition, amenity and phone lists, the checkbox flag and the result string have
 * no column and exist only in memory. The Parcel constructor and writeToParcel copy the same
 * fields in the same order, so the two must change together, and the phone list is not parceled at
 * all. compareMuseumGroup sorts museums by group name without regard to letter case.
 */
package com.alnemex.app.Database.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Comparator;
import java.util.List;

/**
 * Model class for museum table
 */
@DatabaseTable(tableName = Museum.MUSEUM_TABLE_NAME, daoClass = CustomMuseumDAO.class)
public class Museum implements Parcelable {



    /**
     * Table name
     */
    public static final String MUSEUM_TABLE_NAME = "museum";

    /**
     * Table columns
     */
    public static final String MUSEUM_TRANSLATED = "translated";
    /**
     * Most constants equal a field name, which ORMLite takes as the column name;
     * MUSEUM_MUSEUM_EXHIBITION and MUSEUM_MUSEUM_AMENITIES name the exhibitions and
     * museum_amenities list fields, which have no column.
     */
    public static final String MUSEUM_SOURCE_ID = "source_id";
    public static final String MUSEUM_ID = "id";
    public static final String MUSEUM_URL = "url";
    public static final String MUSEUM_MUSEUM_NAME = "museum_name";
    public static final String MUSEUM_MUSEUM_X = "lat";
    public static final String MUSEUM_MUSEUM_Y = "lng";
    public static final String MUSEUM_MUSEUM_DISTANCE = "distance";
    public static final String MUSEUM_SIN_X = "sinMuseumX";
    public static final String MUSEUM_COS_X = "cosMuseumX";
    public static final String MUSEUM_SIN_Y = "sinMuseumY";
    public static final String MUSEUM_COS_Y = "cosMuseumY";
    public static final String MUSEUM_GROUP = "museum_group";
    public static final String MUSEUM_ASCII_NAME = "ascii_name";
    public static final String MUSEUM_SHORT_NAME = "short_name";
    public static final String MUSEUM_TYPE = "type";
    public static final String MUSEUM_LOGO = "logo";
    public static final String MUSEUM_RATING = "rating";
    public static final String MUSEUM_PHONE_NUMBER = "phone_number";
    public static final String MUSEUM_EMAIL = "email";
    public static final String MUSEUM_ADDRESS = "address";
    public static final String MUSEUM_STREET = "street";
    public static final String MUSEUM_CITY = "city";
    public static final String MUSEUM_STATE = "state";
    public static final String MUSEUM_ZIP = "zip";
    public static final String MUSEUM_COUNTRY = "country";
    public static final String MUSEUM_OPENING_HOURS = "opening_hours";
    public static final String MUSEUM_LANGUAGE = "language";
    public static final String MUSEUM_DESCRIPTION_SHORT = "description_short";
    public static final String MUSEUM_DESCRIPTION = "description";
    public static final String MUSEUM_CREATION_DATE = "created_at";
    public static final String MUSEUM_UPDATE_DATE = "updated_at";
    public static final String MUSEUM_CREATOR_ID = "creator_id";
    public static final String MUSEUM_ACTIVE = "active";
    public static final String MUSEUM_DELETED = "deleted";
    public static final String MUSEUM_AMENITIES = "amenities";
    public static final String MUSEUM_QR_CODE = "qr_code";
    public static final String MUSEUM_MUSEUM_EXHIBITION = "exhibitions";
    public static final String MUSEUM_MUSEUM_AMENITIES = "museum_amenities";

    public static final String MUSEUM_APP_URL = "app_url";

    /**
     * Parceled as a single byte, 1 for true and 0 for false.
     */
    @DatabaseField
    private boolean translated;
    @DatabaseField
    private int source_id;

    /**
     * The museum identifier, its type int and it will be incremented
     */
    @DatabaseField(generatedId=true)
    private int id;

    /** The url of the museum */
    @DatabaseField
    private String url;

    /** The name of the museum */
    @DatabaseField
    private String museum_name;

    /**
     * Latitude and longitude are kept as doubles; the constants MUSEUM_MUSEUM_X and
     * MUSEUM_MUSEUM_Y name these two columns.
     */
    @DatabaseField
    private double lat;

    @DatabaseField
    private double lng;

    @DatabaseField
    private String phone_number;

    @DatabaseField
    private String  email;

    @DatabaseField
    private String short_name;

    @DatabaseField
    private String qr_code;

    /**
     * created_at and updated_at are plain int columns, copied as ints in the Parcel; no conversion
     * to a date type happens in this class.
     */
    @DatabaseField
    private int created_at;

    @DatabaseField
    private int updated_at;

    /**
     * active and deleted are held as int columns, not booleans, and pass unchanged through the
     * constructors, setters and Parcel.
     */
    @DatabaseField
    private int active;

    @DatabaseField
    private String  opening_hours;

    @DatabaseField
    private String  description_short;

    @DatabaseField
    private String  description;

    @DatabaseField
    private String  app_url;

    @DatabaseField
    private int deleted;

    @DatabaseField
    private String  language;

    @DatabaseField
    private String  museum_group;

    @DatabaseField
    private String  address;

    @DatabaseField
    private String  country;

    @DatabaseField
    private String  city;

    @DatabaseField
    private String  state;

    @DatabaseField
    private String  zip;

    @DatabaseField
    private String  street;

    @DatabaseField
    private String  amenities;

    /**
     * distance is a String column, not a number, so sorting or arithmetic on it needs parsing by
     * the caller.
     */
    @DatabaseField
    private String  distance;

    /**
     * parent_id is an int column with no name constant of its own in the list above.
     */
    @DatabaseField
    private int parent_id;

    @DatabaseField
    private String logo;

    /**
     * The four trigonometric columns are stored as Strings. The full constructor does not set
     * them, so they are only filled through their setters, the Parcel, or rows loaded by ORMLite.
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
    private String  rating;

    @DatabaseField
    private String type;

    @DatabaseField
    private String ascii_name;

    List<Exhibition> exhibitions;

    List<MuseumAmenities> museum_amenities;

    /**
     * phones is neither a column nor written to the Parcel, so a Museum rebuilt from a Parcel has
     * a null phone list.
     */
    List<Phones> phones;


    /**
     * Assigns the same field as setPhones; both keep the caller's list reference rather than a
     * copy.
     */
    public void setPhonesList(List<Phones> phonesList) {
        this.phones = phonesList;
    }

    /**
     * ORMLite needs this no-argument constructor to build objects from table rows.
     */
    public Museum(){

    }


    /**
     * Reads fields back in exactly the order writeToParcel wrote them. Parcel data has no field
     * names, so inserting, removing or reordering a line on one side without the other shifts
     * every later value into the wrong field.
     */
    protected Museum(Parcel in) {
        translated = in.readByte() != 0;
        source_id = in.readInt();
        id = in.readInt();
        url = in.readString();
        museum_name = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        phone_number = in.readString();
        email = in.readString();
        short_name = in.readString();
        qr_code = in.readString();
        created_at = in.readInt();
        updated_at = in.readInt();
        active = in.readInt();
        opening_hours = in.readString();
        description_short = in.readString();
        description = in.readString();
        app_url = in.readString();
        deleted = in.readInt();
        language = in.readString();
        museum_group = in.readString();
        address = in.readString();
        country = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        street = in.readString();
        amenities = in.readString();
        distance = in.readString();
        parent_id = in.readInt();
        logo = in.readString();
        cosMuseumX = in.readString();
        sinMuseumX = in.readString();
        cosMuseumY = in.readString();
        sinMuseumY = in.readString();
        rating = in.readString();
        type = in.readString();
        ascii_name = in.readString();
        // createTypedArrayList rebuilds each element through that class's CREATOR, and yields null
        // where writeTypedList was given null.
        exhibitions = in.createTypedArrayList(Exhibition.CREATOR);
        museum_amenities = in.createTypedArrayList(MuseumAmenities.CREATOR);
        // checkbox and result come last, matching the final two writes.
        checkbox = in.readByte() != 0;
        result = in.readString();
        }

    /**
     * Writes every parceled field in the fixed order the Parcel constructor reads them; phones is
     * left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (translated ? 1 : 0));
        dest.writeInt(source_id);
        // id travels in the Parcel, so the rebuilt object still refers to the same table row.
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(museum_name);
        // Coordinates go as doubles with no loss, unlike the trigonometric columns, which travel
        // as Strings.
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(phone_number);
        dest.writeString(email);
        dest.writeString(short_name);
        dest.writeString(qr_code);
        dest.writeInt(created_at);
        dest.writeInt(updated_at);
        dest.writeInt(active);
        dest.writeString(opening_hours);
        dest.writeString(description_short);
        dest.writeString(description);
        dest.writeString(app_url);
        dest.writeInt(deleted);
        dest.writeString(language);
        dest.writeString(museum_group);
        dest.writeString(address);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zip);
        dest.writeString(street);
        dest.writeString(amenities);
        dest.writeString(distance);
        dest.writeInt(parent_id);
        dest.writeString(logo);
        dest.writeString(cosMuseumX);
        dest.writeString(sinMuseumX);
        dest.writeString(cosMuseumY);
        dest.writeString(sinMuseumY);
        dest.writeString(rating);
        dest.writeString(type);
        dest.writeString(ascii_name);
        // writeTypedList writes the list length and then each element's own writeToParcel, so
        // Exhibition and MuseumAmenities must keep their Parcel layouts in step as well.
        dest.writeTypedList(exhibitions);
        dest.writeTypedList(museum_amenities);
        // Uses the same one-byte encoding as translated, read back as true for any nonzero byte.
        dest.writeByte((byte) (checkbox ? 1 : 0));
        dest.writeString(result);
    }

    /**
     * 0 means the contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild Museum objects, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<Museum> CREATOR = new Creator<Museum>() {
        @Override
        public Museum createFromParcel(Parcel in) {
            return new Museum(in);
        }

        @Override
        public Museum[] newArray(int size) {
            return new Museum[size];
        }
    };


    /**
     * Sets only the name, coordinates and two descriptions; every other field keeps its default,
     * so id stays 0 for ORMLite to generate and the lists stay null.
     */
    public Museum(String museum_name, double latitude, double longitude, String short_description, String Long_description) {
        this.museum_name = museum_name;
        this.lat = latitude;
        this.lng = longitude;
        this.description_short = short_description;
        this.description = Long_description;

    }

    /**
     * Copies every column value except the four trigonometric ones, and stores jsonR in result,
     * which has no column; the lists and checkbox keep their defaults. Parameter order differs
     * from field order: jsonR sits between type and ascii_name, so callers must follow this
     * signature rather than the field layout.
     */
    public Museum (boolean translated, int source_id, int id, String url, String museum_name, double lat, double lng, String phone_number, String email, String short_name, String qr_code, int created_at, int updated_at, int active, String opening_hours, String description_short, String description, String app_url, int deleted, String language, String museum_group, String address, String country, String city, String state, String zip, String street, String amenities,  String distance, int parent_id, String logo, String rating, String type, String jsonR, String ascii_name) {
        this.translated = translated;
        this.source_id = source_id;
        this.id = id;
        this.url = url;
        this.museum_name = museum_name;
        this.lat = lat;
        this.lng = lng;
        this.phone_number = phone_number;
        this.email = email;
        this.short_name = short_name;
        this.qr_code = qr_code;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.active = active;
        this.opening_hours = opening_hours;
        this.description_short = description_short;
        this.description = description;
        this.app_url = app_url;
        this.deleted = deleted;
        this.language = language;
        this.museum_group = museum_group;
        this.address = address;
        this.country = country;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.street = street;
        this.amenities = amenities;
        this.distance = distance;
        this.parent_id = parent_id;
        this.logo = logo;
        this.result = jsonR;
        this.rating = rating;
        this.type = type;
        this.ascii_name = ascii_name;
    }

    /**
     * Static access to the table name, usable without an instance.
     */
    public static String getMuseumTableName(){
        return MUSEUM_TABLE_NAME;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMuseum_name() {
        return museum_name;
    }

    public void setMuseum_name(String museum_name) {
        this.museum_name = museum_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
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

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getOpening_hours() {
        return opening_hours;
    }

    public void setOpening_hours(String opening_hours) {
        this.opening_hours = opening_hours;
    }

    public String getDescription_short() {
        return description_short;
    }

    public void setDescription_short(String description_short) {
        this.description_short = description_short;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMuseum_group() {
        return museum_group;
    }

    public void setMuseum_group(String museum_group) {
        this.museum_group = museum_group;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * Returns the stored String as is; no distance is computed in this class.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
    public String getCosMuseumX() {
        return cosMuseumX;
    }

    public void setCosMuseumX(String cosMuseumX) {
        this.cosMuseumX = cosMuseumX;
    }

    public String getCosMuseumY() {
        return cosMuseumY;
    }

    public void setCosMuseumY(String cosMuseumY) {
        this.cosMuseumY = cosMuseumY;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public List<Phones> getPhones() {
        return phones;
    }

    public void setPhones(List<Phones> phones) {
        this.phones = phones;
    }


    /**
     * Stores the caller's list as museum_amenities, the field that writeToParcel sends right after
     * exhibitions.
     */
    public void setMuseumAmenities(List<MuseumAmenities> museum_amenities) {
        this.museum_amenities = museum_amenities;
    }

    public List<MuseumAmenities> getMuseumAmenities() {
        return museum_amenities;
    }

    /**
     * checkbox has no column, so it is false on every loaded row; it does travel in the Parcel.
     */
    boolean checkbox;


    public boolean isCheckbox() {
        return checkbox;
    }

    public void setCheckbox(boolean checkbox) {
        this.checkbox = checkbox;
    }

    /**
     * Null on rows loaded by ORMLite until setExhibitions is called, since the list has no column.
     */
    public List<Exhibition> getExhibitions() {
        return exhibitions;
    }

    public void setExhibitions(List<Exhibition> exhibitions) {
        this.exhibitions = exhibitions;
    }

/**
 * result has no column but is parceled; the full constructor fills it from its jsonR argument.
 */
String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }


    /**
     * Sorts ascending by museum_group after upper-casing both sides, so letter case does not
     * matter. Plain compareTo puts "Beta" before "art" because 'B' is 66 and 'a' is 97, while
     * "ART" against "BETA" puts art first. A null museum_group on either museum throws a
     * NullPointerException, and toUpperCase uses the default locale.
     */
    public static Comparator<Museum> compareMuseumGroup = new Comparator<Museum>() {

        @Override
        public int compare(Museum o1, Museum o2) {

            String group1 = o1.getMuseum_group().toUpperCase();
            String group2 = o2.getMuseum_group().toUpperCase();

            //ascending order
            return group1.compareTo(group2);
        }};

    public String getAscii_name() {
        return ascii_name;
    }

    public void setAscii_name(String ascii_name) {
        this.ascii_name = ascii_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSinMuseumY() {
        return sinMuseumY;
    }

    public void setSinMuseumY(String sinMuseumY) {
        this.sinMuseumY = sinMuseumY;
    }

    public String getSinMuseumX() {
        return sinMuseumX;
    }

    public void setSinMuseumX(String sinMuseumX) {
        this.sinMuseumX = sinMuseumX;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public String getAmenities() {
        return amenities;
    }

    public void setAmenities(String amenities) {
        this.amenities = amenities;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Returns the same CREATOR instance as the public field.
     */
    public static Creator<Museum> getCREATOR() {
        return CREATOR;
    }
}
