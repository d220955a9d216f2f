/*
 * Replaces ORMLite's key-based createOrUpdate for ArtWork with a match on source id and language,
 * so the same source artwork in two languages stays two separate rows.
 */
package com.alnemex.app.Database.Model;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class CustomArtWorkDAO extends BaseDaoImpl<ArtWork, Integer> {
    public CustomArtWorkDAO(Class<ArtWork> dataClass) throws SQLException {
        super(dataClass);
    }

    public CustomArtWorkDAO(ConnectionSource connectionSource, Class<ArtWork> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public CustomArtWorkDAO(ConnectionSource connectionSource, DatabaseTableConfig<ArtWork> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);}

    /**
     * A row counts as existing when its source_id is equal and its language matches by SQL LIKE.
     * Only the first match is used. For example, incoming source_id 42 with "en" and a stored row
     * with id 7 gets id 7 and is updated; with no match, it is inserted. Null input returns both
     * flags false and 0 rows.
     */
    @Override
    public CreateOrUpdateStatus createOrUpdate(ArtWork data) throws SQLException {
        if (data == null) {
            return new CreateOrUpdateStatus(false, false, 0);
        } else {
            ArtWork stored = queryBuilder().where().eq(ArtWork.ARTWORK_SOURCE_ID, data.getSourceID()).and().like(ArtWork.ARTWORK_LANGUAGE, data.getLanguage()).queryForFirst();
            if (stored == null) {
                int numRows = create(data);
                return new CreateOrUpdateStatus(true, false, numRows);
            } else {
                data.setId(stored.getId());
                int numRows = update(data);
                return new CreateOrUpdateStatus(false, true, numRows);
            }
        }
    }
}
