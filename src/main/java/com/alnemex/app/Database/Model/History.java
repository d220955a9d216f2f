/*
 * Persists one history entry through ORMLite: the museum's name and id, an exhibition id, a
 * creation timestamp and a generated id. The Museum object is kept only in memory, so callers that
 * load History rows must attach it with setMuseum themselves.
 */
package com.alnemex.app.Database.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Model class for history table
 */
@DatabaseTable(tableName = History.HISTORY_TABLE_NAME)
public class History {

    /**
     * Table name
     */
    public static final String HISTORY_TABLE_NAME = "history";

    /**
     * Table columns
     */
    public static final String HISTORY_ID = "id";
    /**
     * These constants equal the field names, which ORMLite uses as column names when no columnName
     * is given; HISTORY_EXHIBITION names the exhibition_id column.
     */
    public static final String HISTORY_MUSEUM_NAME = "museum_name";
    public static final String HISTORY_MUSEUM_ID = "museum_id";
    public static final String HISTORY_EXHIBITION = "exhibition_id";
    public static final String HISTORY_CREATION_DATE = "creation_date";

    /**
     * The history identifier, its type int and it will be incremented
     */
    @DatabaseField(generatedId = true)
    private int id;

    Museum museum;

    /**
     * The name of the museum
     */
    @DatabaseField
    private String museum_name;

    /**
     * The identifier of the museum
     */
    @DatabaseField
    private int museum_id;

    /**
     * The identifier of the exhibition
     */
    @DatabaseField
    private int exhibition_id;

    /**
     * The creation date of the history (timestamp)
     */
    @DatabaseField
    private long creation_date;

    public Museum getMuseum() {
        return museum;
    }

    public void setMuseum(Museum museum) {
        this.museum = museum;
    }



    /**
     * creation_date is a boxed Long unboxed into the primitive field, so passing null throws a
     * NullPointerException; id stays 0 for ORMLite to generate.
     */
    public History (String museum_name, int museum_id, int exhibition_id, Long creation_date) {
        this.museum_name = museum_name;
        this.museum_id = museum_id;
        this.exhibition_id = exhibition_id;
        this.creation_date = creation_date;
    }

    /**
     * ORMLite builds loaded rows through this no-argument constructor.
     */
    public History() {

    }

    /**
     * The int id is widened to long here, while setId still takes an int.
     */
    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMuseum_name() {
        return museum_name;
    }

    public void setMuseum_name(String museum_name) {
        this.museum_name = museum_name;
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

    public long getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(long creation_date) {
        this.creation_date = creation_date;
    }
}
