/*
 * Shows one museum, or a county object, as a tabbed pager: three tabs (info, exhibitions, contact)
 * for a museum and two (info, contact) for an object. On a fresh start the museum comes from the
 * launching intent, its exhibitions are read from the local ORMLite database, and the pager is
 * built straight away. After a state restore only the id and type survive, so the museum is
 * fetched from the API, written to the database, and then read back by getDataFromLocal, which
 * builds the pager or pushes the data into existing fragments. Tab buttons and page swipes keep
 * the button highlight in step with the visible page. Log entries gather in logList from clicks
 * and resumes, and are sent on every pause.
 */
package com.alnemex.app.MuseumWelcomeScreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alnemex.app.ApiHandlers.ApiHelper;
import com.alnemex.app.Database.ApiEnvelopes.MuseumApiEnvelope;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.Exhibition;
import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.Database.Model.MuseumEvent;
import com.alnemex.app.HandlersAndHelpers.InternetConnection;
import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.app.HandlersAndHelpers.TopButtonToolbarHandler;
import com.alnemex.app.Logs.ApiLogEnvelope;
import com.alnemex.app.Logs.AppLog;
import com.alnemex.app.Logs.LogHelper;
import com.alnemex.app.R;
import com.alnemex.app.TransformationAndAnimation.ZoomActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MuseumWelcomeScreen extends AppCompatActivity implements ViewPager.OnPageChangeListener,
        FragmentCommunication {
    /**
     * getData compares Museum.getType() against this value: a match gives OBJECT_TYPE with two
     * tabs, and any other value, or null, gives MUSEUM_TYPE.
     */
    public static final String COUNTY_OBJECT_TYPE = "county";
    public static final int EXHIBITION_ADD_TO_FAV_ID = -1;
    public Button infoButton;
    public Button contactButton;
    public Button exhibitionButton;
    /**
     * Assigned only in loadView or loadObjectView, so the tab click listeners and onPageSelected
     * depend on one of those having run.
     */
    CustomViewPager viewPager;
    Museum museum;
    MuseumWelcomeScreenViewPagerAdapter adapter;
    /**
     * Active, non-deleted events of this museum in its language, with already-ended events
     * removed; its size drives the upcoming-event badge.
     */
    List<MuseumEvent> museumEventList;
    /**
     * The GradientDrawable layer inside the info button's LayerDrawable background; recoloring
     * this layer changes the color without replacing the background itself.
     */
    GradientDrawable infoButtonColor;
    GradientDrawable contactButtonColor;
    /**
     * Starts as the device locale tag, e.g. "en-US", set in onCreate; getData replaces it with the
     * museum's language on a fresh start, while a restored screen keeps the locale tag.
     */
    String lang = "";
    String chooseLang = "";
    /**
     * When true, getDataFromLocal hands the museum to the existing fragments instead of building a
     * new adapter; passDataToFragment sets it back to false.
     */
    boolean allowCommunication;
    boolean userChangedLang;
    ZoomActivity zoom;
    /**
     * Picks the tab count and the page-index-to-fragment mapping used throughout; saved in
     * onSaveInstanceState so a restored screen rebuilds the same layout.
     */
    TYPE type;
    /**
     * Result of the latest getExhibitionList query; onActivityResult takes the museum id from its
     * first entry.
     */
    List<Exhibition> exhibitionList;
    /**
     * A field rather than a local so the anonymous Callable in getDataFromLocal can assign it;
     * queryForFirst leaves it null when no row matches.
     */
    Museum translatedMuseum;
    ApiLogEnvelope logList;
    /**
     * Timestamp of the latest resume log; onPause finds the log with this timestamp and records
     * how long the screen stayed open.
     */
    long objectTimestamp;
    /**
     * Key for both the API request and the local queries; saved under "mID" so it outlives a
     * restore.
     */
    int museumID;
    /**
     * Acquired lazily by getHelper and released in onDestroy.
     */
    private ORMDatabaseHelper databaseHelper;
    /**
     * Set true when onActivityResult finds changed ratings; cleared after each local reload.
     */
    boolean isRatedChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.museum_welcome_screen);
        // Computed before load because the restore path passes this tag straight to the API
        // request.
        lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        // Created before load and before any click or resume can reach addLog.
        logList = new ApiLogEnvelope();
        load(savedInstanceState);

        // Only a warning: loading still goes ahead, and a failed API call falls back to the local
        // database.
        if (!InternetConnection.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.no_connection_enable_wifi), Toast.LENGTH_SHORT)
                    .show();

        }

    }

    /**
     * Fragment indexes follow the adapter's page order: for a museum, 0 is info, 1 is exhibitions
     * and 2 is contact; for an object, 0 is info and 1 is contact. The casts rely on that order.
     */
    @Override
    public void passDataToFragment(Museum museum) {
        // Reset first, so the next getDataFromLocal rebuilds the views unless this flag is set
        // again.
        allowCommunication = false;
        if (type == TYPE.MUSEUM_TYPE) {
            MuseumInfoFragment infoFragment;
            MuseumExhibitionFragment exhibitionFragment;
            MuseumContactFragment contactFragment;
            infoFragment = (MuseumInfoFragment) adapter.getFragment(0);
            exhibitionFragment = (MuseumExhibitionFragment) adapter.getFragment(1);
            contactFragment = (MuseumContactFragment) adapter.getFragment(2);
            infoFragment.translate(museum);
            exhibitionFragment.load_Content(museum);
            contactFragment.translate(museum);
        } else if ( type == TYPE.OBJECT_TYPE) {
            MuseumInfoFragment infoFragment;
            MuseumContactFragment contactFragment;
            infoFragment = (MuseumInfoFragment) adapter.getFragment(0);
            contactFragment = (MuseumContactFragment) adapter.getFragment(1);
            infoFragment.translate(museum);
            contactFragment.translate(museum);
        }
    }

    /**
     * Wires the three museum tabs. Each click highlights its own button, dims the other two, logs
     * the click with the museum id and jumps to the matching page. The info and contact
     * backgrounds must be LayerDrawables whose named layers are GradientDrawables, or the casts
     * throw.
     */
    private void buttonInit() {

        infoButton = findViewById(R.id.infoButton);
        exhibitionButton = findViewById(R.id.exhibitionButton);
        contactButton = findViewById(R.id.contactButton);
        infoButtonColor = (GradientDrawable) ((LayerDrawable) infoButton.getBackground())
                .findDrawableByLayerId(R.id.left_rounded_headline_button_museum_welcome_screen);
        contactButtonColor = (GradientDrawable) ((LayerDrawable) contactButton.getBackground())
                .findDrawableByLayerId(R.id.right_rounded_headline_button_museum_welcome_screen);
        exhibitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The exhibition button has no layered background, so its whole background color
                // is set; the outer buttons recolor only their rounded layer.
                infoButtonColor.setColor(
                        ContextCompat.getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineButtonColor));
                exhibitionButton.setBackgroundColor(
                        ContextCompat.getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineSelectedButtonColor));
                contactButtonColor.setColor(
                        ContextCompat.getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineButtonColor));
                addLog(LogHelper
                        .createButtonClickLog(MuseumWelcomeScreen.this, "showMuseumExhibitionViewRequest",
                                museum.getSource_id(), "exhibitionTabButtonClick"));
                // Passing false jumps without scroll animation; onPageSelected still repaints the
                // same highlight for the new position.
                viewPager.setCurrentItem(1, false);
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                infoButtonColor.setColor(ContextCompat
                        .getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineSelectedButtonColor));
                exhibitionButton.setBackgroundColor(
                        ContextCompat.getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineButtonColor));
                contactButtonColor.setColor(ContextCompat
                        .getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineButtonColor));
                addLog(LogHelper
                        .createButtonClickLog(MuseumWelcomeScreen.this, "showMuseumInfoViewRequest",
                                museum.getSource_id(), "infoTabButtonClick"));
                viewPager.setCurrentItem(0, false);
            }
        });
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                infoButtonColor.setColor(
                        ContextCompat.getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineButtonColor));
                exhibitionButton.setBackgroundColor(
                        ContextCompat.getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineButtonColor));
                contactButtonColor.setColor(ContextCompat
                        .getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineSelectedButtonColor));
                addLog(LogHelper
                        .createButtonClickLog(MuseumWelcomeScreen.this, "showMuseumContactViewRequest",
                                museum.getSource_id(), "contactTabButtonClick"));
                viewPager.setCurrentItem(2, false);

            }
        });

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {



    }

    /**
     * Keeps the button highlight in step when the page changes by a swipe, using the same position
     * mapping as the click listeners. For example, swiping a museum to position 2 highlights
     * contact and dims info and exhibitions.
     */
    @Override
    public void onPageSelected(int position) {

        if (type == TYPE.MUSEUM_TYPE) {
            switch (position) {
                case 0:
                    infoButtonColor.setColor(ContextCompat
                            .getColor(this, R.color.museumWelcomeScreenHeadlineSelectedButtonColor));
                    exhibitionButton.setBackgroundColor(
                            ContextCompat.getColor(this, R.color.museumWelcomeScreenHeadlineButtonColor));
                    contactButtonColor.setColor(
                            ContextCompat.getColor(this, R.color.museumWelcomeScreenHeadlineButtonColor));
                    break;
                case 1:
                    infoButtonColor.setColor(
                            ContextCompat.getColor(this, R.color.museumWelcomeScreenHeadlineButtonColor));
                    exhibitionButton.setBackgroundColor(ContextCompat
                            .getColor(this, R.color.museumWelcomeScreenHeadlineSelectedButtonColor));
                    contactButtonColor.setColor(
                            ContextCompat.getColor(this, R.color.museumWelcomeScreenHeadlineButtonColor));
                    break;
                case 2:
                    infoButtonColor.setColor(
                            ContextCompat.getColor(this, R.color.museumWelcomeScreenHeadlineButtonColor));
                    exhibitionButton.setBackgroundColor(
                            ContextCompat.getColor(this, R.color.museumWelcomeScreenHeadlineButtonColor));
                    contactButtonColor.setColor(ContextCompat
                            .getColor(this, R.color.museumWelcomeScreenHeadlineSelectedButtonColor));
                    break;
            }
        } else if (type == TYPE.OBJECT_TYPE) {
            switch (position) {
                case 0:
                    infoButtonColor.setColor(ContextCompat
                            .getColor(this, R.color.museumWelcomeScreenHeadlineSelectedButtonColor));
                    contactButtonColor.setColor(
                            ContextCompat.getColor(this, R.color.museumWelcomeScreenHeadlineButtonColor));
                    break;
                case 1:
                    infoButtonColor.setColor(
                            ContextCompat.getColor(this, R.color.museumWelcomeScreenHeadlineButtonColor));
                    contactButtonColor.setColor(ContextCompat
                            .getColor(this, R.color.museumWelcomeScreenHeadlineSelectedButtonColor));
                    break;
            }
        }
        // Runs for every selected position in both modes, after the colors are set.
        viewPager.reMeasureCurrentPage(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {



    }


    /**
     * Builds the three-tab museum layout. buttonInit must run first, because load recolors the
     * buttons right after this returns. The pager is set up last, and then the loading view is
     * hidden.
     */
    public void loadView() {

        buttonInit();
        museumEventList = getMuseumEvents();
        Iterator<MuseumEvent> it = museumEventList.iterator();
        while (it.hasNext()) {
            MuseumEvent e = it.next();
            // End times are compared with the clock in seconds. With an end time of 1000 and a
            // current time of 1001 s the event is removed; an event ending exactly now stays
            // because the test is strict.
            if (e.getEvent_end_time() < System.currentTimeMillis() / 1000) {
                it.remove();
            }
        }
        findViewById(R.id.topToolbarContainer)
                .setVisibility(View.VISIBLE);
        TopButtonToolbarHandler toolbarHandler = new TopButtonToolbarHandler(this,
                getWindow().getDecorView().getRootView(), museum.getSource_id());
        toolbarHandler.setUpcomingEventBadge(museum.getSource_id(), museumEventList.size());
        viewPager = findViewById(R.id.museumWelcomeScreenViewPager);
        // A limit of 3 with only three pages keeps every fragment alive, so adapter.getFragment
        // can reach pages 0 to 2 from any tab.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);
        // MUSEUM_TYPE tells the adapter to create the three-page set.
        adapter = new MuseumWelcomeScreenViewPagerAdapter(getSupportFragmentManager(), museum,
                TYPE.MUSEUM_TYPE);
        viewPager.setAdapter(adapter);
        findViewById(R.id.loadMuseumWelcomeScreenContent)
                .setVisibility(View.GONE);

    }

    /**
     * Builds the two-tab object layout. It swaps the button row for the object toolbar before
     * objectButtonInit runs, so findViewById finds the inflated info and contact buttons.
     * exhibitionButton is left unset on this path.
     */
    private void loadObjectView() {
        LinearLayout viewPagerTopButtonContainer = findViewById(R.id.viewPagerButtonContainer);
        viewPagerTopButtonContainer.removeAllViews();
        viewPagerTopButtonContainer.addView(LayoutInflater.from(this)
                .inflate(R.layout.museum_welcome_screen_object_button_toolbar, null, false));
        objectButtonInit();
        findViewById(R.id.topToolbarContainer)
                .setVisibility(View.VISIBLE);
        TopButtonToolbarHandler toolbarHandler = new TopButtonToolbarHandler(this,
                getWindow().getDecorView().getRootView(), museum.getSource_id());
        museumEventList = getMuseumEvents();
        Iterator<MuseumEvent> it = museumEventList.iterator();
        while (it.hasNext()) {
            MuseumEvent e = it.next();
            if (e.getEvent_end_time() < System.currentTimeMillis() / 1000) {
                it.remove();
            }
        }
        toolbarHandler.setUpcomingEventBadge(museum.getSource_id(), museumEventList.size());

        viewPager = findViewById(R.id.museumWelcomeScreenViewPager);
        // Two pages, so a limit of 2 keeps both fragments alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        adapter = new MuseumWelcomeScreenViewPagerAdapter(getSupportFragmentManager(), museum,
                TYPE.OBJECT_TYPE);
        viewPager.setAdapter(adapter);
        findViewById(R.id.loadMuseumWelcomeScreenContent)
                .setVisibility(View.GONE);

    }

    /**
     * Same wiring as buttonInit, but for two tabs: info goes to page 0 and contact to page 1.
     */
    private void objectButtonInit() {
        infoButton = findViewById(R.id.infoButton);
        contactButton = findViewById(R.id.contactButton);
        infoButtonColor = (GradientDrawable) ((LayerDrawable) infoButton.getBackground())
                .findDrawableByLayerId(R.id.left_rounded_headline_button_museum_welcome_screen);
        contactButtonColor = (GradientDrawable) ((LayerDrawable) contactButton.getBackground())
                .findDrawableByLayerId(R.id.right_rounded_headline_button_museum_welcome_screen);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                infoButtonColor.setColor(ContextCompat
                        .getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineSelectedButtonColor));
                contactButtonColor.setColor(
                        ContextCompat.getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineButtonColor));
                addLog(LogHelper
                        .createButtonClickLog(MuseumWelcomeScreen.this, "showMuseumInfoViewRequest",
                                museum.getSource_id(), "infoTabButtonClick"));
                viewPager.setCurrentItem(0, false);

            }
        });
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                infoButtonColor.setColor(
                        ContextCompat.getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineButtonColor));
                contactButtonColor.setColor(ContextCompat
                        .getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineSelectedButtonColor));
                addLog(LogHelper
                        .createButtonClickLog(MuseumWelcomeScreen.this, "showMuseumContactViewRequest",
                                museum.getSource_id(), "contactTabButtonClick"));
                viewPager.setCurrentItem(1, false);

            }
        });
    }

    /**
     * Called from onCreate on the main thread, so runOnUiThread runs the body at once rather than
     * posting it. The loading view is shown first and stays until one of the build methods hides
     * it.
     */
    private void load(final Bundle savedInstanceState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadMuseumWelcomeScreenContent)
                        .setVisibility(View.VISIBLE);
                // On a restored screen only the id and type come back, so the museum is refetched.
                // The early return skips getData, which reads the intent extra that getData
                // removes after its first use.
                if (savedInstanceState != null) {
                    museumID = savedInstanceState.getInt("mID");
                    type = (TYPE) savedInstanceState.getSerializable("type");
                    getDataFromApi(lang);
                    return;
                }
                // getData sets museum, type and exhibitions. The build that follows then shows the
                // info tab as selected, matching the pager's initial page 0.
                getData();
                if (type == TYPE.MUSEUM_TYPE) {
                    loadView();
                    infoButtonColor.setColor(
                            ContextCompat.getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineSelectedButtonColor));
                    exhibitionButton.setBackgroundColor(
                            ContextCompat.getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineButtonColor));
                    contactButtonColor.setColor(ContextCompat
                            .getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineButtonColor));
                } else if (type == TYPE.OBJECT_TYPE) {
                    loadObjectView();
                        infoButtonColor.setColor(ContextCompat
                                .getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineSelectedButtonColor));
                        contactButtonColor.setColor(
                                ContextCompat.getColor(MuseumWelcomeScreen.this, R.color.museumWelcomeScreenHeadlineButtonColor));
                    }
                }
        });
    }

    /**
     * Puts the bitmap into the full-size image view and keeps the ZoomActivity, so onBackPressed
     * can close the enlarged view before leaving the screen.
     */
    public void enlargePhoto(View v, Bitmap bitmap) {
        ImageView largeImage = findViewById(R.id.expandView);
        largeImage.setImageBitmap(bitmap);
        zoom = new ZoomActivity(MuseumWelcomeScreen.this, v, largeImage,
                findViewById(R.id.globalView));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open zoom; only when nothing is zoomed does it finish the activity.
        if (zoom != null && zoom.isZoomed()) {
            zoom.enlargeExit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a toast only; the view argument is not read.
     */
    public void noTranslation(View view) {
        Toast.makeText(this, getString(R.string.noTranslationAlertTittle), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        // Rebuild the screen when the device locale no longer matches the loaded language
        if (museum != null && (!lang
                .equals(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry())
                || chooseLang.equals(
                Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()))) {
            // Runs before super.onStart. Example: a museum loaded as "en-US" on a device switched
            // to "fr-FR" is rebuilt, and on the restore path it is refetched in the new locale.
            // The museum null check skips this while a restored screen is still waiting for the
            // API. chooseLang stays empty in this class, and a locale tag always contains "-", so
            // only the first test can trigger.
            recreate();
        }
        super.onStart();


    }

    @Override
    protected void onResume() {
        AppLog log;
        // No resume log while museum is still null, such as during a restore before the API has
        // answered.
        if (museum != null) {
            log = LogHelper.createOnResumeLog(this, museum.getSource_id(), "museumDescriptionScreen");
            // Kept so onPause can pick this exact log out of logList.
            objectTimestamp = log.getTimestamp();
            addLog(log);
        }
        super.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the id and type are saved; the full museum is rebuilt from the API and the
        // database.
        outState.putInt("mID", museumID);
        outState.putSerializable("type", type);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns events for this museum's id and language that are active and not deleted. A query
     * failure yields an empty list, so the badge shows zero and callers can still iterate. The
     * museum must already be set.
     */
    private List<MuseumEvent> getMuseumEvents() {
        List<MuseumEvent> events = new ArrayList<>();
        try {
            events = getHelper().getMuseumEventDAO()
                    .queryBuilder()
                    .where()
                    .eq("museum_id", museum.getSource_id())
                    .and()
                    .eq("language", museum.getLanguage())
                    .and()
                    .eq("active", 1)
                    .and()
                    .eq("deleted", 0)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return events;
    }

    /**
     * Reads the parcelled museum passed as "m" and chooses the type. For example, type "county"
     * gives OBJECT_TYPE, while "museum" or null gives MUSEUM_TYPE. museumID is set before
     * getExhibitionList, whose query uses it.
     */
    private void getData() {
        Intent i = getIntent();
        museum = i.getParcelableExtra("m");
        museumID = museum.getSource_id();
        if(museum.getType() != null){
            if(museum.getType().equals(COUNTY_OBJECT_TYPE)){
                type = TYPE.OBJECT_TYPE;
            } else {
                type = TYPE.MUSEUM_TYPE;
            }
        } else {
            type = TYPE.MUSEUM_TYPE;
        }

        // This query runs while lang still holds the device locale tag from onCreate; lang takes
        // the museum's language only afterwards.
        museum.setExhibitions(getExhibitionList());
        // Removed after reading, so the restore path cannot pick up this stale museum again.
        i.removeExtra("m");
        lang = museum.getLanguage();

    }

    /**
     * Requests the museum by id and language, with "0" as the last-call marker. A response is
     * written into the database, and either way the screen is then built from the local rows. The
     * lang parameter hides the field of the same name.
     */
    public void getDataFromApi(final String lang) {
        String lastCall = "0";
        ApiHelper.getMuseumWithParamsByID(new Callback<MuseumApiEnvelope>() {
            @Override
            public void onResponse(final Call<MuseumApiEnvelope> call, final Response<MuseumApiEnvelope> response) {
                MuseumApiEnvelope museumApiEnvelope = response.body();
                if (museumApiEnvelope != null) {
                    // Only the first envelope entry is used.
                    museum = museumApiEnvelope.getData().get(0);
                    try {
                        Dao<Museum, Integer> museumDAO = getHelper().getMuseumDAO();
                        Dao<Exhibition, Integer> exhibitionDAO = getHelper().getExhibitionDAO();
                        if (museum.getLogo() != null) {
                            // Sizes the logo request to the screen by adding width and height
                            // query parameters. On a 1080x1920 screen this appends
                            // width=1080&height=1920.
                            museum.setLogo(Uri.parse(museum.getLogo())
                                    .buildUpon()
                                    .appendQueryParameter("width",
                                            String.valueOf(PreferenceHelper.getScreenWidth(MuseumWelcomeScreen.this)))
                                    .appendQueryParameter("height",
                                    String.valueOf(PreferenceHelper.getScreenHeight(MuseumWelcomeScreen.this))).build().toString());
                        }
                        // createOrUpdate inserts a new row or overwrites the existing one, so a
                        // refetch replaces cached data.
                        museumDAO.createOrUpdate(museum);
                        if (museum.getExhibitions().size() != 0) {
                            for (Exhibition e : museum.getExhibitions()) {
                                if (e.getImage() != null) {
                                    // Exhibition images ask for half the screen height: on a
                                    // 1080x1920 screen, width=1080&height=960.
                                    e.setImage(Uri.parse(e.getImage())
                                            .buildUpon()
                                            .appendQueryParameter("width", String
                                                    .valueOf(PreferenceHelper.getScreenWidth(MuseumWelcomeScreen.this)))
                                            .appendQueryParameter("height", String
                                                    .valueOf(PreferenceHelper.getScreenHeight(MuseumWelcomeScreen.this) / 2))
                                            .build().toString());
                                }
                                // Tags each exhibition with the museum's language so
                                // getExhibitionList's language filter finds it.
                                e.setLanguage(museum.getLanguage());
                                exhibitionDAO.createOrUpdate(e);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                // Runs even with an empty body or a failed database write; the local query then
                // decides what is shown.
                getDataFromLocal(lang);
            }

            @Override
            public void onFailure(final Call<MuseumApiEnvelope> call, Throwable t) {
                // On a network failure the screen falls back to whatever rows the database already
                // holds.
                getDataFromLocal(lang);
            }
        }, MuseumWelcomeScreen.this, lastCall, museumID, lang);
    }

    /**
     * Queries exhibitions by the museumID and lang fields for active, non-deleted rows, and caches
     * them in exhibitionList. If the query throws, the previous list is returned, which is null
     * before the first success.
     */
    private List<Exhibition> getExhibitionList() {
        try {
            exhibitionList = getHelper().getExhibitionDAO()
                    .queryBuilder()
                    .where()
                    .eq("museum_id", museumID)
                    .and()
                    .eq("active", 1)
                    .and()
                    .eq("language", lang)
                    .and()
                    .eq("deleted", 0)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return exhibitionList;

    }

    /**
     * Reads the first museum row matching museumID and the given language, then either pushes it
     * to existing fragments or builds the layout for the current type. The database is the only
     * source the screen reads from, on both the API success and failure paths.
     */
    public void getDataFromLocal(final String lang) {
        try {
            final Dao<Museum, Integer> museumDAO = getHelper().getMuseumDAO();
            TransactionManager.callInTransaction(getHelper().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            translatedMuseum = museumDAO.queryBuilder().where()
                                    .eq("source_id", museumID).
                                            and().eq("language", lang).queryForFirst();
                            return null;

                        }
                    });
            // When no row matches the id and language, museum keeps whatever it already held and
            // only a toast is shown; a restored screen that holds none closes.
            if (translatedMuseum != null) {
                museum = translatedMuseum;
            } else {
                Toast.makeText(this, getString(R.string.problems_connecting_try_again),
                        Toast.LENGTH_LONG).show();
                if (museum == null) {
                    finish();
                    return;
                }
            }
            // The exhibition query uses the lang field, not this method's parameter.
            museum.setExhibitions(getExhibitionList());

            // The type decides whether the three-tab or two-tab layout is built.
            if (allowCommunication) {
                passDataToFragment(museum);
            } else if (type == TYPE.MUSEUM_TYPE) {
                loadView();
            }else if (type == TYPE.OBJECT_TYPE) {
                loadObjectView();
            }
            // Cleared after every completed reload, whichever branch ran.
            isRatedChange = false;
        } catch (SQLException e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onDestroy() {
        // Releases only what getHelper acquired, so OpenHelperManager's reference count stays
        // balanced.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Acquires the helper at most once per activity; onDestroy releases it.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * For request code 1 with RESULT_OK, looks for exhibitions of this museum whose rateChanged
     * flag is set. It clears each flag by id and refreshes the affected tab. The museum id comes
     * from exhibitionList's first entry, so nothing happens when that list is null or empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Exhibition> changedRatingList;
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (exhibitionList != null && exhibitionList.size() > 0) {
                    try {
                        Dao<Exhibition, Integer> exhibitionDAO = getHelper().getExhibitionDAO();

                        changedRatingList = exhibitionDAO.queryBuilder().where().eq("rateChanged", true).
                                and().eq("museum_id", exhibitionList.get(0).getMuseum_id()).query();
                        if (changedRatingList.size() > 0) {
                            isRatedChange = true;
                            // Clearing the flags keeps a later result from refreshing again for
                            // the same changes.
                            for (Exhibition e : changedRatingList) {
                                UpdateBuilder<Exhibition, Integer> updateBuilder = exhibitionDAO
                                        .updateBuilder();
                                updateBuilder.where().eq("id", e.getId());
                                updateBuilder.updateColumnValue("rateChanged", false);
                                updateBuilder.update();
                            }
                            changeExhibitionRating();

                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Reloads exhibitions from the database and refreshes the tab that shows them: the exhibitions
     * page (1) for a museum, or the info page (0) for an object.
     */
    private void changeExhibitionRating() {
        museum.setExhibitions(getExhibitionList());
        if (type == TYPE.MUSEUM_TYPE) {
            MuseumExhibitionFragment museumExhibitionFragment = (MuseumExhibitionFragment) adapter
                    .getFragment(1);
            museumExhibitionFragment.load_Content(museum);
        }
        else if (type == TYPE.OBJECT_TYPE) {
                MuseumInfoFragment museumInfoFragment = (MuseumInfoFragment) adapter
                        .getFragment(0);
                museumInfoFragment.translate(museum);
            }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the resume log stamped objectTimestamp gets a duration, measured in seconds. For
        // example, resumed at 1000 and paused at 1045 gives 45.
        for (AppLog l : logList.getData()) {
            if (objectTimestamp == l.getTimestamp()) {
                l.setTimeSinceLastAction(System.currentTimeMillis() / 1000 - objectTimestamp);
            }
        }
        // Sends everything gathered since the screen opened, including click logs.
        LogHelper.sendLog(this, logList);
    }

    /**
     * Collects logs from tab clicks and resumes; onPause sends them.
     */
    public void addLog(AppLog log) {
        logList.addToData(log);

    }

    /**
     * OBJECT_TYPE uses the two-tab info and contact layout; MUSEUM_TYPE uses the three-tab layout
     * with exhibitions.
     */
    public enum TYPE {
        OBJECT_TYPE, MUSEUM_TYPE
    }

}
