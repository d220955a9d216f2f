/*
 * Runs the main museum screen: a map of clustered museum markers above a list of museums sorted by
 * distance, with search, group filters and a settings drawer. At start it seeds two walking routes
 * if the route tables are empty, then pulls museums from the API in three stages (70 rows, then
 * 630 from row 70, then from row 700 on). loadData writes each stage to the ORMLite store and
 * chains the next stage from its onPostExecute, and loadContent builds the list and map from the
 * store. The shared lang field, the firstCall and secondCall flags and isLoading decide which
 * stage runs, and let a locale change or onDestroy drop work already under way. List pages, search
 * and group filters all go through loadMuseumRecords, and user actions collected in logList are
 * sent in onPause.
 */
package com.alnemex.app.MainScreen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.clustering.ClusterManager;
import com.alnemex.app.ApiHandlers.ApiHelper;
import com.alnemex.app.Database.ApiEnvelopes.MuseumApiEnvelope;
import com.alnemex.app.Database.ApiEnvelopes.MuseumEventApiEnvelope;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.ArtWork;
import com.alnemex.app.Database.Model.Exhibition;
import com.alnemex.app.Database.Model.History;
import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.Database.Model.MuseumAmenities;
import com.alnemex.app.Database.Model.MuseumEvent;
import com.alnemex.app.Database.Model.Phones;
import com.alnemex.app.Database.Model.Route;
import com.alnemex.app.Database.Model.RouteMarker;
import com.alnemex.app.HandlersAndHelpers.InternetConnection;
import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.app.Logs.ApiLogEnvelope;
import com.alnemex.app.Logs.AppLog;
import com.alnemex.app.Logs.LogHelper;
import com.alnemex.app.MainScreen.Filter.FilterAdapter;
import com.alnemex.app.MainScreen.MainActivityMapHandler.CustomClusterRendering;
import com.alnemex.app.MainScreen.MainActivityMapHandler.MarkersCluster;
import com.alnemex.app.MainScreen.MuseumList.EndlessScrollListener;
import com.alnemex.app.MainScreen.MuseumList.MuseumListAdapter;
import com.alnemex.app.R;
import com.alnemex.app.SettingsDrawer.SettingsDrawer;
import com.alnemex.app.Start;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.trncic.library.DottedProgressBar;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Page size for the API stages and for list pages. Stage one asks for 70 rows, stage two for
     * 70 * 9 = 630 starting at 70, and stage three starts at 70 * 10 = 700 with no limit;
     * loadMuseumRecords reads 70 rows per page.
     */
    static final long AMOUNT_OF_LOADED_MUSEUMS = 70;
    static final String TAG = "museumLog";
    /**
     * Passed where a log entry or the events request has no particular object id.
     */
    public static final int NO_SOURCE_ID = -1;
    public static final String SCREEN_HEIGHT = "height";
    public static final String SCREEN_WIDTH = "width";
    private static final String langTAG = "lang";
    public static String defaultText = "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.";
    /**
     * Measure spec with no size bound, so expandMap gets a view's natural height instead of one
     * clipped by its parent.
     */
    private static final int UNBOUNDED = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);
    /**
     * Rows per marker batch in addMarkers; clusterOffset counts batches, so batch n starts at row
     * n * 100.
     */
    public static long MUSEUM_MARKERS_COUNTER = 100;
    public Button expandMapButton;
    public ListView lvMuseumListView;
    /**
     * filterIt is true while a group filter is applied. isLoading is set when an API stage starts
     * and cleared once its data is stored, and onDestroy also clears it so loadData stops.
     * langChange survives recreation through the saved instance state.
     */
    public boolean isExpanded = false, filterIt, isLoading, langChange;
    List<Museum> museumList, groupList;
    MuseumApiEnvelope envelope;
    MuseumEventApiEnvelope museumEventApiEnvelope;
    RelativeLayout progress;
    ApiLogEnvelope logList;
    NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    ClusterManager<MarkersCluster> clusterManager;
    private String lang;
    /**
     * Sync marker read per language from keyValues before each request and sent with it. "0" means
     * no completed sync for that language, and in that case loadData keeps existing phone rows;
     * after the last stage it holds Unix seconds.
     */
    String lastCall;
    /**
     * Timestamp of the log entry made in onResume; onPause finds that entry by this value to set
     * its elapsed time.
     */
    Long objectTimestamp;
    private Button eraseSearchBarButton;
    ImageButton backToLocationFinder;
    SharedPreferences keyValues;
    Bitmap markerBitmap;
    Typeface typeface;
    /**
     * One flag per groupList entry, flipped on each tap in the filter popup. checkedFilters reads
     * it to see whether anything changed and then resets it.
     */
    boolean[] checked;
    Button plus100Button;
    SupportMapFragment mapFragment;
    /**
     * Stage flag: true until a first stage has stored at least one museum for the current
     * language.
     */
    boolean firstCall = true;
    int notificationId = 1;
    Dao<Route, Integer> routeDao = null;
    Dao<RouteMarker, Integer> routeMarkerDao = null;
    /**
     * Stage flag: true until the 630-row second stage has finished.
     */
    boolean secondCall = true;
    LinearLayout content, mapLayout;
    boolean isMarkerSelected = false;
    EditText searchBar;
    private int height;
    private int width;
    private ORMDatabaseHelper databaseHelper;
    private LatLng currentPosition;
    private ProgressBar progressBar;
    private MuseumListAdapter adapter;
    /**
     * Sines and cosines of the current position, computed once in onCreate and written as literals
     * into the ranking SQL of loadMuseumRecords.
     */
    private double currentCosLat, currentCosLng, currentSinLat, currentSinLng = 0;
    private ImageButton filterButton;
    private ImageButton settingsDrawerButton;
    private PopupWindow filterWindow;
    private FilterAdapter filterPopUpListAdapter;
    private GoogleMap googleMap;

    /**
     * Takes degrees and converts them to radians first, so getCos(60) = cos(π/3) = 0.5.
     */
    public static double getCos(double degrees) {
        return Math.cos(Math.PI * degrees / 180);
    }

    /**
     * Same conversion as getCos: getSin(30) = sin(π/6) = 0.5.
     */
    public static double getSin(double degrees) {
        return Math.sin(Math.PI * degrees / 180);
    }

    /**
     * Restores or reads the position, precomputes its trig values, shows the loading page, seeds
     * routes if needed and starts stage one of the API load. The real screen appears only once
     * onMapReady runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        logList = new ApiLogEnvelope();

        // On recreation the intent extra is gone because getCoordinates removed it, so the
        // position comes from PreferenceHelper instead.
        if (savedInstanceState != null) {
            currentPosition = PreferenceHelper.getLocation(this);
            langChange = savedInstanceState.getBoolean("langChange");
        } else {
            // First launch: the launching intent must carry a LatLng under "coordinates", because
            // the lines below read currentPosition directly.
            getCoordinates();
        }

        currentCosLat = getCos(currentPosition.latitude);
        currentCosLng = getCos(currentPosition.longitude);
        currentSinLat = getSin(currentPosition.latitude);
        currentSinLng = getSin(currentPosition.longitude);
        // Key used for the API language, the store's language column and the sync marker, e.g.
        // "pl-PL" for a Polish locale in Poland.
        lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();

        if (!InternetConnection.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.no_connection_enable_wifi), Toast.LENGTH_SHORT).show();
        }

        DottedProgressBar progressBar = findViewById(R.id.loadIngDots);
        progressBar.startProgress();

        content = findViewById(R.id.activity_main);
        progress = findViewById(R.id.progressPage);

        ImageView logo = findViewById(R.id.loading_content_logo);
        // The logo depends on whether the package name contains that word; loadFromApi makes the
        // same test to pick its preferences file.
        if (getApplicationContext().getPackageName().toLowerCase().contains("cracow")) {
            logo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.alnemex_logo_cracow));
        } else {
            logo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.alnemex_logo));
        }

        // The main layout stays hidden behind the progress page until onMapReady swaps them.
        content.setVisibility(View.GONE);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        try {
            routeDao = getHelper().getRouteDAO();
            routeMarkerDao = getHelper().getRouteMarkerDAO();
            // Routes are seeded only when both tables are empty, so stored routes are left as they
            // are.
            if (routeDao.countOf() == 0 && routeMarkerDao.countOf() == 0) {
                addRoutes();
                Log.d("devLog", "routes added");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Starts stage one; firstCall is still true here.
        loadFromApi(firstCall, lang);
    }

    /**
     * Builds two fixed routes with ordered stops from string resources and fixed coordinates. Each
     * marker id joins the route number and the stop order, so route 2, stop 13 gets id 213 and
     * route 1, stop 1 gets id 11.
     */
    private void addRoutes() {

        List<RouteMarker> routeMarkerList = new ArrayList<RouteMarker>();

        Route route1 = new Route(1, getResources().getString(R.string.route_name1));
        routeMarkerList.add(new RouteMarker(11, route1.getId(), 1, getResources().getString(R.string.route_marker_name1), getResources().getString(R.string.route_marker_content1), 50.063041, 19.941173, "http://heritage.example/uploads/route1-marker1.jpg"));
        routeMarkerList.add(new RouteMarker(12, route1.getId(), 2, getResources().getString(R.string.route_marker_name2), getResources().getString(R.string.route_marker_content2), 50.062056, 19.948702, "http://heritage.example/uploads/route1-marker2.jpg"));
        routeMarkerList.add(new RouteMarker(13, route1.getId(), 3, getResources().getString(R.string.route_marker_name3), getResources().getString(R.string.route_marker_content3), 50.061725, 19.930015, "http://heritage.example/uploads/route1-marker3.jpg"));
        routeMarkerList.add(new RouteMarker(14, route1.getId(), 4, getResources().getString(R.string.route_marker_name4), getResources().getString(R.string.route_marker_content4), 50.064565, 19.937721, "http://heritage.example/uploads/route1-marker4.jpg"));
        routeMarkerList.add(new RouteMarker(15, route1.getId(), 5, getResources().getString(R.string.route_marker_name5), getResources().getString(R.string.route_marker_content5), 50.064944, 19.93992, "http://heritage.example/uploads/route1-marker5.jpg"));

        Route route2 = new Route(2, getResources().getString(R.string.route_name2));
        routeMarkerList.add(new RouteMarker(21, route2.getId(), 1, getResources().getString(R.string.route_marker_name1_2), getResources().getString(R.string.route_marker_content1_2), 50.066253, 19.941570, "http://heritage.example/uploads/route2-marker1.jpg"));
        routeMarkerList.add(new RouteMarker(22, route2.getId(), 2, getResources().getString(R.string.route_marker_name2_2), getResources().getString(R.string.route_marker_content2_2), 50.063936, 19.943128, "http://heritage.example/uploads/route2-marker2.jpg"));
        routeMarkerList.add(new RouteMarker(23, route2.getId(), 3, getResources().getString(R.string.route_marker_name3_2), getResources().getString(R.string.route_marker_content3_2), 50.061522, 19.947103, "http://heritage.example/uploads/route2-marker3.jpg"));
        routeMarkerList.add(new RouteMarker(24, route2.getId(), 4, getResources().getString(R.string.route_marker_name4_2), getResources().getString(R.string.route_marker_content4_2), 50.060645, 19.943911, "http://heritage.example/uploads/route2-marker4.jpg"));
        routeMarkerList.add(new RouteMarker(210, route2.getId(), 10, getResources().getString(R.string.route_marker_name10_2), getResources().getString(R.string.route_marker_content10_2), 50.059715, 19.936318, "http://heritage.example/uploads/route2-marker10.jpg"));
        routeMarkerList.add(new RouteMarker(211, route2.getId(), 11, getResources().getString(R.string.route_marker_name11_2), getResources().getString(R.string.route_marker_content11_2), 50.061388, 19.937316, "http://heritage.example/uploads/route2-marker11.jpg"));
        routeMarkerList.add(new RouteMarker(212, route2.getId(), 12, getResources().getString(R.string.route_marker_name12_2), getResources().getString(R.string.route_marker_content12_2), 50.061578, 19.936527, "http://heritage.example/uploads/route2-marker12.jpg"));
        routeMarkerList.add(new RouteMarker(213, route2.getId(), 13, getResources().getString(R.string.route_marker_name13_2), getResources().getString(R.string.route_marker_content13_2), 50.061195, 19.932756, "http://heritage.example/uploads/route2-marker13.jpg"));

        try {
            routeDao.createOrUpdate(route1);
            routeDao.createOrUpdate(route2);

            // Writes all markers as one ORMLite batch. Because createOrUpdate is keyed by these
            // fixed ids, running it again updates the rows instead of adding duplicates.
            routeMarkerDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (RouteMarker rm : routeMarkerList) {
                        routeMarkerDao.createOrUpdate(rm);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one stage of the museum download. The stage comes from isFirstCall and secondCall,
     * and localLang records the language the stage was started for. The response goes to loadData,
     * whose onPostExecute calls back here for the next stage.
     */
    private void loadFromApi(final boolean isFirstCall, final String localLang) {
        final Map<String, String> options = new HashMap<>();

        // The preferences file name depends on the package name. Inside it, the key is the
        // language, so each language keeps its own sync marker.
        if (getApplicationContext().getPackageName().toLowerCase().contains("cracow")) {
            keyValues = getSharedPreferences("GUIDES_4_ART_CRACOW_GET_MUSEUM_LAST_CALL", MODE_PRIVATE);
        } else {
            keyValues = getSharedPreferences("GUIDES_4_ART2.0_GET_MUSEUM_LAST_CALL", MODE_PRIVATE);
        }

        Log.i(langTAG, "load from API lastCall" + keyValues.getString(lang, "0") + " LANG " + lang);
        lastCall = keyValues.getString(lang, "0");

        AsyncTask<String, Void, String> requestCall = new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Marks a stage as running; loadData checks this flag on every museum and
                // onPostExecute checks it before moving on.
                isLoading = true;
                museumList = new ArrayList<>();

                // Stage one: limit 70. Stage two: offset 70, limit 630, so rows 70 to 699. Stage
                // three: offset 700 and no limit.
                if (isFirstCall) {
                    options.put("limit", String.valueOf(AMOUNT_OF_LOADED_MUSEUMS));
                    Log.d("devLog", "first");
                } else if (secondCall) {
                    options.put("offset", String.valueOf(AMOUNT_OF_LOADED_MUSEUMS));
                    options.put("limit", String.valueOf(AMOUNT_OF_LOADED_MUSEUMS * 9));
                    // Upcoming events are fetched only once, together with stage two.
                    loadUpcomingEvents();
                    Log.d("devLog", "second");
                } else {
                    options.put("offset", String.valueOf(AMOUNT_OF_LOADED_MUSEUMS * 10));
                    Log.d("devLog", "third");
                }
                options.put("lang", localLang);
            }
            @Override
            protected String doInBackground(String... strings) {
                // The museum data is handled only in this callback; doInBackground returns null
                // and onPostExecute just logs.
                ApiHelper.getMuseumWithParams(new Callback<MuseumApiEnvelope>() {
                    @Override
                    public void onResponse(Call<MuseumApiEnvelope> call, Response<MuseumApiEnvelope> response) {
                        if (response.body() != null) {
                            Log.i(langTAG, "load from API response size " + response.body().getData().size() + " LANG " + lang);
                            Log.i(langTAG, "call " + call.request().toString());
                            // Shared with loadData, which reads this field rather than taking the
                            // envelope as an argument.
                            envelope = response.body();
                            loadData(localLang);
                        } else {
                            // An error answer has no body: taken as a failed call, so nothing is
                            // saved and the sync state stays.
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<MuseumApiEnvelope> call, Throwable t) {


                        // Reads the field firstCall, not isFirstCall. While nothing has been
                        // loaded yet, the screen is built from what the store already holds, so
                        // the user gets the cached museums.
                        if (firstCall) {
                            loadContent();
                            Log.i(langTAG, "ERROR :: loadContent? ");
                        }
                        // A timeout reissues the request for the current stage; other errors only
                        // log and show a toast.
                        if (t instanceof SocketTimeoutException) {
                            loadFromApi(firstCall, localLang);
                            Log.i(langTAG, "ERROR :: loadContent, SocketTimeoutException ");
                        } else {
                            if (t != null)
                                Log.i(langTAG, "ERROR :: " + t.getMessage());
                            Toast.makeText(MainActivity.this, getString(R.string.server_down_explanation), Toast.LENGTH_LONG).show();
                        }
                    }
                }, MainActivity.this, options, lastCall);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                Log.i(lang, "call succesfull");
                super.onPostExecute(s);
            }

        };
        // A stage whose language no longer matches lang, because onStart changed it, is not sent.
        if (localLang.equals(lang)) {
            requestCall.execute();
        } else Log.i(langTAG, "lang interrupt from " + localLang + "into " + lang);
    }

    /**
     * Keeps langChange across the recreate that onStart triggers on a locale change.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("langChange", langChange);
        super.onSaveInstanceState(outState);
    }

    /**
     * Swaps the search progress bar and the list. Returns true only when visibility actually
     * changed, and false when the requested state was already showing.
     */
    public boolean showHideProgress(boolean show) {
        if (show && !progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
            lvMuseumListView.setVisibility(View.GONE);
        } else if (!show && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
            lvMuseumListView.setVisibility(View.VISIBLE);
        } else return false;
        return true;
    }

    /**
     * Stores the fetched upcoming events in the background. Each image URL gets width and height
     * parameters set to a fifth of the screen: on a 1080 by 1920 screen that is 216 by 384.
     */
    private void loadUpcomingEventTask() {
        AsyncTask load = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    Dao<MuseumEvent, Integer> museumEventsDAO = getHelper().getMuseumEventDAO();
                    // A failed or empty events response leaves the stored events as they are.
                    if (museumEventApiEnvelope != null && museumEventApiEnvelope.getData().size() != 0)
                        for (MuseumEvent upcomingEvent : museumEventApiEnvelope.getData()) {
                            if (upcomingEvent.getImage() != null) {
                                upcomingEvent.setImage(Uri.parse(upcomingEvent.getImage()).buildUpon()
                                        .appendQueryParameter(SCREEN_WIDTH, String.valueOf(PreferenceHelper.getScreenWidth(MainActivity.this) / 5))
                                        .appendQueryParameter(SCREEN_HEIGHT, String.valueOf(PreferenceHelper.getScreenHeight(MainActivity.this) / 5))
                                        .toString());
                            }
                            museumEventsDAO.createOrUpdate(upcomingEvent);
                        }
                } catch (SQLException e) {
                    Log.i(TAG, "UpcomingEvent updating error!" + e.getMessage());
                }
                return null;
            }
        };
        load.execute();
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppLog log = LogHelper.createOnResumeLog(this, NO_SOURCE_ID, "museumListScreen");
        objectTimestamp = log.getTimestamp();
        logList.addToData(log);
    }

    /**
     * Requests upcoming events for the current language; a failed call is only logged.
     */
    private void loadUpcomingEvents() {
        AsyncTask<String, Void, String> read = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                ApiHelper.getMuseumEvents(new Callback<MuseumEventApiEnvelope>() {
                    @Override
                    public void onResponse(Call<MuseumEventApiEnvelope> call, Response<MuseumEventApiEnvelope> response) {
                        Log.i(TAG, "upcoming event response");
                        // The body can be null on an error answer; loadUpcomingEventTask checks
                        // for that before iterating.
                        museumEventApiEnvelope = response.body();
                        loadUpcomingEventTask();
                    }

                    @Override
                    public void onFailure(Call<MuseumEventApiEnvelope> call, Throwable t) {
                        Log.i(TAG, "Upcoming events api call error!");
                    }
                }, MainActivity.this, NO_SOURCE_ID, lang, NO_SOURCE_ID);
                return null;
            }
        };
        read.execute();
    }

    /**
     * Writes the last API response (envelope) into the store in the background, then in
     * onPostExecute decides which stage comes next. localLoadLang is the language the stage was
     * started for, and any change of lang stops the work.
     */
    private void loadData(final String localLoadLang) {
        AsyncTask<String, Void, String> read = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                museumList = new ArrayList<>();

                // doInBackground runs off the main thread, so the toast is posted through a
                // Handler bound to the main looper.
                if (MainActivity.this.envelope == null) {
                    Handler handler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            Toast.makeText(MainActivity.this, getString(R.string.server_down_explanation), Toast.LENGTH_SHORT).show();
                        }
                    };
                    handler.sendEmptyMessage(0);
                } else {
                    try {
                        Log.i(langTAG, "loadDataStart size " + MainActivity.this.envelope.getData().size() + " lang " + lang);
                        Dao<Museum, Integer> museumDAO = getHelper().getMuseumDAO();
                        Dao<Exhibition, Integer> exhibitionDAO = getHelper().getExhibitionDAO();
                        Dao<Phones, Integer> phonesDAO = getHelper().getPhonesDAO();
                        Dao<MuseumAmenities, Integer> amenitiesIntegerDao = getHelper().getMuseumAmenitiesDAO();

                        museumList = envelope.getData();
                        for (final Museum m : museumList) {

                            // Checked before each museum, so a locale change or onDestroy
                            // (isLoading false) stops the loop midway. onPostExecute then sees the
                            // same mismatch and does not start another stage.
                            if (!localLoadLang.equals(lang)) {
                                Log.i(langTAG, "lang change! closing save to databaseTask.");
                                return null;
                            }
                            if (!isLoading) {
                                Log.i(langTAG, "interupttion! ");
                                return null;
                            }

                            // The logo URL gets the full screen size as query parameters, e.g.
                            // logo.png becomes logo.png?width=1080&height=1920.
                            if (m.getLogo() != null)
                                m.setLogo(Uri.parse(m.getLogo()).buildUpon()
                                        .appendQueryParameter(SCREEN_WIDTH, String.valueOf(width))
                                        .appendQueryParameter(SCREEN_HEIGHT, String.valueOf(height))
                                        .build().toString());

                            // On an incremental sync (lastCall not "0") the museum's phone rows
                            // are deleted before the new ones are written, so the list is
                            // replaced, not merged.
                            if (!m.getPhones().isEmpty()) {
                                if (!lastCall.equals("0"))
                                    erasePhone(m.getSource_id());
                                for (Phones p : m.getPhones()) {
                                    phonesDAO.createOrUpdate(p);
                                }
                            }
                            if (!m.getMuseumAmenities().isEmpty()) {
                                for (final MuseumAmenities ma : m.getMuseumAmenities()) {
                                    // Each amenity is stored as a new row tied to the museum's
                                    // source id, copying only its label, code and icon.
                                    amenitiesIntegerDao.createOrUpdate(new MuseumAmenities(m.getSource_id(), ma.getLabel(), ma.getCode(), ma.getIcon()));
                                }
                            }
                            if (m.getExhibitions().size() != 0) {
                                for (Exhibition e : m.getExhibitions()) {

                                    // Exhibitions take the museum's language so they can be stored
                                    // and queried per language.
                                    e.setLanguage(m.getLanguage());

                                    if (e.getImage() != null) {
                                        // Exhibition images ask for half the screen width and a
                                        // third of its height: 540 by 640 on a 1080 by 1920
                                        // screen.
                                        e.setImage(Uri.parse(e.getImage()).buildUpon()
                                                .appendQueryParameter(SCREEN_WIDTH, String.valueOf(PreferenceHelper.getScreenWidth(MainActivity.this) / 2))
                                                .appendQueryParameter(SCREEN_HEIGHT, String.valueOf(PreferenceHelper.getScreenHeight(MainActivity.this) / 3))
                                                .build().toString());
                                    }
                                    exhibitionDAO.createOrUpdate(e);
                                }
                            }
                            // A failure on one museum is logged and the loop goes on. An
                            // SQLException from the phone, amenity or exhibition writes ends the
                            // whole loop through the outer catch.
                            try {
                                museumDAO.createOrUpdate(m);
                            } catch (SQLException e) {
                                Log.i(TAG, "SQL Exception!");
                                e.printStackTrace();
                            }
                        }
                    } catch (SQLException e) {
                        Log.i(langTAG, " message " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String result) {
                // Moves on only if the language is unchanged and no one cleared isLoading.
                // Clearing isLoading first means a late duplicate onPostExecute cannot chain
                // again.
                if (lang.equals(localLoadLang) && isLoading) {
                    isLoading = false;
                    // The manager and builder are created anew for every stage; the notification
                    // id stays 1, so each notify replaces the previous one.
                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    builder = new NotificationCompat.Builder(getApplicationContext());
                    builder.setContentTitle(getResources().getString(R.string.museums_loading));
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                    // After stage one, shows an indeterminate progress notification and checks
                    // whether the store has any museum in this language.
                    if (firstCall) {
                        builder.setProgress(0, 0, true);
                        notificationManager.notify(notificationId, builder.build());
                        try {
                            List<Museum> testIfEmpty = getHelper().getMuseumDAO().queryBuilder().limit(1L).where().eq("language", lang).query();
                            if (testIfEmpty.size() == 0) {
                                // The store has no museum in this language. The sync marker is
                                // reset to "0" and stage one runs again, with firstCall still
                                // true, as a full request.
                                SharedPreferences.Editor keyValuesEditor = keyValues.edit();
                                keyValuesEditor.putString(localLoadLang, "0").apply();
                                keyValuesEditor.commit();
                                loadFromApi(true, localLoadLang);
                            } else {
                                // Museums exist: the screen is built from the store, firstCall is
                                // cleared and stage two starts.
                                loadContent();
                                firstCall = false;
                                loadFromApi(false, localLoadLang);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else if (secondCall && !firstCall) {
                        // After stage two the screen is rebuilt with the larger store and stage
                        // three starts.
                        secondCall = false;
                        loadContent();
                        loadFromApi(false, localLoadLang);
                    } else {
                        // Last stage: groups are reloaded for the filter, and the sync marker is
                        // set to the current Unix seconds, e.g. 1234567890123 ms is stored as
                        // "1234567890".
                        initFilter();
                        Toast.makeText(MainActivity.this, getString(R.string.museums_updated), Toast.LENGTH_LONG).show();
                        SharedPreferences.Editor keyValuesEditor = keyValues.edit();
                        keyValuesEditor.putString(localLoadLang, Long.toString(System.currentTimeMillis() / 1000L)).apply();
                        keyValuesEditor.commit();

                        builder.setContentText(getResources().getString(R.string.museums_loaded)).setProgress(0, 0, false);
                        builder.setAutoCancel(true);
                        Intent i = new Intent(getApplicationContext(), Start.class);
                        // Tapping the finished notification opens Start. The flag value 0 passes
                        // no PendingIntent flags.
                        PendingIntent notificationIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, 0);
                        builder.setContentIntent(notificationIntent);
                        notificationManager.notify(notificationId, builder.build());
                    }
                } else {
                    Log.i(langTAG, "writing to database iterrupt- language change from " + localLoadLang + " into " + lang);
                }
                super.onPostExecute(result);
            }
        };
        read.execute();
    }

    /**
     * Deletes all phone rows whose museum_id equals the given source id, in one transaction.
     */
    private void erasePhone(final int museum_source_id) {
        try {
            final Dao<Phones, Integer> phonesDAO = getHelper().getPhonesDAO();

            TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {
                    DeleteBuilder<Phones, Integer> phonesDeleteBuilder = phonesDAO.deleteBuilder();
                    phonesDeleteBuilder.where().eq("museum_id", museum_source_id);
                    phonesDeleteBuilder.delete();
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the whole screen from the store, starting from the first page of unfiltered museums.
     * The marker bitmap must exist before mapInit, because onMapReady leads to setClusters, which
     * draws the position marker with it. Runs again after each stage, so every view is set up
     * again.
     */
    private void loadContent() {
        museumList = loadMuseumRecords(0, FilterType.NO_FILTER, lang, "");
        topToolbarInit();
        BitmapDrawable bitmapdraw = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.current_position_marker);
        markerBitmap = bitmapdraw.getBitmap();
        mapInit();
        initExpandMap();
        initMuseumList();
        initFilter();
        initSettingsDrawer();
        loadAmenities();
    }

    /**
     * If the system locale changed since lang was computed, lang is updated before recreate. Loads
     * still running for the old language then drop out at their lang checks.
     */
    @Override
    protected void onStart() {
        if (!lang.equals(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry())) {
            lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
            recreate();
        }
        super.onStart();
    }

    /**
     * Sets up the button that switches the map between a third of the screen and nearly all of the
     * map-and-list area.
     */
    private void initExpandMap() {
        expandMapButton = findViewById(R.id.expandMapButton);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        expandMapButton.setTypeface(typeface);
        expandMapButton.setText(R.string.doubleNavDown);
        Display display = getWindowManager().getDefaultDisplay();

        mapLayout = findViewById(R.id.mapLayout);
        final Point size = new Point();
        display.getSize(size);

        expandMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Collapsed state: expand and zoom in by one level.
                if (!isExpanded) {
                    logList.addToData(LogHelper.createButtonClickLog(MainActivity.this, "expandMapRequest", NO_SOURCE_ID, "expandMapButtonClick"));
                    expandMap(true);
                } else {
                    isExpanded = false;
                    logList.addToData(LogHelper.createButtonClickLog(MainActivity.this, "collapseMapRequest", NO_SOURCE_ID, "collapseMapButtonClick"));
                    ViewGroup.LayoutParams params = mapLayout.getLayoutParams();
                    // Collapsed height is a third of the display height, e.g. 640 px on a 1920 px
                    // screen, the same as mapInit sets.
                    params.height = size.y / 3;
                    mapLayout.setLayoutParams(params);
                    googleMap.animateCamera(CameraUpdateFactory.zoomOut(), 1000, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            // Keeps the next camera-idle event from expanding the map again right
                            // after this zoom.
                            mapAnimation = true;
                        }

                        @Override
                        public void onCancel() {
                            mapAnimation = true;
                        }
                    });
                    expandMapButton.setText(R.string.doubleNavDown);
                }
            }
        });

    }

    /**
     * True while a camera move started by the code is in progress; onCameraIdle then resets it
     * instead of expanding the map.
     */
    boolean mapAnimation = true;

    /**
     * Enlarges the map so that one list row stays visible below it. With buttonClick the camera
     * also zooms in by one level.
     */
    public void expandMap(boolean buttonClick) {
        isExpanded = true;
        int itemHeight = 0;
        // Row height is measured from a freshly built first row plus 100 px; with an empty list
        // itemHeight stays 0 and the map takes the full container.
        if (!adapter.isEmpty()) {
            View itemView = adapter.getView(0, null, lvMuseumListView); //root is parent listview
            itemView.measure(UNBOUNDED, UNBOUNDED);
            itemHeight = itemView.getMeasuredHeight() + 100;
        }
        LinearLayout mapAndListView = findViewById(R.id.mapAndListView);
        mapAndListView.measure(UNBOUNDED, UNBOUNDED);
        int mapAndListViewHeight = mapAndListView.getHeight();
        ViewGroup.LayoutParams params = mapLayout.getLayoutParams();
        mapAnimation = true;
        if (buttonClick) {
            googleMap.animateCamera(CameraUpdateFactory.zoomIn(), 1000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    mapAnimation = true;
                }

                @Override
                public void onCancel() {
                    mapAnimation = true;
                }
            });
        }
        // Example: a 1500 px container and a 180 px row give 280 px for the row, so the map
        // becomes 1220 px high.
        params.height = (mapAndListViewHeight - itemHeight);
        mapLayout.setLayoutParams(params);
        expandMapButton.setText(R.string.doubleNavUp);
    }

    /**
     * The drawer button is coloured on touch-down and reset on touch-up, where it also toggles the
     * drawer and logs the request.
     */
    private void initSettingsDrawer() {
        settingsDrawerButton = findViewById(R.id.settingsDrawer);
        final SettingsDrawer settingsDrawer = new SettingsDrawer(getWindow().getDecorView().findViewById(android.R.id.content), this);
        settingsDrawerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    settingsDrawerButton.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.onButtonPress));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    settingsDrawerButton.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.backgroundColor));
                    settingsDrawer.openAndCollapseDrawerList();
                    logList.addToData(LogHelper.createButtonClickLog(MainActivity.this, "settingsDrawerRequestOpen", NO_SOURCE_ID, "settingsDrawerButtonClick"));
                }
                // Returning false leaves the touch unconsumed, so other handling of the event
                // still runs.
                return false;
            }
        });
    }

    /**
     * Logs a tap on a museum record with its id; it does not open anything itself.
     */
    public void goToMuseumLog(int museumID) {
        logList.addToData(LogHelper.createUserButtonObjectInteraction(this, "goToMuseumWelcomeScreenRequest", NO_SOURCE_ID, "museum", museumID, "museumRecordClick"));
    }

    /**
     * Loads the next list page when the scroll listener asks, using the same filter mode as the
     * current list and refreshing the map markers.
     */
    private void initEndlessScroll() {
        lvMuseumListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {

                // page - 1 becomes the page index, so page 2 skips 70 rows (LIMIT 70,70).
                int i = page - 1;
                // Pages are appended only once the list holds at least 49 items.
                if (adapter.getCount() >= 49.0) {

                    if (filterIt) {
                        if (searchBar.getText().toString().length() == 0)
                            adapter.addItems(loadMuseumRecords(i, FilterType.FILTER, lang, ""));
                        else
                            adapter.addItems(loadMuseumRecords(i, FilterType.FILTER, lang, searchBar.getText().toString()));
                        setClusters();
                    } else {
                        if (searchBar.getText().toString().length() == 0)
                            adapter.addItems(loadMuseumRecords(i, FilterType.NO_FILTER, lang, ""));
                        else
                            adapter.addItems(loadMuseumRecords(i, FilterType.TEXT_FILTER, lang, searchBar.getText().toString()));
                        setClusters();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Reads the start position and removes it from the intent, which is why onCreate takes the
     * position from preferences after a recreate.
     */
    private void getCoordinates() {
        Intent i = getIntent();
        currentPosition = i.getParcelableExtra("coordinates");
        i.removeExtra("coordinates");
    }

    /**
     * Sizes the map to a third of the display, requests the map asynchronously (continuing in
     * onMapReady) and wires the back-to-location button.
     */
    private void mapInit() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        LinearLayout layout = findViewById(R.id.mapLayout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = size.y / 3;
        layout.setLayoutParams(params);

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null)
            mapFragment.getMapAsync(this);

        backToLocationFinder = findViewById(R.id.backToLocationButton);
        backToLocationFinder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    backToLocationFinder.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.lightGrey));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    backToLocationFinder.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.onButtonPress));
                    logList.addToData(LogHelper.createButtonClickLog(MainActivity.this, "goToFindMyLocationScreenRequest", NO_SOURCE_ID, "backToLocationButtonClick"));
                    // Closing this activity returns to the location screen under it, as the logged
                    // request name says.
                    finish();
                }
                return false;
            }
        });
    }

    /**
     * Finishes the screen once the map exists: camera at zoom 13 on the current position, click
     * handlers, a cluster manager, and marker refresh on every camera stop. Only here is the
     * loading page replaced by the content.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        plus100Button = findViewById(R.id.plus100Button);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 13));

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A click on empty map after selecting a marker brings back the full first page,
                // group-filtered if a filter is in effect.
                if (isMarkerSelected) {
                    isMarkerSelected = false;
                    if (filterIt)
                        adapter.addAllItems(loadMuseumRecords(0, FilterType.FILTER, lang, ""));
                    else
                        adapter.addAllItems(loadMuseumRecords(0, FilterType.NO_FILTER, lang, ""));
                }
            }
        });


        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The cluster renderer gives cluster markers the title "Cluster". A tap zooms two
                // levels in on it and returns true, consuming the event.
                if (marker.getTitle().equals("Cluster")) {
                    isMarkerSelected = false;
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), googleMap.getCameraPosition().zoom + 2));
                    return true;
                } else {
                    // The own-position marker only sets the selection flag. A museum marker also
                    // narrows the list to names matching its title. Returning false lets the map
                    // do its default marker handling.
                    if (marker.getTitle().equals(getString(R.string.set_location))) {
                        isMarkerSelected = true;
                    } else {
                        isMarkerSelected = true;
                        adapter.addAllItems(loadMuseumRecords(0, FilterType.TEXT_FILTER, lang, marker.getTitle()));
                    }
                    return false;
                }
            }
        });

        // Created per map; setClusters fills it with museum items.
        clusterManager = new ClusterManager<>(this, googleMap);

        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // A camera stop caused by the user expands the map. The first stop after a move
                // started by the code only resets mapAnimation.
                if (!isExpanded && !mapAnimation)
                    expandMap(false);
                else mapAnimation = false;
                setClusters();
            }
        });

        content.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    /**
     * Redraws all markers unless one is selected, which keeps the selected marker on the map. The
     * own-position marker has zIndex 1 so it is drawn above museum markers.
     */
    public void setClusters() {
        if (!isMarkerSelected) {
            googleMap.clear();
            clusterManager.clearItems();
            clusterOffset = 0;
            addMarkers();
            MarkerOptions myPosition = new MarkerOptions().position(currentPosition).title(getString(R.string.set_location)).zIndex(1).icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
            googleMap.addMarker(myPosition);
        }
    }

    int clusterOffset = 0;

    /**
     * Adds one batch of up to 100 museums inside the visible map region to the cluster manager and
     * reclusters. Batches after the first are added on top of those already shown.
     */
    private void addMarkers() {

        clusterManager.setRenderer(new CustomClusterRendering(this, googleMap, clusterManager));
        final VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();

        try {

            final Dao<Museum, Integer> museumDAO = getHelper().getMuseumDAO();
            // Bounds come from the visible region's corners: latitude between nearRight and
            // farRight, longitude between farLeft and nearRight; only active, undeleted rows in
            // the current language are read.
            List<Museum> clusterList = museumDAO.queryBuilder().offset(clusterOffset * MUSEUM_MARKERS_COUNTER).limit(MUSEUM_MARKERS_COUNTER).where().eq("language", lang).and().eq("active", 1).and()
                    .eq("deleted", 0).and().
                            ge("lat", visibleRegion.nearRight.latitude).and().le("lat", visibleRegion.farRight.latitude).and().ge("lng", visibleRegion.farLeft.longitude).and()
                    .le("lng", visibleRegion.nearRight.longitude).query();
            for (Museum m : clusterList) {
                clusterManager.addItem(new MarkersCluster(new LatLng(m.getLat(), m.getLng()), m.getMuseum_name()));
            }
            // A full batch of 100 while the map is expanded shows the +100 button. Each press adds
            // the next 100, e.g. after two presses rows 200 to 299; a short batch hides it.
            if (clusterList.size() == MUSEUM_MARKERS_COUNTER && isExpanded) {
                plus100Button.setVisibility(View.VISIBLE);
                plus100Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clusterOffset++;
                        addMarkers();
                    }
                });
            } else {
                plus100Button.setVisibility(View.INVISIBLE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        clusterManager.cluster();
    }

    /**
     * Reloads the group list (which also resets checked) and wires the filter button to open the
     * popup.
     */
    private void initFilter() {
        loadGroupList();
        filterButton = findViewById(R.id.filters);
        filterButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    filterButton.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.onButtonPress));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    filterButton.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.backgroundColor));

                    logList.addToData(LogHelper.createButtonClickLog(MainActivity.this, "FilterMuseumScreenRequest", NO_SOURCE_ID, "FilterMuseumViaCategoryButtonClick"));
                    // Hides the keyboard and shows the map again before opening the popup.
                    if (KeyboardVisibilityEvent.isKeyboardVisible(MainActivity.this)) {
                        findViewById(R.id.mapLayout).setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    initFilterPopUp();

                }
                return false;
            }
        });
    }

    /**
     * Fills groupList with one Museum row per distinct group and sizes checked to match.
     */
    private void loadGroupList() {

        try {
            Dao<Museum, Integer> museumDAO = getHelper().getMuseumDAO();
            if (groupList != null)
                groupList.clear();

            // Rows whose group is the text "null" are left out; the SQL <> comparison also drops
            // rows where the column is NULL.
            groupList = museumDAO.queryBuilder().selectColumns("museum_group").distinct().where().ne("museum_group", "null").query();
            checked = new boolean[groupList.size()];

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void loadAmenities() {
        try {
            List<MuseumAmenities> museumAmenities = getHelper().getMuseumAmenitiesDAO().queryForAll();
            Log.d("devLog", "size " + museumAmenities.size());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen popup listing the groups. Taps toggle both the adapter's checkbox and
     * checked[position], and the close button applies the choice through checkedFilters.
     */
    private void initFilterPopUp() {
        // Cleared while the popup is open; checkedFilters sets it again from what remains
        // selected.
        filterIt = false;

        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.filter_popup, findViewById(R.id.popup_element));
            final Dao<Museum, Integer> museumDAO = getHelper().getMuseumDAO();

            ListView filterListView = layout.findViewById(R.id.filter_listView);
            filterPopUpListAdapter = new FilterAdapter(this, R.layout.filter_listview_item, groupList, museumDAO);
            filterListView.setEmptyView(layout.findViewById(R.id.groupEmptyListView));
            Collections.sort(groupList, Museum.compareMuseumGroup);
            filterListView.setAdapter(filterPopUpListAdapter);
            filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    filterPopUpListAdapter.setCheckBox(position);
                    checked[position] = !checked[position];
                }
            });
            filterWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            filterWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
            Button btnCloseFilterPopup = layout.findViewById(R.id.btn_close_popup);
            btnCloseFilterPopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkedFilters();
                    filterWindow.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ArrayList<String> filterMuseums = new ArrayList<String>();

    /**
     * Applies the popup result. checked marks which groups were toggled in this session, so a
     * group tapped twice counts as unchanged. The selected groups come from each Museum's
     * isCheckbox state, and if none remain selected the list falls back to search or no filter.
     */
    private void checkedFilters() {
        filterIt = false;
        for (int i = 0; i < groupList.size(); i++) {
            if (checked[i]) {
                filterIt = true;
                // Reset here so the next popup session starts from all false.
                checked[i] = false;
            }
        }
        if (filterIt) {
            // Rebuilt from scratch so removed groups do not linger in the OR clause of the filter
            // query.
            filterMuseums.clear();
            for (Museum m : groupList) {
                if (m.isCheckbox())
                    filterMuseums.add(m.getMuseum_group());
            }
            if (filterMuseums.size() != 0) {
                // Passes the search text, which the FILTER query uses whenever the search bar is
                // not empty.
                adapter.addAllItems(loadMuseumRecords(0, FilterType.FILTER, lang, searchBar.getText().toString()));
            } else {
                filterIt = false;
                if (searchBar.getText().toString().length() == 0)
                    adapter.addAllItems(loadMuseumRecords(0, FilterType.NO_FILTER, lang, ""));
                else
                    adapter.addAllItems(loadMuseumRecords(0, FilterType.TEXT_FILTER, lang, searchBar.getText().toString()));
            }
        } else {
            // Nothing changed: the groups applied before still filter the list.
            filterIt = !filterMuseums.isEmpty();
        }
    }

    public enum FilterType {
        NO_FILTER,
        FILTER,
        TEXT_FILTER
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal.
    private static String escapeSql(String value) {
        // Example: it's becomes it''s; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns one page of 70 museums in the given language, ranked nearest first, with each
     * distance filled in. FILTER matches any selected group, plus the search-bar text when there
     * is some; TEXT_FILTER matches constrainName in any of three name columns; NO_FILTER takes all
     * active, undeleted rows. Page p maps to LIMIT 70*p,70.
     */
    public List<Museum> loadMuseumRecords(final long page, FilterType filterType, final String lang, final String constrainName) {

        List<Museum> museumLine = new ArrayList<>();
        try {
            String query = "";
            Dao<Museum, Integer> museumDao = getHelper().getMuseumDAO();
            String safeName = escapeSql(constrainName);

            // FILTER reads filterMuseums.get(0), so callers must have at least one group selected.
            if (filterType.equals(FilterType.FILTER)) {
                String orQuery = "museum_group LIKE '" + escapeSql(filterMuseums.get(0)) + "'";
                for (int i = 1; i < filterMuseums.size(); i++) {
                    orQuery = orQuery + " OR museum_group LIKE '" + escapeSql(filterMuseums.get(i)) + "'";
                }
                // The ranking term has the form sinA·sinB + cosA·cosB·cos(Δλ), with cos(Δλ)
                // expanded through the angle-difference identity. If those columns hold the
                // matching sines and cosines, it is the cosine of the angle between the two
                // points, so DESC order puts the nearest museum first.
                query = "SELECT *, (" + currentSinLat + " * " + "sinMuseumX" + ") +(" + currentCosLat +
                        " * " + "cosMuseumX" + ") * (" + currentSinLng + " * " + "sinMuseumY" +
                        " + " + currentCosLng + " * " + "cosMuseumY" +
                        ") AS results  FROM " + "museum" + " WHERE " + "language" + " = '" + lang + "'" +
                        " AND " + "active" + " = '1' AND " + "deleted" + " = '0'" +
                        " AND ( " + orQuery +
                        " ) ORDER BY results DESC LIMIT " + AMOUNT_OF_LOADED_MUSEUMS * page + "," + AMOUNT_OF_LOADED_MUSEUMS;

                // The decision depends on the search bar's content, while the matched text is
                // constrainName.
                if (searchBar.length() != 0) {
                    query = "SELECT *, " + currentSinLat + " * " + "sinMuseumX" + " + " + currentCosLat + " * " + "cosMuseumX" + " * (" + "cosMuseumY" + " * " + currentCosLng + " + " + "sinMuseumY" +
                            " * " + currentSinLng + ") AS results  FROM " + "museum" + " WHERE " + "language" + " = '" + lang + "'" +
                            " AND " + "active" + " = '1' AND " + "deleted" + " = '0' AND (" +
                            "museum_name" + " LIKE '%" + safeName + "%' OR " +
                            "short_name" + " LIKE '%" + safeName + "%'  OR " +
                            "ascii_name" + " LIKE '%" + safeName + "%' " +
                            ") AND ( " + orQuery + " ) ORDER BY results DESC LIMIT " + AMOUNT_OF_LOADED_MUSEUMS * page + "," + AMOUNT_OF_LOADED_MUSEUMS;
                }
            }

            // With FILTER the query built above is kept, because neither this branch nor the next
            // matches it.
            if (filterType.equals(FilterType.TEXT_FILTER)) {
                query = "SELECT *, (" + currentSinLat + " * " + "sinMuseumX" + ") +(" + currentCosLat +
                        " * " + "cosMuseumX" + ") * (" + currentSinLng + " * " + "sinMuseumY" +
                        " + " + currentCosLng + " * " + "cosMuseumY" +
                        ") AS results  FROM " + "museum" + " WHERE " + "language" + " = '" + lang + "'" +
                        " AND " + "active" + " = '1' AND " + "deleted" + " = '0' AND (" +
                        "museum_name" + " LIKE '%" + safeName + "%' OR " +
                        "short_name" + " LIKE '%" + safeName + "%'  OR " +
                        "ascii_name" + " LIKE '%" + safeName + "%' " +
                        ") ORDER BY results DESC LIMIT " + AMOUNT_OF_LOADED_MUSEUMS * page + "," + AMOUNT_OF_LOADED_MUSEUMS;
            } else if (filterType.equals(FilterType.NO_FILTER)) {
                query = "SELECT *, (" + currentSinLat + " * " + "sinMuseumX" + ") +(" + currentCosLat +
                        " * " + "cosMuseumX" + ") * (" + currentSinLng + " * " + "sinMuseumY" +
                        " + " + currentCosLng + " * " + "cosMuseumY" +
                        ") AS results  FROM " + "museum" + " WHERE " + "language" + " = '" + lang + "'" +
                        " AND " + "active" + " = '1' AND " + "deleted" + " = '0' ORDER BY results DESC LIMIT " + AMOUNT_OF_LOADED_MUSEUMS * page + "," + AMOUNT_OF_LOADED_MUSEUMS;
            }

            // Guards the raw query and the distance pass on this activity's lock, since pages can
            // be requested from several callbacks.
            synchronized (this) {
                GenericRawResults<Museum> rawResults = museumDao.queryRaw(query,
                        new RawRowMapper<Museum>() {
                            public Museum mapRow(String[] columnNames, String[] resultColumns) {
                                // Maps columns by position from SELECT *, so the order of the
                                // museum table's columns must match these indexes. Column 0 is
                                // true only for "1".
                                return new Museum(("1".equals(resultColumns[0]) ? true : false), Integer.parseInt(resultColumns[1]), Integer.parseInt(resultColumns[2]), resultColumns[3], resultColumns[4], Double.valueOf(resultColumns[5]), Double.valueOf(resultColumns[6]), resultColumns[7],
                                        resultColumns[8], resultColumns[9], resultColumns[10], Integer.parseInt(resultColumns[11]), Integer.parseInt(resultColumns[12]), Integer.parseInt(resultColumns[13]), resultColumns[14], resultColumns[15],
                                        resultColumns[16], resultColumns[17], Integer.parseInt(resultColumns[18]), resultColumns[19], resultColumns[20], resultColumns[21], resultColumns[22], resultColumns[23],
                                        resultColumns[24], resultColumns[25], resultColumns[26], resultColumns[27], resultColumns[28], Integer.parseInt(resultColumns[29]), resultColumns[30], resultColumns[35], resultColumns[36], resultColumns[37], resultColumns[37]);
                            }
                        });
                museumLine = rawResults.getResults();
                rawResults.close();
            }

        } catch (SQLException | IOException ex) {
            Log.i(TAG, "ERROR ::" + ex.getMessage());
            ex.printStackTrace();
        }
        synchronized (this) {
            // great-circle distance in kilometres from the current position
            for (Museum museum : museumLine) {
                double L1 = Math.toRadians(currentPosition.latitude);
                double L2 = Math.toRadians(museum.getLat());
                double R = 6370.1;
                double delta = Math.toRadians(Math.abs(museum.getLng() - currentPosition.longitude));
                // The cosine is capped at 1 so rounding error cannot push acos out of range; the
                // same point gives acos(1) = 0 and "0.0". An angle of 0.01 rad gives 63.701 km,
                // rounded half-up to "63.7".
                museum.setDistance(String.valueOf(new BigDecimal(Math.acos(Math.min(1, Math.sin(L1) * Math.sin(L2) + Math.cos(L1) * Math.cos(L2) * Math.cos(delta))) * R).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()));
            }
            return museumLine;
        }
    }

    /**
     * Creates the list adapter over museumList and releases the previous adapter's database helper
     * first, because loadContent runs this more than once.
     */
    private void initMuseumList() {
        progressBar = findViewById(R.id.progressSearchBar);
        lvMuseumListView = findViewById(R.id.museumList);
        if (adapter != null) {
            adapter.releaseHelper();
        }
        lvMuseumListView.setAdapter(new MuseumListAdapter(this, R.layout.museum_list_item_layout, museumList));
        lvMuseumListView.setEmptyView(findViewById(R.id.noItemInListView));
        // Taken back from the ListView so the adapter field and the shown adapter are the same
        // object.
        adapter = (MuseumListAdapter) lvMuseumListView.getAdapter();
        initEndlessScroll();
    }

    /**
     * Sets up the search bar, its clear button and the keyboard handling.
     */
    private void topToolbarInit() {
        typeface = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        searchBar = findViewById(R.id.search_bar);
        eraseSearchBarButton = findViewById(R.id.clearSearchBar);
        eraseSearchBarButton.setTypeface(typeface);
        eraseSearchBarButton.setText(R.string.eraseSearchTextIcon);
        eraseSearchBarButton.setTextColor(ContextCompat.getColor(this, R.color.searchHint));
        eraseSearchBarButton.setVisibility(View.GONE);

        eraseSearchBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.setText("");

            }
        });
        // The map is hidden while the keyboard is open, leaving the space to the list.
        KeyboardVisibilityEvent.setEventListener(MainActivity.this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    findViewById(R.id.mapLayout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.mapLayout).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.mapLayout).invalidate();
            }

        });
        searchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // A touch on an empty bar logs a search request; on a filled bar it shows the
                    // clear button if hidden.
                    if (searchBar.getText().toString().length() == 0) {
                        logList.addToData(LogHelper.createUserTypeInteraction(MainActivity.this, "searchMuseumViaSearchBoxRequest"));
                    } else if (searchBar.getText().toString().length() != 0 && !eraseSearchBarButton.isShown()) {
                        eraseSearchBarButton.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The progress bar replaces the list while the adapter's Filter works on the new
                // text.
                showHideProgress(true);
                if (s.length() != 0) {
                    eraseSearchBarButton.setVisibility(View.VISIBLE);
                } else {
                    eraseSearchBarButton.setVisibility(View.GONE);
                }
                ((Filterable) lvMuseumListView.getAdapter()).getFilter().filter(s);

            }
        });
    }

    /**
     * Opens the ORMLite helper on first use; onDestroy releases it and sets it back to null.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper =
                    OpenHelperManager.getHelper(this, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * Clearing isLoading makes a running loadData stop at its next museum, and its onPostExecute
     * will not start another stage.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(langTAG, "on Destory !");
        isLoading = false;
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        if (adapter != null) {
            adapter.releaseHelper();
        }
    }

    /**
     * For each exhibition marked inactive, deletes its History rows when any exist and goes
     * through its artworks with an update builder on is_favourite.
     */
    private void checkHidden() {
        try {
            Dao<Exhibition, Integer> exhibitionDAO = getHelper().getExhibitionDAO();
            List<Exhibition> hiddenExhibition = exhibitionDAO.queryBuilder().where().eq("active", 0).query();
            if (hiddenExhibition.size() != 0) {
                Dao<History, Integer> historyDAO = getHelper().getHistoryDAO();
                Dao<ArtWork, Integer> artWorkDAO = getHelper().getArtWorkDAO();
                DeleteBuilder<History, Integer> historyDeleteBuilder = historyDAO.deleteBuilder();
                UpdateBuilder<ArtWork, Integer> artWorkUpdateBuilder = artWorkDAO.updateBuilder();
                for (Exhibition e : hiddenExhibition) {
                    History history = historyDAO.queryBuilder().where().eq("exhibition_id", e.getId()).queryForFirst();
                    if (history != null) {
                        historyDeleteBuilder.where().eq("exhibition_id", e.getId());
                        historyDeleteBuilder.delete();
                    }
                    List<ArtWork> artWork = artWorkDAO.queryBuilder().where().eq("exhibition_id", e.getId()).query();
                    if (artWork.size() != 0) {
                        for (ArtWork a : artWork) {
                            artWorkUpdateBuilder.where().eq("id", a.getId());
                            artWorkUpdateBuilder.updateColumnValue("is_favourite", "0");
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the seconds since onResume on the matching log entry, sends the collected logs and
     * starts NotificationService with the id of the loading notification.
     */
    @Override
    protected void onPause() {
        super.onPause();
        for (AppLog l : logList.getData())
            if (objectTimestamp.longValue() == l.getTimestamp()) {
                // The subtraction treats the timestamp as whole seconds, e.g. 1,000,120 -
                // 1,000,000 = 120.
                l.setTimeSinceLastAction(System.currentTimeMillis() / 1000L - objectTimestamp);
            }
        LogHelper.sendLog(this, logList);
        Intent i = new Intent(this, NotificationService.class);
        i.putExtra("notification_id", notificationId);
        startService(i);
    }
}
