/*
 * Exercises the visit-history screen under Robolectric: each test writes History rows straight
 * into the test database, opens HistoryActivity, lets it settle, then checks the list, the empty
 * view or the launched museum screen. The TestApi rule answers the app's log calls and, per test,
 * the museum API, whose requests the tests count to see which visits were refreshed. The default
 * time zone is pinned to UTC around every test, so the formatted visit times are the same on any
 * machine.
 */
package com.alnemex.app.SettingsDrawer.History;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnemex.app.Database.Model.History;
import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.MuseumWelcomeScreen.MuseumWelcomeScreen;
import com.alnemex.app.R;
import com.alnemex.app.SettingsDrawer.DrawerData;
import com.alnemex.app.TestApi;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    @Rule
    public TestApi api = new TestApi().answer("/api/log", "{}");
    /**
     * Captured when the test instance is built, before utc() runs, so restoreZone() can put back
     * the machine's own zone for the tests that follow.
     */
    final TimeZone zone = TimeZone.getDefault();

    @Before
    public void utc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** A visit (as VisitMuseum.addToHistory writes it) of the museum with this source id, at 2024-06-01 10:00 UTC plus hours. */
    static void visited(int museumId, int hours) throws Exception {
        Dao<History, Integer> dao = TestApi.db().getHistoryDAO();
        // The visit time is hours * 3600 seconds after the base time, so visited(11, 11) lands
        // 39600 s, eleven hours, later.
        dao.create(new History("museum " + museumId, museumId, 12, 1717236000L + hours * 3600L));
    }

    Activity open() {
        Activity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        TestApi.settle(1000);
        return activity;
    }

    static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTenNewestVisitedMuseumsWithDatesRefreshedFromApi() throws Exception {
        // Museums 1 to 11 are visited one hour apart, so museum 11 is newest and museum 1 is the
        // only one outside the ten newest. Museum 1 is therefore never requested, and the top row
        // shows the base 10:00 plus 11 hours as 21:00 UTC.
        for (int museum = 1; museum <= 11; museum++) visited(museum, museum);
        api.answer("/api/museum/", DrawerData.json("museum"));
        Activity activity = open();

        ListView list = activity.findViewById(R.id.list);
        assertEquals(10, list.getCount());
        // The row shows the name from the API answer, not the "museum 11" stored with the visit.
        assertEquals("Old Town History Museum", text(list, 0, R.id.museumNameRecord));
        assertEquals("21:00   01/06/2024", text(list, 0, R.id.date));
        assertEquals(1, api.requests("/api/museum/11?").size());
        assertEquals(0, api.requests("/api/museum/1?").size());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingBar).getVisibility());
    }

    @Test
    public void tapOpensTheMuseum() throws Exception {
        visited(1, 0);
        api.answer("/api/museum/", DrawerData.json("museum"));
        Activity activity = open();

        ((ListView) activity.findViewById(R.id.list)).getChildAt(0).performClick();
        Intent museum = shadowOf(activity).getNextStartedActivity();
        assertEquals(MuseumWelcomeScreen.class.getName(), museum.getComponent().getClassName());
        assertEquals(1, ((Museum) museum.getParcelableExtra("m")).getSource_id());
        assertEquals(1, museum.getParcelableArrayListExtra("exhibitionList").size());
    }

    @Test
    public void withoutVisitsShowsEmptyView() {
        Activity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.noHistoryContent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingBar).getVisibility());
    }

    @Test
    public void offlineOrOnServerErrorShowsHistoryFromDatabase() throws Exception {
        TestApi.db().getMuseumDAO().create(DrawerData.museum());
        visited(1, 0);
        // A 500 answer and then a stopped server both leave the museum stored above as the only
        // source of the row's name.
        api.answer("/api/museum/", new MockResponse().setResponseCode(500));
        assertEquals("Old Town History Museum", text(open().findViewById(R.id.list), 0, R.id.museumNameRecord));

        api.server.shutdown();
        assertEquals("Old Town History Museum", text(open().findViewById(R.id.list), 0, R.id.museumNameRecord));
    }
}
