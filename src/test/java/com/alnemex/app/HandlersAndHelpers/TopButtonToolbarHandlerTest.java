/*
 * Drives the shared top toolbar from a History screen under Robolectric, tapping each button with
 * MainScreenFixture.touch and reading the activity each tap starts from the application's shadow.
 * getNextStartedActivity takes one intent off Robolectric's list per call, so each check reads the
 * intent of the tap just before it. The location button must both start LocationFinder and finish
 * History, while the back button only finishes it.
 */
package com.alnemex.app.HandlersAndHelpers;

import static com.alnemex.app.MainScreen.MainScreenFixture.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alnemex.app.GPS.LocationFinder;
import com.alnemex.app.QrScanner.QrScanner;
import com.alnemex.app.R;
import com.alnemex.app.SettingsDrawer.History.HistoryActivity;
import com.alnemex.app.SettingsDrawer.UpcomingEvents.UpcomingEventsActivity;
import com.alnemex.app.TestApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The top toolbar of the other screens (here History), button by button. */
@RunWith(RobolectricTestRunner.class)
public class TopButtonToolbarHandlerTest {
    /**
     * Registers an empty data list as the answer for /api/, so History's loading gets a reply with
     * no entries.
     */
    @Rule
    public TestApi api = new TestApi().answer("/api/", "{\"data\":[]}");
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void toolbarButtonsOpenTheirScreensAndGoBack() {
        // setup() runs History through create, start and resume, so its views exist and can be
        // touched.
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        Activity a = history.get();
        // Gives the screen's loading half a second before the first tap.
        TestApi.settle(500);

        touch(a.findViewById(R.id.upcomingEventButton));
        Intent events = shadowOf(app).getNextStartedActivity();
        assertEquals(UpcomingEventsActivity.class.getName(), events.getComponent().getClassName());
        // Opened from History, the events screen is not tied to one museum, so no museumID extra
        // may be passed.
        assertFalse(events.hasExtra("museumID"));

        touch(a.findViewById(R.id.qrScannerButton));
        assertEquals(QrScanner.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        touch(a.findViewById(R.id.backToLocationButton));
        assertEquals(LocationFinder.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Going back to the location screen also finishes History.
        assertTrue(a.isFinishing());
        // Takes the activity through the rest of its lifecycle so it is torn down before the next
        // test.
        history.pause().stop().destroy();
    }

    @Test
    public void backButtonLeaves() {
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        Activity a = history.get();
        TestApi.settle(500);

        // The back button starts nothing and only finishes the screen.
        touch(a.findViewById(R.id.backButton));
        assertTrue(a.isFinishing());
        history.pause().stop().destroy();
    }
}
