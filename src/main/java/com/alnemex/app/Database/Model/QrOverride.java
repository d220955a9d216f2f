/*
 * Maps one row of the qrOverride table for ORMLite, pairing a type and an object_id with a qr_data
 * string. The static getters return the column names so that queries need not repeat the literals.
 */
package com.alnemex.app.Database.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = QrOverride.QR_OVERRIDE_TABLE_NAME)
public class QrOverride {
    public static final String QR_OVERRIDE_TABLE_NAME = "qrOverride";
    public static final String QR_OVERRIDE_object_id = "object_id";
    public static final String QR_OVERRIDE_qr_data = "qr_data";
    public static final String QR_OVERRIDE_type = "type";

    /**
     * The database generates this id on insert. It has no getter or setter, so only ORMLite,
     * through reflection, and classes in this package touch it.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    String type;

    @DatabaseField
    int object_id;
    @DatabaseField
    String qr_data;

    public static String getQrOverrideTableName() {
        return QR_OVERRIDE_TABLE_NAME;
    }

    public static String getQR_OVERRIDE_type() {
        return QR_OVERRIDE_type;
    }

    public static String getQR_OVERRIDE_object_id() {
        return QR_OVERRIDE_object_id;
    }

    public static String getQR_OVERRIDE_qr_data() {
        return QR_OVERRIDE_qr_data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getObject_id() {
        return object_id;
    }

    public void setObject_id(int object_id) {
        this.object_id = object_id;
    }

    public String getQr_data() {
        return qr_data;
    }

    public void setQr_data(String qr_data) {
        this.qr_data = qr_data;
    }
}
