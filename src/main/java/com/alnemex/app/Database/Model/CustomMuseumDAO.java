/*
 * Upserts Museum rows matched by source id and language, and fills derived columns before every
 * write. Before each write it stores an ASCII form of the short name and the cosine and sine of
 * latitude and longitude as strings, so both new and updated rows carry these values consistent
 * with their current coordinates.
 */
package com.alnemex.app.Database.Model;

import com.alnemex.app.HandlersAndHelpers.StringHelper;
import com.alnemex.app.MainScreen.MainActivity;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class CustomMuseumDAO extends BaseDaoImpl<Museum, Integer> {


    public CustomMuseumDAO(ConnectionSource connectionSource, Class<Museum> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public CustomMuseumDAO(Class<Museum> dataClass) throws SQLException {
        super(dataClass);
    }

    public CustomMuseumDAO(ConnectionSource connectionSource, DatabaseTableConfig<Museum> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);}

    /**
     * Null input returns a status with both flags false and 0 rows. Otherwise, the lookup runs
     * first, the derived fields are then set on the incoming object, and the object is either
     * created or, when a match exists, given the stored id and updated.
     */
    @Override
    public CreateOrUpdateStatus createOrUpdate(Museum data) throws SQLException {
        if (data == null) {
            return new CreateOrUpdateStatus(false, false, 0);
        } else {
            // Column names are written as literals here rather than taken from constants; they
            // must equal Museum's field names for the query to address real columns. Only the
            // first match is used.
            Museum m = queryBuilder().where().eq("source_id", data.getSource_id()).and().like("language", data.getLanguage()).queryForFirst();
            // Set before the create/update branch, so both paths persist fresh values. Each value
            // comes from the incoming object's own short name, lat and lng, computed by the
            // helpers on StringHelper and MainActivity.
            data.setAscii_name(StringHelper.convertToAscii(data.getShort_name()));
            data.setCosMuseumX(String.valueOf(MainActivity.getCos(data.getLat())));
            data.setCosMuseumY(String.valueOf(MainActivity.getCos(data.getLng())));
            data.setSinMuseumX(String.valueOf(MainActivity.getSin(data.getLat())));
            data.setSinMuseumY(String.valueOf(MainActivity.getSin(data.getLng())));
            if (m == null) {
                int numRows = create(data);
                return new CreateOrUpdateStatus(true, false, numRows);
            } else {
                data.setId(m.getId());
                int numRows = update(data);
                return new CreateOrUpdateStatus(false, true, numRows);
            }
        }
    }
}
