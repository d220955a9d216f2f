/*
 * Wires touch handling for a shared toolbar of five image buttons found inside the given view, on
 * behalf of the hosting Activity. Each listener tints its button on press and resets the color on
 * release. On release it builds a button-click log tagged with sourceId, hands it to the host when
 * the host is one of the known screen types, then navigates: to upcoming events, back, into the
 * settings drawer, to the location finder, or to the QR scanner. setUpcomingEventBadge may be
 * called after construction to show a count and store the museum id and count that the
 * upcoming-events listener reads when it is tapped.
 */
package com.alnemex.app.HandlersAndHelpers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnemex.app.GPS.LocationFinder;
import com.alnemex.app.Logs.AppLog;
import com.alnemex.app.Logs.LogHelper;
import com.alnemex.app.MainScreen.MainActivity;
import com.alnemex.app.MuseumWelcomeScreen.MuseumWelcomeScreen;
import com.alnemex.app.QrScanner.QrScanner;
import com.alnemex.app.R;
import com.alnemex.app.SettingsDrawer.Favorites.FavoritesActivity;
import com.alnemex.app.SettingsDrawer.History.HistoryActivity;
import com.alnemex.app.SettingsDrawer.Settings.Settings;
import com.alnemex.app.SettingsDrawer.SettingsDrawer;
import com.alnemex.app.SettingsDrawer.UpcomingEvents.UpcomingEventsActivity;
import com.alnemex.app.VisitMuseum.VisitMuseum;

/**
 * This class is responsible for the "Top Button Toolbar". A toolbar which exist in multiple screens and
 * in which the user can navigate between screen, open a setting drawer and more.
 */

public class TopButtonToolbarHandler
{
    /**
     * Sentinel meaning no museum has been set through setUpcomingEventBadge; it is also the
     * starting value of museumId.
     */
    private static final int NO_UPCOMING_EVENTS = -1;

    /**
     * Host screen, used for colors, starting and finishing activities, back navigation, and the
     * instanceof checks that decide which screen receives a log.
     */
    private Activity context;
    /**
     * Root view holding the buttons and the badge; kept so setUpcomingEventBadge can look up the
     * badge after construction.
     */
    private View view;

    private ImageButton upcomingEventsButton, backButton, settingsButton, qrScannerButton, backToLocationButton;
    private TextView upcomingEventsBadge;
    /**
     * Written only by setUpcomingEventBadge. Until it runs, museumId holds the sentinel and
     * eventSize is 0, so a tap opens upcoming events without a museum extra.
     */
    int eventSize = 0, museumId = NO_UPCOMING_EVENTS;

    /**
     * The view must contain all five button ids, because each findViewById result is used at once
     * to attach a listener. sourceId is captured by every listener and passed into each log it
     * creates.
     */
    public TopButtonToolbarHandler(final Activity context, final View view, final int sourceId)
    {
        this.context = context;
        this.view = view;

        upcomingEventsButton = view.findViewById(R.id.upcomingEventButton);
        upcomingEventsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN and ACTION_UP are handled; other actions such as ACTION_MOVE or
                // ACTION_CANCEL change nothing here.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    upcomingEventsButton.setBackgroundColor(ContextCompat.getColor(context, R.color.onButtonPress));
                else if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    upcomingEventsButton.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColor));
                    // On the upcoming events screen itself a release only resets the color: no log
                    // is made and no second copy of that screen is started.
                    if(!(context instanceof UpcomingEventsActivity))
                    {
                        Intent upcomingEventsIntent = new Intent(context, UpcomingEventsActivity.class);
                        // Only the five screen types below receive the log; in any other host,
                        // MainActivity included, the log is created and then not stored anywhere.
                        AppLog userInteractionLog = LogHelper.createButtonClickLog(context, "goToUpcomingEventsScreenRequest", sourceId, "upcomingEventsButtonClick");
                        if (context instanceof MuseumWelcomeScreen)
                            ((MuseumWelcomeScreen) context).addLog(userInteractionLog);
                        else if (context instanceof VisitMuseum)
                            ((VisitMuseum) context).addLog(userInteractionLog);
                        else if (context instanceof FavoritesActivity)
                            ((FavoritesActivity) context).addLog(userInteractionLog);
                        else if (context instanceof HistoryActivity)
                            ((HistoryActivity) context).addLog(userInteractionLog);
                        else if (context instanceof Settings)
                            ((Settings) context).addLog(userInteractionLog);
                        // The museum id is sent only when a museum was set and its count is
                        // nonzero. For example, setUpcomingEventBadge(7, 3) sends museumID 7,
                        // setUpcomingEventBadge(7, 0) sends nothing, and with no call museumId
                        // stays -1 and nothing is sent.
                        if(!(museumId == NO_UPCOMING_EVENTS || eventSize == 0))
                            upcomingEventsIntent.putExtra("museumID", museumId);
                        context.startActivity(upcomingEventsIntent);
                    }
                }
                // Returning true marks the event consumed, so the button's own onTouchEvent does
                // not run; the other four listeners return false and let it run.
                return true;
            }
        });

        // Back reuses the same log dispatch, with one extra case for MainActivity.
        backButton = view.findViewById(R.id.backButton);
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    backButton.setBackgroundColor(ContextCompat.getColor(context, R.color.onButtonPress));
                else if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    backButton.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColor));
                    // In MainActivity no log is stored; instead its isLoading flag is cleared
                    // before going back.
                    AppLog userInteractionLog = LogHelper.createButtonClickLog(context, "goToPreviousScreenRequest", sourceId, "backButtonClick");
                    if (context instanceof MuseumWelcomeScreen)
                        ((MuseumWelcomeScreen) context).addLog(userInteractionLog);
                    else if (context instanceof VisitMuseum)
                        ((VisitMuseum) context).addLog(userInteractionLog);
                    else if (context instanceof FavoritesActivity)
                        ((FavoritesActivity) context).addLog(userInteractionLog);
                    else if (context instanceof HistoryActivity)
                        ((HistoryActivity) context).addLog(userInteractionLog);
                    else if (context instanceof Settings)
                        ((Settings) context).addLog(userInteractionLog);
                    else if (context instanceof MainActivity)
                        ((MainActivity) context).isLoading = false;
                    // Runs after the log has been handed to the screen, so the log is stored
                    // before the screen may close.
                    context.onBackPressed();
                }
                return false;
            }
        });

        settingsButton = view.findViewById(R.id.settingsDrawer);
        // One drawer is built per toolbar, attached to the activity's content root rather than to
        // the toolbar view, and shared with the listener below.
        final SettingsDrawer settingsDrawer = new SettingsDrawer(context.getWindow().getDecorView().findViewById(android.R.id.content), context);

        settingsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    settingsButton.setBackgroundColor(ContextCompat.getColor(context, R.color.onButtonPress));
                else if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    settingsButton.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColor));
                    AppLog userInteractionLog = LogHelper.createButtonClickLog(context, "settingsDrawerRequestOpen", sourceId, "settingsDrawerButtonClick");
                    if (context instanceof MuseumWelcomeScreen)
                        ((MuseumWelcomeScreen) context).addLog(userInteractionLog);
                    else if (context instanceof VisitMuseum)
                        ((VisitMuseum) context).addLog(userInteractionLog);
                    else if (context instanceof FavoritesActivity)
                        ((FavoritesActivity) context).addLog(userInteractionLog);
                    else if (context instanceof HistoryActivity)
                        ((HistoryActivity) context).addLog(userInteractionLog);
                    else if (context instanceof Settings)
                        ((Settings) context).addLog(userInteractionLog);
                    // Opening the drawer happens after logging, in the same order as the other
                    // buttons.
                    settingsDrawer.openAndCollapseDrawerList();
                }
                return false;
            }
        });

        backToLocationButton = view.findViewById(R.id.backToLocationButton);
        backToLocationButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    backToLocationButton.setBackgroundColor(ContextCompat.getColor(context, R.color.onButtonPress));
                else if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // This button and the QR button go back to transparent on release, while the
                    // first three go back to backgroundColor.
                    backToLocationButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                    AppLog userInteractionLog = LogHelper.createButtonClickLog(context, "goToFindMyLocationScreenRequest", sourceId, "backToLocationButtonClick");
                    if (context instanceof MuseumWelcomeScreen)
                        ((MuseumWelcomeScreen) context).addLog(userInteractionLog);
                    else if (context instanceof VisitMuseum)
                        ((VisitMuseum) context).addLog(userInteractionLog);
                    else if (context instanceof FavoritesActivity)
                        ((FavoritesActivity) context).addLog(userInteractionLog);
                    else if (context instanceof HistoryActivity)
                        ((HistoryActivity) context).addLog(userInteractionLog);
                    else if (context instanceof Settings)
                        ((Settings) context).addLog(userInteractionLog);
                    // The location finder is started and then this screen is finished.
                    Intent i = new Intent(context, LocationFinder.class);
                    context.startActivity(i);
                    // Finishing removes the current screen, so going back from the location finder
                    // does not return here.
                    context.finish();
                }
                return false;
            }
        });

        qrScannerButton = view.findViewById(R.id.qrScannerButton);
        qrScannerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    qrScannerButton.setBackgroundColor(ContextCompat.getColor(context, R.color.onButtonPress));
                else if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    qrScannerButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                    AppLog userInteractionLog = LogHelper.createButtonClickLog(context, "qrScannerOpenRequest", sourceId, "qrButtonClick");
                    if (context instanceof MuseumWelcomeScreen)
                        ((MuseumWelcomeScreen) context).addLog(userInteractionLog);
                    else if (context instanceof VisitMuseum)
                        ((VisitMuseum) context).addLog(userInteractionLog);
                    else if (context instanceof FavoritesActivity)
                        ((FavoritesActivity) context).addLog(userInteractionLog);
                    else if (context instanceof HistoryActivity)
                        ((HistoryActivity) context).addLog(userInteractionLog);
                    else if (context instanceof Settings)
                        ((Settings) context).addLog(userInteractionLog);
                    // The scanner is started without finishing this screen, so going back from it
                    // returns here.
                    context.startActivity(new Intent(context, QrScanner.class));
                }
                return false;
            }
        });
    }

    /**
     * Uses the view stored by the constructor to find the badge. The stored id and count are read
     * at tap time, so a later call changes what the next tap on the upcoming-events button sends.
     * The badge is made visible even when counterSize is 0, showing "0".
     */
    public void setUpcomingEventBadge(int museumId, int counterSize)
    {
        this.eventSize = counterSize;//getting the event size
        this.museumId = museumId;
        upcomingEventsBadge = view.findViewById(R.id.upcoming_eventsBadge);//getting the toolbar counter label
        upcomingEventsBadge.setVisibility(View.VISIBLE);
        // Appending "" turns the int into text; for example a counterSize of 5 gives "5". Passing
        // the int straight to setText would be read as a string resource id.
        upcomingEventsBadge.setText(counterSize + "");//setting the label to the counter size
    }

}
