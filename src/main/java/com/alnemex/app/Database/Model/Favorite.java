/*
 * Persists one favorite mark through ORMLite. The mark points at either an exhibition or an
 * artwork, as the FAVORITE_TYPE column chooses, and the flag itself is held in is_favorite. The
 * string constants give column names for queries and equal the field names, which ORMLite uses as
 * column names by default.
 */
package com.alnemex.app.Database.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Favorite.FAVORITE_TABLENAME)
public class Favorite {
    public static final String FAVORITE_ART_SOURCE_ID = "art_Source_ID";
    public static final String FAVORITE_ISFAVORITE = "is_favorite";
    public static final String FAVORITE_TABLENAME = "favorite";
    public static final String FAVORITE_TYPE_COLUMN = "favorite_type";
    public static final String FAVORITE_EXHIBITION_ID = "exhibition_id";

    public FAVORITE_TYPE getFavorite_type() {
        return favorite_type;
    }

    public void setFavorite_type(FAVORITE_TYPE favorite_type) {
        this.favorite_type = favorite_type;
    }

    /**
     * ORMLite stores an enum column by constant name by default, so renaming EXHIBITION or ARTWORK
     * leaves existing rows no longer matching a constant.
     */
    public enum FAVORITE_TYPE{EXHIBITION, ARTWORK}

    public int getExhibition_id() {
        return exhibition_id;
    }

    public void setExhibition_id(int exhibition_id) {
        this.exhibition_id = exhibition_id;

    }


    /**
     * id is not set here and stays 0 until ORMLite assigns the generated value on create.
     */
    public Favorite(int art_Source_ID, boolean is_favorite, int exhibition_id, FAVORITE_TYPE favorite_type) {
        this.art_Source_ID = art_Source_ID;
        this.is_favorite = is_favorite;
        this.exhibition_id = exhibition_id;
        this.favorite_type = favorite_type;
    }


    /**
     * ORMLite builds the objects it reads from the table through this no-argument constructor.
     */
    Favorite() {

    }

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int art_Source_ID;

    @DatabaseField
    private int exhibition_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getArt_Source_ID() {
        return art_Source_ID;
    }

    public void setArt_Source_ID(int art_Source_ID) {
        this.art_Source_ID = art_Source_ID;
    }

    public boolean is_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    @DatabaseField
    public boolean is_favorite;

    @DatabaseField
    private FAVORITE_TYPE favorite_type;

}
