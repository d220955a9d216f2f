package com.alnemex.app.HandlersAndHelpers;

import static com.alnemex.app.MainScreen.MainScreenFixture.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.alnemex.app.GPS.LocationFinder;
import com.alnemex.app.MainScreen.MainScreenFixture;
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
    @Rule
    public TestApi api = new TestApi().answer("/api/", "{\"data\":[]}");
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void toolbarButtonsOpenTheirScreensTheDrawerAndGoBack() {
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        Activity a = history.get();
        TestApi.settle(500);

        touch(a.findViewById(R.id.upcomingEventButton));
        Intent events = shadowOf(app).getNextStartedActivity();
        assertEquals(UpcomingEventsActivity.class.getName(), events.getComponent().getClassName());
        assertFalse(events.hasExtra("museumID"));

        touch(a.findViewById(R.id.qrScannerButton));
        assertEquals(QrScanner.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        touch(a.findViewById(R.id.settingsDrawer));
        MainScreenFixture.frame(a.getWindow().getDecorView());
        assertTrue(((DrawerLayout) a.findViewById(R.id.drawerLayout)).isDrawerOpen(Gravity.LEFT));
        assertNull(shadowOf(app).getNextStartedActivity());

        touch(a.findViewById(R.id.backToLocationButton));
        assertEquals(LocationFinder.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        history.pause().stop().destroy();
    }

    @Test
    public void backButtonLeavesAndBadgeSendsTheMuseumToEvents() {
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        Activity a = history.get();
        TestApi.settle(500);

        TopButtonToolbarHandler toolbar = new TopButtonToolbarHandler(a, a.getWindow().getDecorView(), -1);
        toolbar.setUpcomingEventBadge(12, 3);
        assertEquals("3", ((android.widget.TextView) a.findViewById(R.id.upcoming_eventsBadge)).getText().toString());
        touch(a.findViewById(R.id.upcomingEventButton));
        assertEquals(12, shadowOf(app).getNextStartedActivity().getIntExtra("museumID", -1));

        touch(a.findViewById(R.id.backButton));
        assertTrue(a.isFinishing());
        history.pause().stop().destroy();
    }
}
