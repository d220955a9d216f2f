package com.alnemex.app.SettingsDrawer.History;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alnemex.app.ApiHandlers.ApiHelper;
import com.alnemex.app.Database.ApiEnvelopes.MuseumApiEnvelope;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.Exhibition;
import com.alnemex.app.Database.Model.History;
import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.HandlersAndHelpers.TopButtonToolbarHandler;
import com.alnemex.app.Logs.ApiLogEnvelope;
import com.alnemex.app.Logs.AppLog;
import com.alnemex.app.Logs.LogHelper;
import com.alnemex.app.MuseumWelcomeScreen.MuseumWelcomeScreen;
import com.alnemex.app.R;
import com.alnemex.app.TransformationAndAnimation.ZoomActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen with the user's ten newest history records. For each record the museum is fetched from
 * the API, with a local database fallback, and the list adapter is set only after every record has
 * been resolved.
 */
public class HistoryActivity extends Activity {

    /**
     * Database helper
     */
    private ORMDatabaseHelper databaseHelper = null;

    /**
     * Header text
     */
    private TextView header;

    /**
     * List view of user history
     */
    ListView historyListView;

    /**
     * History list
     */
    List<History> historyList;

    /**
     * Necessary to load museum info
     */
    Museum museum;

    /**
     * onResume log object timestamp to update spend time of screen
     */
    long objectTimestamp;

    /**
     * Current user language
     */
    String localLanguage;

    /**
     * Key value shared preferences for API call time
     */
    SharedPreferences keyValues;

    /**
     * Log list sent in onPause
     */
    ApiLogEnvelope logList;

    /**
     * Image zoom class (used while any image was pressed)
     */
    private ZoomActivity zoom;

    /**
     * Count of finished museum loads
     * If counter is same as list size - adapter will be set
     */
    int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tag of the form "en-US". It keys the last-call preference, filters museums by language,
        // and is compared in onStart to detect a locale change.
        localLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();

        logList = new ApiLogEnvelope();

        setContentView(R.layout.settings_item_content_drawer_layout);
        loadViewContent();

        loadHistory();
    }

    /**
     * Initialization of header text and toolbar buttons
     */
    private void loadViewContent(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // header text
                header = findViewById(R.id.headerText);
                header.setText(R.string.History);

                // header buttons
                new TopButtonToolbarHandler(HistoryActivity.this, getWindow().getDecorView().getRootView(), -1);
            }
        });
    }

    /**
     * Load last history records from database on UI thread.<br>
     * Museum of every record is loaded by loadMuseumFromApi() method.
     */
    private void loadHistory(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                findViewById(R.id.loadingBar).setVisibility(View.VISIBLE);

                try {
                    // initialize shared preferences for specified application - last API calls
                    String appName = getApplicationContext().getPackageName();
                    // The preferences file depends on whether the lowercased package name contains
                    // "cracow".
                    if (appName.toLowerCase().contains("cracow")) {
                        keyValues = getSharedPreferences("GUIDES_4_ART_CRACOW_GET_MUSEUM_LAST_CALL", Activity.MODE_PRIVATE);
                    } else {
                        keyValues = getSharedPreferences("GUIDES_4_ART2.0_GET_MUSEUM_LAST_CALL", Activity.MODE_PRIVATE);
                    }

                    // get the last call for current language
                    String lastCall = keyValues.getString(localLanguage, "0");

                    // get a DAO
                    Dao<History, Integer> historyDAO = getHelper().getHistoryDAO();

                    // get only ten last history records
                    historyList = historyDAO.queryBuilder().orderBy("creation_date", false).limit(10L).query();

                    Dao<Museum, Integer> museumDAO = getHelper().getMuseumDAO();

                    // Records come newest first by creation_date, at most ten.
                    if(historyList != null) {
                        for (int i = 0; i < historyList.size(); i++) {
                            // Each index is passed along, so every async callback writes its
                            // museum into the matching record whatever order responses arrive in.
                            loadMuseumFromApi(historyList.get(i).getMuseum_id(), lastCall, i, museumDAO);
                        }
                        // nothing to load - show the empty view
                        if (historyList.isEmpty()) {
                            // With no records no callback ever fires, so the adapter must be set
                            // here. Otherwise the loading bar would stay visible and the empty
                            // view would never show.
                            setHistoryList();
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // log create
        AppLog log = LogHelper.createOnResumeLog(this, LogHelper.NO_SOURCE_ID, "historyScreen");
        // The timestamp identifies this log entry in onPause, where its time on screen is filled
        // in.
        objectTimestamp = log.getTimestamp();
        addLog(log);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // log update
        for(AppLog l : logList.getData()){
            if(objectTimestamp == l.getTimestamp()){
                // Timestamps are in seconds. Resumed at 1000 s and paused at 1075 s gives 75.
                l.setTimeSinceLastAction((System.currentTimeMillis()/1000L) - objectTimestamp);
            }
        }

        // All logs collected so far are sent on every pause.
        LogHelper.sendLog(this, logList);

    }

    /**
     * Load museum by museum source ID from server and store it with its exhibitions in database <br>
     * If the request fails, we are trying to get museum from local database
     * @param museumID input museum source ID
     * @param lastCall last call to server (field of shared preferences)
     * @param position position in adapter list
     * @param museumDAO connect to database (table museum)
     */
    private void loadMuseumFromApi(int museumID, String lastCall, final int position, final Dao<Museum, Integer> museumDAO) {
        ApiHelper.getMuseumWithParamsByID(new Callback<MuseumApiEnvelope>() {
            @Override
            public void onResponse(Call<MuseumApiEnvelope> call, Response<MuseumApiEnvelope> response) {

                if(response != null){

                    // get data from server
                    final MuseumApiEnvelope museumApiEnvelope = response.body();

                    // Counted before the database work, so a failed write or lookup still counts.
                    counter++;

                    try {

                        if(museumApiEnvelope != null && museumApiEnvelope.getData() != null && museumApiEnvelope.getData().size() != 0) {

                            // Only the first museum in the envelope is used.
                            museum = museumApiEnvelope.getData().get(0);

                            final Dao<Exhibition, Integer> exhibitionDAO = getHelper().getExhibitionDAO();

                            final Dao<Museum, Integer> museumDAO = getHelper().getMuseumDAO();

                            // Exhibitions and museum are written in one transaction. The museum
                            // row is written only when it has at least one exhibition.
                            TransactionManager.callInTransaction(getHelper().getConnectionSource(),
                                    new Callable<Void>() {
                                        @Override
                                        public Void call() throws Exception {
                                            if (museum.getExhibitions().size() != 0) {
                                                for (Exhibition e : museum.getExhibitions()) {
                                                    exhibitionDAO.createOrUpdate(e);
                                                    try {
                                                        museumDAO.createOrUpdate(museum);
                                                    } catch (SQLException e1) {
                                                        // rolls the exhibitions back with it
                                                        throw e1;
                                                    }
                                                }
                                            }
                                            return null;
                                        }
                                    }
                            );
                        } else {
                            // With no data from the server, the local active museum in the current
                            // language is used.
                            museum = museumDAO.queryBuilder().where().eq("source_id", museumID).and().eq("language", localLanguage).and().eq("active", 1).queryForFirst();
                        }

                        // Second fallback: any active local museum with this source ID, whatever
                        // its language.
                        if(museum == null){
                            museum = museumDAO.queryBuilder().where().eq("source_id", museumID).and().eq("active", 1).queryForFirst();
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    historyList.get(position).setMuseum(museum);

                    // Once the count reaches the list size, every record has been resolved and
                    // the adapter is set.
                    if(counter == historyList.size()){
                        setHistoryList();
                    }
                }
            }

            @Override
            public void onFailure(Call<MuseumApiEnvelope> call, Throwable t) {

                // Counted before the database lookup, so a failed request still counts even if the
                // lookup throws.
                counter++;

                try {

                    museum = museumDAO.queryBuilder().where().eq("source_id", museumID).and().eq("language", localLanguage).and().eq("active", 1).queryForFirst();
                    if(museum == null){
                        museum = museumDAO.queryBuilder().where().eq("source_id", museumID).and().eq("active", 1).queryForFirst();
                    }
                    historyList.get(position).setMuseum(museum);

                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if(counter == historyList.size()){
                    setHistoryList();
                }
            }

        }, HistoryActivity.this, lastCall, museumID, localLanguage);
    }

    /**
     * Set adapter and item on click listener
     */
    private void setHistoryList(){
        // set list view to view by ID
        historyListView = findViewById(R.id.list);

        // set tip text view
        historyListView.setEmptyView(findViewById(R.id.noHistoryContent));

        // create adapter and set as adapter to list view
        HistoryAdapter historyAdapter = new HistoryAdapter(HistoryActivity.this, historyList);
        historyListView.setAdapter(historyAdapter);

        // progress bar
        findViewById(R.id.loadingBar).setVisibility(View.GONE);

    }

    /**
     * Go to specific museum page after item on click
     * @param museum museum object
     */
    public void goToMuseum(Museum museum){
        Intent i = new Intent(HistoryActivity.this, MuseumWelcomeScreen.class);

        // The museum is passed under the key "m".
        i.putExtra("m", museum);

        // exhibitions list
        try {
            // Only active exhibitions in the museum's own language are passed.
            List<Exhibition> exhibitions = getHelper().getExhibitionDAO().queryBuilder().where().eq("museum_id", museum.getSource_id()).and().eq("language", museum.getLanguage()).and().eq("active", 1).query();
            i.putParcelableArrayListExtra("exhibitionList", new ArrayList<>(exhibitions));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        addLog(LogHelper.createUserButtonObjectInteraction(HistoryActivity.this, "goToMuseumRequest", LogHelper.NO_SOURCE_ID, "museum", museum.getSource_id(),"goToMuseumButtonClicked"));

        startActivity(i);
    }

    /**
     * Method for image zoom
     * Container initialization
     * Download selected photo
     * Create object of zoom class
     * @param url input image url
     * @param v pushed view
     */
    public void enlargePhoto(String url, View v){

        final ImageView largeImage = findViewById(R.id.expanded_image);

        Glide.with(HistoryActivity.this)
                .load(url)
                .into(largeImage);

        // set container for zoom image and width view
        zoom = new ZoomActivity(HistoryActivity.this, v, largeImage, findViewById(R.id.globalView));
    }

    /**
     * Override of onBackPress button method
     */
    @Override
    public void onBackPressed() {

        // Back closes an open zoom first and leaves the screen only when nothing is zoomed.
        if (zoom != null && zoom.isZoomed()) {
            zoom.enlargeExit();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Returns the database helper
     */
    public ORMDatabaseHelper getHelper() {
        // The helper is obtained once and then reused.
        if (databaseHelper == null) {
            databaseHelper =
                    OpenHelperManager.getHelper(HistoryActivity.this, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    protected void onStart() {
        // If the locale changed since onCreate, the activity is rebuilt so that history and
        // museums reload in the new language.
        if(!localLanguage.equals(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry())){
            recreate();
        }

        super.onStart();
    }

    /**
     * Add new log to list
     * @param newLog log for adding to list
     */
    public void addLog(AppLog newLog){
        logList.addToData(newLog);
    }
}
