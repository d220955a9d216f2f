/*
 * Opens the app's SQLite database through ORMLite, creates thirteen tables when the file is first
 * made, and hands out one cached DAO per entity. The constructor passes the database name, the
 * version and the prebuilt table config resource to the superclass. When Android first creates the
 * file, onCreate builds the tables and then empties the SharedPreferences file that holds the
 * stored last-call values. Each getter builds its DAO on first use and returns the same instance
 * afterwards.
 */
package com.alnemex.app.Database.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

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
import com.alnemex.app.R;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class ORMDatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * This is the file name of the database the constructor opens.
     */
    private final static String DATABASE_NAME = "alnemex.sql";
    private final static String DATABASE_NAME_CRACOW = "alnemex-cracow.sql";
    /**
     * Raising this number makes Android call onUpgrade on devices that already hold an older file,
     * not onCreate, so any table added to onCreate is not created there.
     */
    private final static int DATABASE_VERSION = 71;
    private final static int DATABASE_VERSION_CRACOW = 3;
    /**
     * Kept only so that onCreate can reach SharedPreferences.
     */
    Context context;
    /**
     * Each DAO field below starts null and is filled by its getter on the first call.
     */
    private Dao<RouteMarker, Integer> routeMarkerDao;
    private Dao<Route, Integer> routeDAO;
    private Dao<MuseumAmenities, Integer> museumAmenitiesDAO;
    private Dao<ArtWork, Integer> artWorkDAO;
    private Dao<Exhibition, Integer> exhibitionDAO;
    private Dao<History, Integer> historyDAO;
    private Dao<Image, Integer> imageDAO;
    private Dao<Museum, Integer> museumDAO;
    private Dao<MuseumEvent, Integer> museumEventDAO;
    private Dao<MuseumNotification, Integer> museumNotificationDAO;
    private Dao<Favorite, Integer> favoriteDAO;
    private Dao<QrOverride, Integer> qrOverrideDAO;
    private Dao<Phones, Integer> phonesDAO;

    public ORMDatabaseHelper(Context context) {
        // The last argument points ORMLite at the raw config resource written by
        // DatabaseConfiguration, so table definitions are read from that file instead of being
        // worked out from the classes.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Museum.class);
            TableUtils.createTableIfNotExists(connectionSource, Exhibition.class);
            TableUtils.createTableIfNotExists(connectionSource, History.class);
            TableUtils.createTableIfNotExists(connectionSource, Image.class);
            TableUtils.createTableIfNotExists(connectionSource, MuseumNotification.class);
            TableUtils.createTableIfNotExists(connectionSource, MuseumEvent.class);
            TableUtils.createTableIfNotExists(connectionSource, ArtWork.class);
            TableUtils.createTableIfNotExists(connectionSource, Favorite.class);
            TableUtils.createTableIfNotExists(connectionSource, QrOverride.class);
            TableUtils.createTableIfNotExists(connectionSource, Phones.class);
            TableUtils.createTableIfNotExists(connectionSource, Route.class);
            TableUtils.createTableIfNotExists(connectionSource, RouteMarker.class);
            TableUtils.createTableIfNotExists(connectionSource, MuseumAmenities.class);
            // Clearing every key ties the stored last-call values to this database, so a freshly
            // created database always starts with none.
            SharedPreferences lastcall = context.getSharedPreferences("GUIDES_4_ART2.0_GET_MUSEUM_LAST_CALL", Context.MODE_PRIVATE); //resetting stored last call data
            SharedPreferences.Editor editor = lastcall.edit();
            editor.clear();
            // Unlike apply, commit writes to disk before it returns.
            editor.commit();
            Log.i("tester", "Database created!,last call reset!");
        } catch (SQLException e) {
            Log.e(ORMDatabaseHelper.class.getName(), "Can't create database", e);
            // The exception is wrapped as unchecked because onCreate cannot declare SQLException,
            // so the call that opened the database fails with it.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Builds the DAO once and reuses it after that. If getDao throws, the field stays null, and
     * the next call tries again.
     */
    public Dao<RouteMarker, Integer> getRouteMarkerDAO() throws SQLException {
        if (routeMarkerDao == null) {
            routeMarkerDao = getDao(RouteMarker.class);
        }
        return routeMarkerDao;
    }

    public Dao<Route, Integer> getRouteDAO() throws SQLException {
        if (routeDAO == null) {
            routeDAO = getDao(Route.class);
        }
        return routeDAO;
    }

    public Dao<MuseumAmenities, Integer> getMuseumAmenitiesDAO() throws SQLException {
        if (museumAmenitiesDAO == null) {
            museumAmenitiesDAO = getDao(MuseumAmenities.class);
        }
        return museumAmenitiesDAO;
    }

    /**
     * The same lazy pattern as above applies to each getter from here on.
     */
    public Dao<ArtWork, Integer> getArtWorkDAO() throws SQLException {
        if (artWorkDAO == null) {
            artWorkDAO = getDao(ArtWork.class);
        }
        return artWorkDAO;
    }

    public Dao<Exhibition, Integer> getExhibitionDAO() throws SQLException {
        if (exhibitionDAO == null) {
            exhibitionDAO = getDao(Exhibition.class);
        }
        return exhibitionDAO;
    }

    public Dao<History, Integer> getHistoryDAO() throws SQLException {
        if (historyDAO == null) {
            historyDAO = getDao(History.class);
        }
        return historyDAO;
    }

    public Dao<Image, Integer> getImageDAO() throws SQLException {
        if (imageDAO == null) {
            imageDAO = getDao(Image.class);
        }
        return imageDAO;
    }

    public Dao<Museum, Integer> getMuseumDAO() throws SQLException {
        if (museumDAO == null) {
            museumDAO = getDao(Museum.class);
        }
        return museumDAO;
    }

    public Dao<MuseumEvent, Integer> getMuseumEventDAO() throws SQLException {
        if (museumEventDAO == null) {
            museumEventDAO = getDao(MuseumEvent.class);
        }
        return museumEventDAO;
    }

    public Dao<MuseumNotification, Integer> getMuseumNotificationDAO() throws SQLException {
        if (museumNotificationDAO == null) {
            museumNotificationDAO = getDao(MuseumNotification.class);
        }
        return museumNotificationDAO;
    }

    /**
     * This getter uses the same lazy caching, although its name lacks the DAO suffix that most
     * getters carry.
     */
    public Dao<Favorite, Integer> getFavorite() throws SQLException {
        if (favoriteDAO == null) {
            favoriteDAO = getDao(Favorite.class);
        }
        return favoriteDAO;
    }

    /**
     * Same lazy caching; the name again drops the DAO suffix.
     */
    public Dao<QrOverride, Integer> getQrOverride() throws SQLException {
        if (qrOverrideDAO == null) {
            qrOverrideDAO = getDao(QrOverride.class);
        }
        return qrOverrideDAO;
    }
    /**
     * Same lazy caching; it returns the DAO for the Phones table.
     */
    public Dao<Phones, Integer> getPhonesDAO() throws SQLException {
        if (phonesDAO==null){
            phonesDAO = getDao(Phones.class);
        }
        return phonesDAO;
    }

}
