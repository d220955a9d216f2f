package com.alnemex.app.Database.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One phone number of a museum, filled by Gson from the museum's "phones" list. museum_id holds
 * the museum's source id; callers query and delete by that column name, so the field name must
 * stay.
 */
@DatabaseTable(tableName = Phones.PHONES_TABLE_NAME)
public class Phones {
    public static final String PHONES_TABLE_NAME = "phones";

    /**
     * The API's id is the row key, so createOrUpdate on a repeated load updates the row instead of
     * adding a second one.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private int museum_id;

    @DatabaseField
    private String number;

    /**
     * ORMLite and Gson build objects through this no-argument constructor.
     */
    public Phones() {
    }

    public String getNumber() {
        return number;
    }
}
