/*
 * Shows a list of upcoming museum events read from the local ORMLite events table, optionally
 * limited to one museum passed in the intent. onCreate first caches the saved position, its sines
 * and cosines, the language tag and the views. getData then queries the table, computes each
 * event's distance, drops ended events and fills or refreshes the list adapter. A swipe refresh
 * asks the API for events, stores them in the table and reruns getData, so the list is built from
 * the database rather than from the response. Tapping a row opens the detail screen with that
 * event's fields as extras.
 */
package com.alnemex.app.SettingsDrawer.UpcomingEvents;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.alnemex.app.ApiHandlers.ApiHelper;
import com.alnemex.app.Database.ApiEnvelopes.MuseumEventApiEnvelope;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.MuseumEvent;
import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.app.HandlersAndHelpers.TopButtonToolbarHandler;
import com.alnemex.app.MainScreen.MainActivity;
import com.alnemex.app.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpcomingEventsActivity extends AppCompatActivity implements OnMapReadyCallback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Default for a missing museumID extra; it selects the query without a museum condition.
     */
    private static final int NO_SOURCE_ID = -1;
    private final static String TAG = "kamil";
    RecyclerView recyclerView;
    CustomRecyclerAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    GoogleMap googleMap;
    PopupWindow mapWindow;
    private TextView header;
    Typeface typeface;
    Bitmap currentPositionMarker, museumMarker;
    String localLanguage;
    ORMDatabaseHelper databaseHelper;
    List<MuseumEvent> museumEventList;
    String query = "";
    LatLng currentPosition;
    boolean mapReady = false;
    /**
     * Trigonometric values of the saved position, which getData writes as literals into the SQL
     * query.
     */
    double currentCosLat, currentCosLng, currentSinLat, currentSinLng;
    /**
     * Museum id taken from the intent by getData and kept so that onRefresh fetches the same
     * selection.
     */
    private int museum_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);
        getSupportActionBar().hide();
        // Must run before getData, which reads the position values, localLanguage and
        // swipeRefreshLayout set here. runOnUiThread runs the block at once because onCreate is
        // already on the UI thread.
        loadContentView();
        getData();
        Collections.sort(museumEventList);

        Log.d("tomek","size: " + museumEventList.size());
    }


    private void loadContentView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentPosition = PreferenceHelper.getLocation(UpcomingEventsActivity.this);
                currentCosLat = MainActivity.getCos(currentPosition.latitude);
                currentCosLng = MainActivity.getCos(currentPosition.longitude);
                currentSinLat = MainActivity.getSin(currentPosition.latitude);
                currentSinLng = MainActivity.getSin(currentPosition.longitude);
                header = findViewById(R.id.headerText);
                header.setText(R.string.title_activity_museum_event);

                swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
                swipeRefreshLayout.setOnRefreshListener(UpcomingEventsActivity.this);

                // Language-country tag such as en-US. It is used as the query's language filter
                // and by onStart to detect a locale change.
                localLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();

                typeface = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

                BitmapDrawable bitmapDraw = (BitmapDrawable) ContextCompat.getDrawable(UpcomingEventsActivity.this, R.drawable.current_position_marker);
                currentPositionMarker = bitmapDraw.getBitmap();

                BitmapDrawable museumMarkerDrawable = (BitmapDrawable) ContextCompat.getDrawable(UpcomingEventsActivity.this, R.drawable.museum_marker);
                museumMarker = museumMarkerDrawable.getBitmap();

                new TopButtonToolbarHandler(UpcomingEventsActivity.this, getWindow().getDecorView().getRootView(), NO_SOURCE_ID);

            }
        });
    }

    /**
     * Builds the adapter and the RecyclerView wiring. getData calls this only for the first
     * non-empty load, and later loads reuse the same adapter.
     */
    private void initList() {

        recyclerView = findViewById(R.id.upcomingRecyclerView);
        if (museumEventList != null) {
            adapter = new CustomRecyclerAdapter(this, museumEventList);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            // The touch listener reports taps by adapter position, and the extras carry that
            // event's fields, including its museum id.
            recyclerView.addOnItemTouchListener(new RecyclerOnItemClickListener(getApplicationContext(), new RecyclerOnItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {

                    Intent i = new Intent(UpcomingEventsActivity.this, DetailUpcomingEventsActivity.class);
                    // position indexes museumEventList, the same list the adapter was
                    // given.
                    i.putExtra("TITLE", museumEventList.get(position).getTitle());
                    i.putExtra("DESCRIPTION", museumEventList.get(position).getContent());
                    i.putExtra("EVENT_START", museumEventList.get(position).getEvent_start_time());
                    i.putExtra("EVENT_END", museumEventList.get(position).getEvent_end_time());
                    i.putExtra("IMAGE", museumEventList.get(position).getImage());
                    i.putExtra("CONTACT", museumEventList.get(position).getUrl());
                    i.putExtra("DISTANCE", museumEventList.get(position).getDistance());
                    i.putExtra("LAT", museumEventList.get(position).getLat());
                    i.putExtra("LNG", museumEventList.get(position).getLng());
                    i.putExtra("ID", museumEventList.get(position).getMuseum_id());
                    startActivity(i);

                }
            }));
        }
    }

    @Override
    protected void onStart() {
        // If the default locale changed while the activity was stopped, recreate rebuilds it so
        // that onCreate reloads the events with the new language tag.
        if (!localLanguage.equals(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry())) {
            recreate();
        }
        super.onStart();
    }

    /**
     * Loads events from the database, sets their distances, removes ended ones and pushes the
     * result to the adapter. onCreate and both refresh callbacks call it; it also returns the
     * list.
     */
    private List<MuseumEvent> getData() {
        Intent i = getIntent();

        museum_id = i.getIntExtra("museumID", NO_SOURCE_ID);
        try {

            Dao<MuseumEvent, Integer> museumEventDAO = getHelper().getMuseumEventDAO();

            // The two queries differ only in the museum_id condition. results is sinLat·sinMuseumX
            // + cosLat·cosMuseumX·(sinLng·sinMuseumY + cosLng·cosMuseumY); rows are ordered by it
            // descending, and LIMIT 0,76 keeps at most 76 rows.
            if (museum_id != NO_SOURCE_ID) {
                query = "SELECT *, (" + currentSinLat + " * " + "sinMuseumX" + ") +(" + currentCosLat + " * " + "cosMuseumX" + ") * (" + currentSinLng + " * " + "sinMuseumY" + " + " + currentCosLng + " * " + "cosMuseumY" + ") AS results FROM " + "events" + " WHERE " + "language" + " = '" + localLanguage + "' AND " + "museum_id" + " ='" + museum_id + "' AND " + "active" + " = '" + 1 + "' AND " + "deleted" + " = '" + 0 + "' ORDER BY results DESC LIMIT " + 0 + "," + 76;
            } else {
                query = "SELECT *, (" + currentSinLat + " * " + "sinMuseumX" + ") +(" + currentCosLat + " * " + "cosMuseumX" + ") * (" + currentSinLng + " * " + "sinMuseumY" + " + " + currentCosLng + " * " + "cosMuseumY" + ") AS results FROM " + "events" + " WHERE " + "language" + " = '" + localLanguage + "' AND " + "active" + " = '" + 1 + "' AND " + "deleted" + " = '" + 0 + "' ORDER BY results DESC LIMIT " + 0 + "," + 76;
            }


            GenericRawResults<MuseumEvent> rawResults =
                    museumEventDAO.queryRaw(
                            query,
                            new RawRowMapper<MuseumEvent>() {
                                public MuseumEvent mapRow(String[] columnNames, String[] resultColumns) {
                                    // Columns are read by position, so they must follow the events
                                    // table order. Index 10 is not parsed; false is passed in its
                                    // place.
                                    return new MuseumEvent(Integer.parseInt(resultColumns[12]), Integer.parseInt(resultColumns[0]), Integer.parseInt(resultColumns[1]), Integer.parseInt(resultColumns[2]), resultColumns[3], resultColumns[4], Integer.parseInt(resultColumns[6]),
                                            Integer.parseInt(resultColumns[7]), resultColumns[5], resultColumns[8], resultColumns[9], false, Integer.parseInt(resultColumns[11]),
                                            Double.parseDouble(resultColumns[14]), Double.parseDouble(resultColumns[15]), Double.parseDouble(resultColumns[13]), Integer.parseInt(resultColumns[16]), Integer.parseInt(resultColumns[17]), resultColumns[18], resultColumns[19], resultColumns[20], resultColumns[21], resultColumns[22], resultColumns[23], resultColumns[24]);
                                }
                            }
                    );
            museumEventList = rawResults.getResults();
            // Sorting by MuseumEvent's own ordering replaces the SQL order by results.
            Collections.sort(museumEventList);

            rawResults.close();
        } catch (SQLException | IOException e) {
            Log.i(TAG, e.getMessage());
        }
        synchronized (this) {
            for (MuseumEvent museumEvent : museumEventList) {
                // Uses the spherical law of cosines on a sphere of radius 6370.1 km. For example,
                // two points on the equator one degree apart give acos(cos 1°) = 0.017453 rad, and
                // 0.017453 × 6370.1 ≈ 111.18 km, stored with one decimal (HALF_UP) as 111.2.
                double L1 = Math.toRadians(currentPosition.latitude);
                double L2 = Math.toRadians(museumEvent.getLat());
                double R = 6370.1;
                // Taking the absolute longitude difference does not change the result, since
                // cosine is even.
                double delta = Math.toRadians(Math.abs(museumEvent.getLng() - currentPosition.longitude));

                // At the same point rounding can give a cosine just above 1, so it is capped at 1.
                double distance = Math.acos(Math.min(1, Math.sin(L1) * Math.sin(L2) + Math.cos(L1) * Math.cos(L2) * Math.cos(delta))) * R;
                museumEvent.setDistance(new BigDecimal(distance).setScale(1, RoundingMode.HALF_UP).doubleValue());
            }

        }

        for (Iterator<MuseumEvent> iterator = museumEventList.iterator(); iterator.hasNext(); ) {
            MuseumEvent e = iterator.next();
            // End times are in seconds, hence the division; an event that ends in the current
            // second is kept.
            if (e.getEvent_end_time() < System.currentTimeMillis() / 1000) {
                // Remove the current element from the iterator and the list.
                iterator.remove();
            }
        }

        // An empty result builds no adapter; an existing one is emptied, as its click handler
        // reads museumEventList.
        if (museumEventList.size() != 0) {
            // Later non-empty loads hand the new list to the existing adapter, while the first one
            // goes through initList.
            if (adapter != null) {
                adapter.addAll(museumEventList);
            } else {
                initList();
            }
        } else {
            recyclerView = findViewById(R.id.upcomingRecyclerView);
            if (adapter != null) {
                adapter.addAll(museumEventList);
            }
        }

        // Stops the refresh spinner once the list is updated, whether getData ran from onCreate or
        // from a refresh callback.
        swipeRefreshLayout.setRefreshing(false);


        Collections.sort(museumEventList);
        return museumEventList;
    }

    /**
     * Opens the ORMLite helper lazily and reuses it, so only one reference is taken; onDestroy
     * releases it only if it was opened.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, ORMDatabaseHelper.class);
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
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map and turns on compass and zoom controls; mapReady is set to true only
        // here.
        this.googleMap = googleMap;
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        mapReady = true;
    }


    @Override
    public void onBackPressed() {
        // Closes the map popup if it is open, then lets the default back handling finish the
        // activity.
        if (mapWindow != null) {
            if (mapWindow.isShowing()) {
                mapWindow.dismiss();
            }
        }
        super.onBackPressed();
    }

    /**
     * Requests events for museum_id (NO_SOURCE_ID for all) and the current language tag. A
     * successful response is written into the database and the list is rebuilt by getData.
     */
    public void getUpcomingEvents(int museum_id) {
        Callback<MuseumEventApiEnvelope> callback = new Callback<MuseumEventApiEnvelope>() {
            @Override
            public void onResponse(Call<MuseumEventApiEnvelope> call, Response<MuseumEventApiEnvelope> response) {

                final MuseumEventApiEnvelope museumEventApiEnvelope = response.body();

                // A null body or an empty data list leaves the database and the list untouched and
                // only stops the spinner.
                if (museumEventApiEnvelope != null) {


                    if (museumEventApiEnvelope.getData().size() != 0) {

                        try {
                            Dao<MuseumEvent, Integer> museumEventDao = getHelper().getMuseumEventDAO();
                            List<MuseumEvent> events = museumEventApiEnvelope.getData();

                            for (MuseumEvent e : events) {
                                // If PreferenceHelper reports a 1080×1920 screen, the URL gets
                                // width=216 and height=384, both by integer division.
                                if (e.getImage() != null) {
                                    // request a thumbnail sized to a fifth of the screen
                                    e.setImage(Uri.parse(e.getImage()).buildUpon()
                                            .appendQueryParameter("width", String.valueOf(PreferenceHelper.getScreenWidth(UpcomingEventsActivity.this) / 5))
                                            .appendQueryParameter("height", String.valueOf(PreferenceHelper.getScreenHeight(UpcomingEventsActivity.this) / 5)).toString());
                                }

                                // createOrUpdate inserts a new row or updates the one with the
                                // same id, so repeated refreshes do not duplicate events.
                                museumEventDao.createOrUpdate(e);
                            }
                        } catch (SQLException ex) {
                            // A database error ends the storing loop, but getData still reloads
                            // whatever rows were stored.
                            ex.printStackTrace();
                        }
                        getData();
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    Collections.sort(museumEventList);

                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
                Collections.sort(museumEventList);
            }

            @Override
            public void onFailure(Call<MuseumEventApiEnvelope> call, Throwable t) {
                // On a network failure the list is rebuilt from rows already in the database,
                // which also stops the spinner.
                getData();
            }
        };

        ApiHelper.getMuseumEvents(callback, this, museum_id, localLanguage, 30);
    }

    @Override
    public void onRefresh() {
        // Refreshes with the museum id read from the intent by getData.
        getUpcomingEvents(museum_id);
    }


}
