/*
 * Shows the artworks of one exhibition as swipeable pages, refreshing them from the server and
 * falling back to the local ORMLite database. onCreate takes the exhibition id from saved state or
 * the launching intent, then getArtworks asks the API. The response path stores what arrives
 * before calling loadArtWorkContent, and the failure path calls it directly. loadArtWorkContent
 * reads the stored artworks, getImages groups their images by list index, and loadViewPager builds
 * the adapter and opens the requested page. Page changes add logs to logList, which onPause sends,
 * and reaching the last page of an unrated exhibition schedules a rating popup.
 */
package com.alnemex.app.VisitMuseum;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonObject;
import com.alnemex.app.ApiHandlers.ApiHelper;
import com.alnemex.app.Database.ApiEnvelopes.ExhibitionEnvelope;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.ArtWork;
import com.alnemex.app.Database.Model.Exhibition;
import com.alnemex.app.Database.Model.Image;
import com.alnemex.app.Database.Model.MuseumEvent;
import com.alnemex.app.HandlersAndHelpers.InternetConnection;
import com.alnemex.app.HandlersAndHelpers.TopButtonToolbarHandler;
import com.alnemex.app.Logs.ApiLogEnvelope;
import com.alnemex.app.Logs.AppLog;
import com.alnemex.app.Logs.LogHelper;
import com.alnemex.app.MuseumWelcomeScreen.MuseumWelcomeScreen;
import com.alnemex.app.PopUps.RatePopUp;
import com.alnemex.app.R;
import com.alnemex.app.TransformationAndAnimation.PathPoint;
import com.alnemex.app.TransformationAndAnimation.ZoomActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VisitMuseum extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Milliseconds per second. Dividing System.currentTimeMillis() by it gives the epoch-second
     * values used for lastCall, event end times and log durations.
     */
    static final int SECOND = 1000;
    View activityView;
    ViewPager viewPager;
    /**
     * Screen size in pixels, read in onCreate and appended as query parameters to every artwork
     * and image URL the API returns.
     */
    int width, height;
    VisitMuseumArtWorkFragmentViewPagerAdapter adapter;
    /**
     * Set only when the request fails. It makes loadArtWorkContent choose the "no art" message
     * over the "no art at all" message.
     */
    boolean connectionError;
    private ZoomActivity zoom;
    /**
     * Exhibition source id, not the database row id. It comes from saved state, the "e" parcel or
     * the "exhibitionID" extra, in that order of precedence within getExhibition.
     */
    int exhibitionID;
    public MuseumWelcomeScreen.TYPE type;
    Exhibition exhibition;
    /**
     * Keyed by index in artWorkList, not by artwork id, so it has to be rebuilt whenever
     * artWorkList is reloaded.
     */
    HashMap<Integer, List<Image>> imagesList;
    private ORMDatabaseHelper databaseHelper = null;
    /**
     * position holds an artwork source id taken from the intent until loadViewPager turns it into
     * a page index. previousPosition is the page the last slide started from.
     */
    int position, previousPosition;
    private GoogleApiClient client;
    public boolean inFront = false;
    /**
     * Set by saveRate; onBackPressed then returns RESULT_OK to the caller.
     */
    boolean is_change;
    /**
     * Cleared by the popup runnable, so the rating popup is scheduled at most once per activity
     * instance.
     */
    public boolean showRateBar;
    /**
     * Language tag in "language-COUNTRY" form, e.g. "en-US", used both as the API "lang" parameter
     * and in database filters.
     */
    String lang;
    ApiLogEnvelope logList;
    /**
     * Timestamp of the most recent slide log. onPageSelected and onPause find the log with this
     * timestamp and fill in how long the user stayed on that page.
     */
    long objectTimestamp;
    List<ArtWork> artWorkList = new ArrayList<>();
    List<MuseumEvent> upcomingEvents;
    /**
     * When the caller says the user picked the language, onStart skips one locale-mismatch
     * recreate.
     */
    boolean userLangChoose;
    /**
     * Holds pending rating-popup runnables; emptied in onDestroy so none fires after the activity
     * is gone.
     */
    Handler rateHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second request replaces the first, so the screen ends up fixed to portrait.
        setAutoOrientationEnabled(false);
        setPortraitOrientation();
        setContentView(R.layout.visit_museum_layout);
        logList = new ApiLogEnvelope();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Measured before getArtworks runs, because its response callback uses width and height to
        // build image URLs.
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
        viewPager = null;
        // Only a warning. Loading still goes ahead, and a failed request falls back to stored
        // data.
        if (!InternetConnection.isNetworkConnected(this))
            Toast.makeText(this, getString(R.string.no_connection_enable_wifi), Toast.LENGTH_SHORT).show();
        // First child of the content view; used as the anchor for RatePopUp.
        activityView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        showRateBar = true;
        // After recreation only the id and type are restored. exhibition stays null until
        // getOfflineExhibition or the response fills it, and lang falls back to the device locale.
        if (savedInstanceState != null) {
            exhibitionID = savedInstanceState.getInt("eID");
            type = (MuseumWelcomeScreen.TYPE) savedInstanceState.getSerializable("type");
        } else {
            getExhibition();
        }
        // Needs exhibitionID, so getExhibition has to run before this line.
        new TopButtonToolbarHandler(this, this.getWindow().getDecorView().getRootView(), exhibitionID);
        getArtworks(exhibitionID);
        // Built here, then connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Active, non-deleted events for the exhibition's museum in the exhibition's language. Returns
     * an empty list if the query throws. exhibition must be non-null.
     */
    private List<MuseumEvent> getMuseumEvents() {
        // Starts out empty so the SQLException path returns an empty list rather than null.
        List<MuseumEvent> events = new ArrayList<>();
        try {
            events = getHelper().getMuseumEventDAO().queryBuilder().
                    where().eq("museum_id", exhibition.getMuseum_id()).
                    and().eq("language", exhibition.getLanguage()).
                    and().eq("active", 1).
                    and().eq("deleted", 0).
                    query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return events;
    }

    /**
     * true follows the sensor; false asks for an orientation that ignores the sensor.
     */
    public void setAutoOrientationEnabled(boolean enabled) {
        if (enabled) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }

    public void setPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setLandscapeOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * On entry position is an artwork source id from the "artID" extra, or -1 for none. It is
     * turned into the list index of the matching artwork; -1, or an id not in the list, becomes
     * index 0.
     */
    public void loadViewPager() {
        viewPager = findViewById(R.id.visitMuseumPager);
        // The adapter keeps the list and map references passed here, so assigning new objects to
        // these fields later does not reach it.
        adapter = new VisitMuseumArtWorkFragmentViewPagerAdapter(getSupportFragmentManager(), artWorkList, imagesList);
        viewPager.setAdapter(adapter);
        if (position != -1) {
            int artID = position;
            position = 0;
            previousPosition = position;
            // Linear search by source id. Example: artID 42 with source ids [10, 42, 7] gives
            // position 1; an id not found leaves position 0.
            for (int i = 0; i < artWorkList.size(); i++) {
                if (artWorkList.get(i).getSource_id() == artID) {
                    position = i;
                    previousPosition = position;
                    break;
                }
            }
        } else {
            position = 0;
            previousPosition = position;
        }
        // The listener is registered before the posted jump, so jumping to a non-zero index also
        // goes through onPageSelected.
        viewPager.addOnPageChangeListener(this);
        // Posted to the message queue so the jump runs after the adapter has been set; false skips
        // the scroll animation.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(position, false);
            }
        });
        // Swaps the error/loading layout for the pager.
        findViewById(R.id.loading_Error_layout).setVisibility(View.GONE);
        findViewById(R.id.visitMuseumPager).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Public flag that tells other code whether this screen is currently in the foreground.
        inFront = true;
        // Skipped until artworks have been loaded; position is then read as a list index.
        if(artWorkList!=null && !artWorkList.isEmpty()) {
            logList.addToData(LogHelper.createOnResumeLog(this,artWorkList.get(position).getSource_id(),"SightseeExhibitionScreen"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        inFront = false;
        // Closes the open slide log: seconds from its creation until now. Example: a log created
        // at 1000 s and a pause at 1012 s records 12.
        if (!logList.getData().isEmpty()) {
            for (AppLog log : logList.getData()) {
                if (objectTimestamp == log.getTimestamp())
                    log.setTimeSinceLastAction(System.currentTimeMillis() / SECOND - objectTimestamp);
            }
        }
        LogHelper.sendLog(this, logList);
    }

    @Override
    protected void onStart() {
        // Compares the stored exhibition language with the device locale. Example: exhibition
        // "en-US" on a "de-DE" device triggers recreate, unless the user chose the language.
        if (exhibition != null)
            if (!(exhibition.getLanguage().equals(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()))) {
                if (!userLangChoose) {
                    recreate();
                }
            }
        // Reset so that any later start compares the languages again.
        userLangChoose = false;
        super.onStart();
        client.connect();
        // Starts the index action that onStop ends with the same description.
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    public void getExhibition() {
        Intent i = getIntent();
        // The "e" parcel is read only while no exhibition is loaded yet.
        if (exhibition == null) {
            if (i.hasExtra("e")) {
                exhibition = i.getParcelableExtra("e");
                type = (MuseumWelcomeScreen.TYPE) i.getSerializableExtra("type");
                exhibitionID = exhibition.getSource_id();
                userLangChoose = i.getBooleanExtra("userLangChoose", false);
            }
        }
        // The artwork id is removed after it is read, so a later call on the same intent gets -1
        // and opens the first page.
        position = i.getIntExtra("artID", -1);
        i.removeExtra("artID");
        if (i.hasExtra("lang")) lang = i.getStringExtra("lang");
        // An explicit "exhibitionID" extra overrides the id taken from the "e" parcel.
        if (i.hasExtra("exhibitionID")) exhibitionID = i.getIntExtra("exhibitionID", -1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the id and type survive recreation; the exhibition object itself is read again from
        // the database or API.
        outState.putInt("eID", exhibitionID);
        outState.putSerializable("type", type);
        super.onSaveInstanceState(outState);
    }

    /**
     * First stored row for this source id and language. A query that finds nothing sets exhibition
     * to null, while an SQLException leaves the previous value.
     */
    public void getOfflineExhibition() {
        if (lang == null)
            lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        try {
            exhibition = getHelper().getExhibitionDAO().queryBuilder().
                    where().eq("source_id", exhibitionID).
                    and().eq("language", lang).
                    queryForFirst();
        } catch (SQLException e) {
        }
    }

    /**
     * Ascending by "sort". An SQLException leaves the previous list in place.
     */
    public void getOfflineArtWorkList() {//offline arts filtered by exhibition id and language
        try {
            artWorkList = getHelper().getArtWorkDAO().queryBuilder().
                    orderBy("sort", true).
                    where().eq("exhibition_id", exhibitionID).
                    and().eq("language", lang).
                    and().eq("active", "1").
                    and().eq("deleted", 0).
                    query();
            if (artWorkList == null)
                artWorkList = new ArrayList<>();
        } catch (SQLException e) {
        }
    }

    /**
     * Runs after either API outcome, so the pages always come from the database rather than
     * straight from the response.
     */
    private void loadArtWorkContent() {
        getOfflineArtWorkList();
        // An empty result shows a message instead of the pager; connectionError decides which of
        // the two messages appears.
        if (artWorkList.size() == 0) {
            findViewById(R.id.loading_ArtWork).setVisibility(View.GONE);
            TextView error_content = findViewById(R.id.errorContent);
            if (connectionError)
                error_content.setText(R.string.no_art);
            else
                error_content.setText(R.string.no_art_at_all);
            error_content.setVisibility(View.VISIBLE);
        } else
            getImages();
    }

    /**
     * The parameter shadows the field; onCreate passes the field itself.
     */
    public void getArtworks(int exhibitionID) {
        if (lang == null)
            lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        findViewById(R.id.loading_ArtWork).setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("lang", lang);
        // The stored exhibition is read first, so it is still available if the request fails or
        // returns no data.
        getOfflineExhibition();
        String lastCall = "0";
        ApiHelper.getSingleExhibition(new Callback<ExhibitionEnvelope>() {
            @Override
            public void onResponse(Call<ExhibitionEnvelope> call, Response<ExhibitionEnvelope> response) {
                ExhibitionEnvelope exhibitionEnvelope = response.body();
                try {
                    Dao<ArtWork, Integer> artWorkDAO = getHelper().getArtWorkDAO();
                    Dao<Image, Integer> imageDAO = getHelper().getImageDAO();
                    Dao<Exhibition, Integer> exhibitionDAO = getHelper().getExhibitionDAO();
                    // An empty or missing envelope leaves the offline exhibition in place and
                    // stores nothing.
                    if (exhibitionEnvelope != null && exhibitionEnvelope.getData() != null && exhibitionEnvelope.getData().size() != 0) {
                        exhibition = exhibitionEnvelope.getData().get(0);
                        // Stamped in epoch seconds before saving.
                        exhibition.setLastCall(String.valueOf(System.currentTimeMillis() / SECOND));
                        if (exhibition != null) {
                            exhibitionDAO.createOrUpdate(exhibition);
                        }
                        if (exhibitionEnvelope.getData().get(0) != null) {
                            List<ArtWork> artWorks = exhibitionEnvelope.getData().get(0).getArts();
                            if (artWorks != null && artWorks.size() != 0) {
                                for (ArtWork artWork : artWorks) {
                                    artWork.setLastCall(String.valueOf(System.currentTimeMillis() / SECOND));
                                    // Example: ".../a.jpg" on a 1080×1920 screen becomes
                                    // ".../a.jpg?width=1080&height=1920".
                                    if (artWork.getImage_url() != null)
                                        artWork.setImage_url(Uri.parse(artWork.getImage_url()).buildUpon()
                                                .appendQueryParameter("width", String.valueOf(width))
                                                .appendQueryParameter("height", String.valueOf(height))
                                                .build().toString());
                                    // createOrUpdate inserts new artworks and overwrites ones
                                    // already stored.
                                    artWorkDAO.createOrUpdate(artWork);
                                    if (artWork.getImages() != null)
                                        for (Image image : artWork.getImages()) {
                                            // Each image URL gets the same width and height
                                            // parameters before it is stored.
                                            image.setUrl(Uri.parse(image.getUrl()).buildUpon()
                                                    .appendQueryParameter("width", String.valueOf(width))
                                                    .appendQueryParameter("height", String.valueOf(height))
                                                    .build().toString());
                                            imageDAO.createOrUpdate(image);
                                        }
                                }
                            }
                        }
                    }
                    // Runs even when the response carried nothing, so stored artworks are still
                    // shown.
                    loadArtWorkContent();
                    // Neither answered nor stored: no museum to add to history or count events for.
                    if (exhibition == null)
                        return;
                    addToHistory();
                    upcomingEvents = getMuseumEvents();
                    Iterator<MuseumEvent> it = upcomingEvents.iterator();
                    while (it.hasNext()) {
                        MuseumEvent e = it.next();
                        // Drops events whose end time in epoch seconds has already passed; events
                        // ending now or later are kept.
                        if (e.getEvent_end_time() < System.currentTimeMillis() / SECOND) {
                            it.remove();
                        }
                    }
                    TextView upcomingEventBadge = findViewById(R.id.upcoming_eventsBadge);
                    upcomingEventBadge.setVisibility(View.VISIBLE);
                    // The badge shows the count of upcoming events and is hidden when none remain.
                    if (upcomingEvents.size() != 0)
                        upcomingEventBadge.setText("" + upcomingEvents.size());
                    else
                        upcomingEventBadge.setVisibility(View.GONE);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ExhibitionEnvelope> call, Throwable t) {
                // Marks the failure before loading, so an empty database shows the
                // connection-related message.
                connectionError = true;
                loadArtWorkContent();
            }
        }, this, params, exhibitionID, lastCall);
    }

    public void getImages() {
        // Rebuilt from scratch so its keys match the indices of the current artWorkList.
        imagesList = new HashMap<>();
        for (int i = 0; i < artWorkList.size(); i++) {
            try {
                // If a query throws, that index gets no entry, and the adapter hands its fragment
                // null images.
                List<Image> images = getHelper().getImageDAO().queryBuilder().where().eq("art_source_id", artWorkList.get(i).getSourceID()).query();
                if (images != null) imagesList.put(i, images);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Runs even when some image queries failed.
        loadViewPager();
    }

    public ORMDatabaseHelper getHelper() {
        // Created lazily on first use and released once in onDestroy; every caller shares this one
        // instance until then.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    protected void onDestroy() {
        // Drops pending popup runnables before the helper is released.
        rateHandler.removeCallbacksAndMessages(null);
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (viewPager != null) {
            this.position = position;
            // Schedules the popup only on the last page, for an unrated exhibition, if it has not
            // been shown yet.
            if (position == artWorkList.size() - 1 && isUnrated() && showRateBar) {
                // The view tagged with this page index, passed to the popup.
                final View v = viewPager.findViewWithTag(this.position);
                // Coming back to the last page within the delay starts it again: one popup.
                rateHandler.removeCallbacksAndMessages(null);
                // More than two artworks: the popup appears after 5 s; otherwise after 10 s.
                if (artWorkList.size() > 2) {
                    rateHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new RatePopUp(VisitMuseum.this, activityView, v);
                            logList.addToData(LogHelper.showRatePopUp(VisitMuseum.this,exhibition.getSource_id()));
                            showRateBar = false;
                        }
                    }, 5 * SECOND);
                } else {
                    rateHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            logList.addToData(LogHelper.showRatePopUp(VisitMuseum.this,exhibition.getSource_id()));
                            new RatePopUp(VisitMuseum.this, activityView, v);
                            showRateBar = false;
                        }
                    }, 10 * SECOND);
                }
            }
            // Closes the open log from the previous slide, just as onPause does.
            if (!logList.getData().isEmpty()) {
                for (AppLog log : logList.getData()) {
                    if (objectTimestamp == log.getTimestamp())
                        log.setTimeSinceLastAction(System.currentTimeMillis() / SECOND - objectTimestamp);
                }
            }
            // Slide log from the previous page to the new one. Example: moving from index 2 to 3
            // logs the source ids of artworks 2 and 3.
            AppLog log = LogHelper.createUserButtonObjectInteraction(this, "newArtRequest", artWorkList.get(previousPosition).getSource_id(), "art", artWorkList.get(this.position).getSource_id(), "artSliderSlide");
            // Remembered so the next slide or pause can find this log and set its duration.
            objectTimestamp = log.getTimestamp();
            logList.addToData(log);
            // Advanced only after logging, so the log above still sees the old page.
            previousPosition = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the index action started in onStart, then disconnects.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    public void enlargePhoto(String url, View v) {
        ImageView largeImage = findViewById(R.id.expanded_image);
        // Falls back to no_image_box if the URL fails to load.
        Glide.with(this).load(url).error(R.drawable.no_image_box).into(largeImage);
        // Kept in a field so onBackPressed can leave the zoom first.
        zoom = new ZoomActivity(this, v, largeImage, findViewById(R.id.globalView));
    }

    /**
     * The "Location" setter ArtWorkFragment's reveal animator calls: moves the current page's
     * reveal button along the path.
     */
    public void setLocation(PathPoint location) {
        // Goes through the adapter's weak map; the current page's fragment has to exist and have a
        // view.
        View button = adapter.getFragment(viewPager.getCurrentItem()).getView().findViewById(R.id.revealButton);
        button.setTranslationX(location.mX);
        button.setTranslationY(location.mY);
    }

    public Action getIndexApiAction() {
        // Builds the same action description for the start call in onStart and the end call in
        // onStop.
        Thing object = new Thing.Builder()
                .setName("VisitMuseum Page") // TODO: Define a title for the content shown.
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * Keeps one history row per museum. It inserts on first visit, otherwise updates the visit
     * time in epoch seconds and the name, if one is given. The "museumName" extra is consumed, so a
     * later call gets null.
     */
    public void addToHistory() {
        // Visit time in epoch seconds.
        Long currentDate = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        Intent i = getIntent();
        String name = i.getStringExtra("museumName");
        i.removeExtra("museumName");
        Dao<com.alnemex.app.Database.Model.History, Integer> historyDao;
        historyDao = null;
        try {
            historyDao = getHelper().getHistoryDAO();
            // Looks up by museum_id, so one row stands for the museum across all its exhibitions.
            com.alnemex.app.Database.Model.History history = historyDao.queryBuilder().where().eq("museum_id", exhibition.getMuseum_id()).queryForFirst();
            if (history == null) {
                com.alnemex.app.Database.Model.History historyItem = new com.alnemex.app.Database.Model.History(name, exhibition.getMuseum_id(), exhibition.getSource_id(), currentDate);
                historyDao.create(historyItem);
            } else {
                UpdateBuilder<com.alnemex.app.Database.Model.History, Integer> updateBuilder = historyDao.updateBuilder();
                updateBuilder.where().eq("museum_id", exhibition.getMuseum_id());
                // Updates every row for the museum; the name is changed only when the extra was
                // present.
                updateBuilder.updateColumnValue("creation_date", currentDate);
                if (name != null)
                    updateBuilder.updateColumnValue("museum_name", name);
                updateBuilder.update();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press leaves the zoom; a later one finishes the activity.
        if (zoom != null && zoom.isZoomed()) {
            zoom.enlargeExit();
        } else {
            Intent in = new Intent();
            // RESULT_OK is set only after a rating; otherwise the activity's default result is
            // left.
            if (is_change)
                setResult(Activity.RESULT_OK, in);

            finish();
        }
    }

    public boolean isUnrated() {
        // 0 means unrated.
        return exhibition.getUser_rating() == 0;
    }

    /**
     * Updates the stored row first and marks rateChanged, then sends the rating. The local change
     * stays whether or not the request succeeds.
     */
    public void saveRate(int rate, final View view) {
        is_change = true;
        logList.addToData(LogHelper.createUserExhibitionRateInteraction(this,exhibition.getSource_id()));
        findViewById(R.id.loading_ArtWork).setVisibility(View.VISIBLE);
        try {
            Dao<Exhibition, Integer> exhibitionDao = getHelper().getExhibitionDAO();

            // The in-memory object is updated too, so isUnrated turns false immediately.
            exhibition.setUser_rating(rate);
            UpdateBuilder<Exhibition, Integer> updateBuilder = exhibitionDao.updateBuilder();
            updateBuilder.where().eq("id", exhibition.getId());
            updateBuilder.updateColumnValue("rateChanged", true);
            updateBuilder.updateColumnValue("user_rating", rate);

            updateBuilder.update();
            Callback<JsonObject> callback = new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    findViewById(R.id.loading_ArtWork).setVisibility(View.GONE);
                    if (view != null) {
                        ImageButton button = view.findViewById(R.id.rateMe);
                        // The button image changes only when the server responds.
                        button.setImageDrawable(ContextCompat.getDrawable(VisitMuseum.this, R.drawable.ocena_1));
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // The spinner is hidden on failure too.
                    findViewById(R.id.loading_ArtWork).setVisibility(View.GONE);
                }
            };
            ApiHelper.rateArt(callback, this, exhibition.getSource_id(), rate);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only on the current page, when its video container is visible and a player exists.
        Fragment fragment = adapter.getFragment(position);
        if (fragment != null && fragment instanceof ArtWorkFragment && fragment.getView().findViewById(R.id.videoContainerLayout).isShown() && ((ArtWorkFragment) fragment).mPlayer != null) {
            // Landscape switches the player to fullscreen. Portrait leaves fullscreen and locks
            // portrait again.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((ArtWorkFragment)fragment).mPlayer.setFullscreen(true);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((ArtWorkFragment)fragment).mPlayer.setFullscreen(false);
                setPortraitOrientation();
            }
        }
    }

    public void addLog(AppLog log) {
        // Lets other classes add to the same envelope that onPause sends.
        logList.addToData(log);
    }
}
