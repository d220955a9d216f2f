/*
 * Gives Exhibition an upsert keyed on source id plus language instead of the primary key, so
 * incoming records update their earlier copy in the same language and otherwise become new rows.
 */
package com.alnemex.app.Database.Model;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class CustomExhibitionDAO extends BaseDaoImpl<Exhibition, Integer> {


    public CustomExhibitionDAO(ConnectionSource connectionSource, Class<Exhibition> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public CustomExhibitionDAO(Class<Exhibition> dataClass) throws SQLException {
        super(dataClass);
    }

    public CustomExhibitionDAO(ConnectionSource connectionSource, DatabaseTableConfig<Exhibition> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);}

    /**
     * The lookup uses the column constants from Exhibition, with equality on source_id and LIKE on
     * language, and takes the first match only. Null input returns a status with both flags false
     * and 0 rows, without touching the database.
     */
    @Override
    public CreateOrUpdateStatus createOrUpdate(Exhibition data) throws SQLException {
        if (data == null) {
            return new CreateOrUpdateStatus(false, false, 0);
        } else {
            Exhibition e = queryBuilder().where().eq(Exhibition.EXHIBITION_SOURCE_ID, data.getSource_id()).and().like(Exhibition.EXHIBITION_LANGUAGE, data.getLanguage()).queryForFirst();
            if (e == null) {
                int numRows = create(data);
                return new CreateOrUpdateStatus(true, false, numRows);
            } else {
                // update locates the row by primary key, so the stored row's id must be copied
                // onto the incoming object first. Without this copy, the update would target
                // whatever id the incoming object happens to hold.
                data.setId(e.getId());
                int numRows = update(data);
                return new CreateOrUpdateStatus(false, true, numRows);
            }
        }
    }
}
