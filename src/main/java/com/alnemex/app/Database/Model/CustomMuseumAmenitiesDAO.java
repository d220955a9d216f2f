package com.alnemex.app.Database.Model;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class CustomMuseumAmenitiesDAO extends BaseDaoImpl<MuseumAmenities, Integer> {

    public CustomMuseumAmenitiesDAO(ConnectionSource connectionSource, DatabaseTableConfig<MuseumAmenities> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);}

    /**
     * Upsert keyed on museum id and amenity code, as the API sends amenities without an id: the
     * first match is updated, otherwise a row is created.
     */
    @Override
    public CreateOrUpdateStatus createOrUpdate(MuseumAmenities data) throws SQLException {
        MuseumAmenities m = queryBuilder().where().eq("museum_id", new SelectArg(data.getMuseum_id())).and().eq("code", new SelectArg(data.getCode())).queryForFirst();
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
