/*
 * A standalone main method writes the ORMLite table configuration file for the listed entity
 * classes. The file name matches the R.raw.ormlite_config resource that ORMDatabaseHelper hands to
 * its superclass.
 */
package com.alnemex.app.Database.Config;

import com.alnemex.app.Database.Model.ArtWork;
import com.alnemex.app.Database.Model.Exhibition;
import com.alnemex.app.Database.Model.Favorite;
import com.alnemex.app.Database.Model.History;
import com.alnemex.app.Database.Model.Image;
import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.Database.Model.MuseumAmenities;
import com.alnemex.app.Database.Model.MuseumEvent;
import com.alnemex.app.Database.Model.MuseumNotification;
import com.alnemex.app.Database.Model.Phones;
import com.alnemex.app.Database.Model.QrOverride;
import com.alnemex.app.Database.Model.Route;
import com.alnemex.app.Database.Model.RouteMarker;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Creates configuration file for ORMLite.
 */
public class DatabaseConfiguration {
    /**
     * These are the same thirteen entities whose tables ORMDatabaseHelper.onCreate creates, so
     * keep both lists in step when you add an entity.
     */
    private static final Class<?>[] classes = new Class[]{ArtWork.class, Exhibition.class, History.class, Image.class, Museum.class,
            MuseumEvent.class, MuseumNotification.class, Favorite.class, QrOverride.class, Phones.class, Route.class, RouteMarker.class, MuseumAmenities.class};
    /**
     * It runs by hand outside the app and fails with SQLException or IOException if a class cannot
     * be described or the file cannot be written.
     */
    public static void main(String[] arg) throws SQLException, IOException {
        OrmLiteConfigUtil.writeConfigFile("ormlite_config.txt", classes);
    }
}
