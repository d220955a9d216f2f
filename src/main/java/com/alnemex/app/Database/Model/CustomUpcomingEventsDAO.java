/*
 * Upserts MuseumEvent rows matched by source id and language, storing precomputed cosine and sine
 * strings of the event's latitude and longitude on every write. It works like CustomMuseumDAO but
 * sets no ASCII name.
 */
package com.alnemex.app.Database.Model;

import com.alnemex.app.MainScreen.MainActivity;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class CustomUpcomingEventsDAO extends BaseDaoImpl<MuseumEvent, Integer> {
    public CustomUpcomingEventsDAO(Class<MuseumEvent> dataClass) throws SQLException {
        super(dataClass);
    }

    public CustomUpcomingEventsDAO(ConnectionSource connectionSource, Class<MuseumEvent> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public CustomUpcomingEventsDAO(ConnectionSource connectionSource, DatabaseTableConfig<MuseumEvent> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);}

    /**
     * Null input yields a status with both flags false and 0 rows. Otherwise, the first row with
     * an equal source_id and a LIKE-matching language decides between create and update; on
     * update, that row's id is copied onto the incoming object so the key-based update hits it.
     */
    @Override
    public CreateOrUpdateStatus createOrUpdate(MuseumEvent data) throws SQLException {
        if (data == null) {
            return new CreateOrUpdateStatus(false, false, 0);
        } else {
            MuseumEvent m = queryBuilder().where().eq("source_id", data.getSource_id()).and().like("language", data.getLanguage()).queryForFirst();
            // Computed before branching, so both the insert and the update paths write
            // trigonometric values that match the incoming lat and lng.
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
