/*
 * Tests the upcoming-events list and detail screens under Robolectric on a 360x800 dp screen,
 * against the TestApi mock server, which answers every path under /images/ with the PNG bytes.
 * Before each test, storeEvents writes a user position, two museums and three events into a new
 * database. open builds an activity and lets the looper settle; openFirstEvent then touches the
 * first row and builds the detail activity from the intent it started; tap clicks a detail button
 * and returns whatever it started. pullDown stands in for a finger pull that refreshes. The tests
 * cover order and filtering, distance text, refresh, the calendar and museum buttons, and
 * parcelling.
 */
package com.alnemex.app.SettingsDrawer.UpcomingEvents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.design.R.id;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.Database.Model.MuseumEvent;
import com.alnemex.app.Database.Model.MuseumNotification;
import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.app.MuseumWelcomeScreen.MuseumWelcomeScreen;
import com.alnemex.app.R;
import com.alnemex.app.TestApi;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.j256.ormlite.stmt.DeleteBuilder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class UpcomingEventsTest {
    /**
     * Both are seconds, as the event JSON carries Unix seconds: NOW + 3 * DAY is three days ahead.
     * Calendar intents use milliseconds, hence the * 1000 in the calendar tests.
     */
    static final long NOW = System.currentTimeMillis() / 1000, DAY = 86400;
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    @Rule
    public TestApi api = new TestApi().answer("/images/", new MockResponse().setBody(new Buffer().write(PNG)));
    Application app = RuntimeEnvironment.getApplication();
    ORMDatabaseHelper db;

    /**
     * Builds one event in the API's JSON, with an HTML body, an HTML link as url, and a fixed
     * point at 50.071, 19.9372. A test that needs another point replaces those two strings in the
     * result.
     */
    static String event(int id, int museum, String title, long start, long end, String image) {
        return "{\"source_id\":" + id + ",\"museum_id\":" + museum + ",\"title\":\"" + title + "\",\"image\":\"" + image
                + "\",\"content\":\"<p>Meet at the <b>gate</b>.</p>\",\"url\":\"<a href='http://events.example/" + id
                + "'>events.example/" + id + "</a>\",\"event_start_time\":" + start + ",\"event_end_time\":" + end
                + ",\"lat\":50.071,\"lng\":19.9372,\"active\":\"1\",\"deleted\":\"0\",\"language\":\"en-US\"}";
    }

    /**
     * What the museum list leaves behind: the user's position in Kraków, museums 1 and 2, and their
     * events as the API sends them: two coming ones (the later one first) and one ended.
     */
    @Before
    public void storeEvents() throws Exception {
        // Distances are measured from this point. It lies on the events' longitude, 0.0096 degrees
        // of latitude south of them, about 1.07 km, which the screens show as 1.1 km.
        PreferenceHelper.saveLocation(app, new LatLng(50.0614, 19.9372));
        // TestApi.before cleared ORMLite's static helper, so this opens a database with no rows
        // from earlier tests.
        db = TestApi.db();
        String[] names = {"Old Town Museum", "Riverside Gallery"};
        for (int i = 1; i <= 2; i++) {
            // Museums come from JSON through Gson like API ones; their source_id values 1 and 2
            // are what the events' museum_id refers to.
            db.getMuseumDAO().create(new Gson().fromJson("{\"source_id\":" + i + ",\"museum_name\":\"" + names[i - 1]
                    + "\",\"short_name\":\"M\",\"active\":1,\"language\":\"en-US\",\"description\":\"\","
                    + "\"opening_hours\":\"\",\"address\":\"Rynek 1\",\"exhibitions\":[]}", Museum.class));
        }
        // Image addresses point at the mock server, so pictures load through the rule's /images/
        // answer.
        String images = api.server.url("/images/").toString();
        // Stored in the API's order: the later event first, then one that has already ended. The
        // list tests then show that the screen sorts by start time and drops ended events.
        for (String e : new String[]{event(301, 1, "Evening Walk", NOW + 3 * DAY, NOW + 3 * DAY + 7200, images + "301.png"),
                event(302, 2, "Glass Show", NOW + DAY, NOW + DAY + 3600, images + "302.png"),
                event(303, 1, "Past Fair", NOW - 3 * DAY, NOW - 2 * DAY, images + "303.png")}) {
            db.getMuseumEventDAO().createOrUpdate(new Gson().fromJson(e, MuseumEvent.class));
        }
    }

    UpcomingEventsActivity open(Intent intent) {
        // setup runs the activity through to resumed; settle then gives background loading 500 ms
        // of simulated time to fill the rows.
        UpcomingEventsActivity activity = Robolectric.buildActivity(UpcomingEventsActivity.class, intent).setup().get();
        TestApi.settle(500);
        return activity;
    }

    UpcomingEventsActivity openFromDrawer() {
        return open(new Intent(app, UpcomingEventsActivity.class));
    }

    static List<String> titles(UpcomingEventsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.upcomingRecyclerView);
        List<String> titles = new ArrayList<>();
        // Reads only the row views the RecyclerView has laid out, so rows below the 800 dp screen
        // would not be counted.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), R.id.eventTitle));
        return titles;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    /**
     * A down and an up 50 ms apart at one point, in the view's own coordinates, make a tap.
     */
    static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A finger pulling the list down by 600 px. On a phone the spinner's move ends in a drawn frame,
     * whose end-of-animation call starts the refresh; Robolectric draws no frames, so it is made here.
     */
    static SwipeRefreshLayout pullDown(UpcomingEventsActivity activity) throws Exception {
        SwipeRefreshLayout view = activity.findViewById(R.id.swipe_refresh_layout);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Twenty moves of 30 px take the finger from y 10 to 610, a 600 px pull over 200 ms,
        // before it lifts at 610.
        for (int k = 1; k <= 20; k++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, 100, 10 + 30 * k, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 610, 0));
        // Refreshing is already true when the finger lifts, before the refresh itself has run.
        assertTrue(view.isRefreshing());
        TestApi.settle(300);
        // onAnimationEnd is not public on View, so it is reached by reflection and called on every
        // child except the list, which reaches the spinner view.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (!(view.getChildAt(i) instanceof RecyclerView)) animationEnd.invoke(view.getChildAt(i));
        }
        // Waits up to 50 steps of 100 ms, 5 s of simulated time, for the refresh to finish. A
        // refresh that never ends leaves isRefreshing true for the caller to assert on.
        for (int wait = 0; wait < 50 && view.isRefreshing(); wait++) TestApi.settle(100);
        return view;
    }

    /** Opens the list from the drawer and taps its first row (Glass Show, museum 2). */
    DetailUpcomingEventsActivity openFirstEvent() {
        RecyclerView rows = openFromDrawer().findViewById(R.id.upcomingRecyclerView);
        // Touches half-way down the first row at x 100; with the list sorted, that row is Glass
        // Show.
        touch(rows, 100, rows.getChildAt(0).getHeight() / 2f);
        // Robolectric only records the intent the row started, so the detail screen is built from
        // that intent here.
        DetailUpcomingEventsActivity detail = Robolectric.buildActivity(DetailUpcomingEventsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestApi.settle(500);
        return detail;
    }

    /** Taps a button as a user does: ButterKnife drops a second tap until the looper has run. */
    Intent tap(DetailUpcomingEventsActivity activity, int id) {
        activity.findViewById(id).performClick();
        TestApi.settle(300);
        // Null when the click started nothing, which some tests use to show that a button did
        // nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    static void awaitPicture(ImageView view) {
        // Polls up to 5 s of simulated time for the picture to arrive from the mock server.
        for (int wait = 0; wait < 50 && view.getDrawable() == null; wait++) TestApi.settle(100);
        assertNotNull(view.getDrawable());
    }

    @Test
    public void listShowsComingEventsSoonestFirstWithoutEndedOnes() {
        UpcomingEventsActivity activity = openFromDrawer();

        // Glass Show starts in one day and Evening Walk in three, so Glass Show comes first
        // although it was stored second. Past Fair ended two days ago and is left out.
        assertEquals(Arrays.asList("Glass Show", "Evening Walk"), titles(activity));
        View row = ((RecyclerView) activity.findViewById(R.id.upcomingRecyclerView)).getChildAt(0);
        // Expected text is built with the adapter's own getDate, so the check does not depend on
        // date format or time zone.
        assertEquals(CustomRecyclerAdapter.getDate(NOW + DAY) + " - " + CustomRecyclerAdapter.getDate(NOW + DAY + 3600),
                text(row, R.id.eventDate));
        assertEquals("1.1 km", text(row, R.id.eventDistance));
        awaitPicture((ImageView) row.findViewById(R.id.eventImage));
    }

    @Test
    public void eventAtTheUsersPositionIsListedAt0Km() throws Exception {
        // The user's position and the new event's point are made equal, so the distance is 0,
        // shown to one decimal as 0.0 km. Starting in an hour, the event sorts first.
        PreferenceHelper.saveLocation(app, new LatLng(54.125, 18.625));
        db.getMuseumEventDAO().createOrUpdate(new Gson().fromJson(event(305, 1, "Harbour Day", NOW + 3600, NOW + DAY, "")
                .replace("50.071", "54.125").replace("19.9372", "18.625"), MuseumEvent.class));
        View row = ((RecyclerView) openFromDrawer().findViewById(R.id.upcomingRecyclerView)).getChildAt(0);

        assertEquals("Harbour Day", text(row, R.id.eventTitle));
        assertEquals("0.0 km", text(row, R.id.eventDistance));
    }

    @Test
    public void refreshAfterEveryEventEndedEmptiesTheList() throws Exception {
        // The API is made unreachable, so the refresh brings nothing and only the stored rows
        // count.
        api.answer("/api/museum-event/", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        UpcomingEventsActivity activity = openFromDrawer();
        // Ends every stored event a minute ago, written straight into the events table after the
        // list has shown its two rows.
        db.getMuseumEventDAO().updateRaw("UPDATE events SET event_end_time = ?", String.valueOf(NOW - 60));

        pullDown(activity);
        RecyclerView rows = activity.findViewById(R.id.upcomingRecyclerView);
        // A tap where the first row was must start nothing, since the list is now empty.
        touch(rows, 100, 10);

        assertEquals(0, rows.getAdapter().getItemCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void museumScreenEventsButtonCountsAndListsThatMuseumsComingEvents() throws Exception {
        api.answer("/api/available-languages", "{\"data\":[\"en-US\"]}");
        // Museum 1 has one coming event, Evening Walk; its Past Fair has ended, so the badge reads
        // 1.
        Museum museum = db.getMuseumDAO().queryForEq("source_id", 1).get(0);
        MuseumWelcomeScreen screen = Robolectric.buildActivity(MuseumWelcomeScreen.class,
                new Intent(app, MuseumWelcomeScreen.class).putExtra("m", museum)).setup().get();
        TestApi.settle(300);
        assertEquals("1", text(screen.getWindow().getDecorView(), R.id.upcoming_eventsBadge));

        // The intent this button starts is opened as the list screen, which must then show only
        // museum 1's coming events.
        touch(screen.findViewById(R.id.upcomingEventButton), 5, 5);

        assertEquals(Arrays.asList("Evening Walk"), titles(open(shadowOf(app).getNextStartedActivity())));
    }

    @Test
    public void pullingDownRefreshesEventsFromApi() throws Exception {
        // The API adds Night Tour two days ahead, which falls between Glass Show (one day) and
        // Evening Walk (three) in the refreshed list.
        api.answer("/api/museum-event/", "{\"data\":[" + event(304, 2, "Night Tour", NOW + 2 * DAY, NOW + 2 * DAY + 60,
                "http://events.example/304.png") + "]}");
        UpcomingEventsActivity activity = openFromDrawer();

        SwipeRefreshLayout swipe = pullDown(activity);

        assertEquals(Arrays.asList("Glass Show", "Night Tour", "Evening Walk"), titles(activity));
        assertFalse(swipe.isRefreshing());
        String path = api.requests("/api/museum-event/").get(0).getPath();
        assertTrue(path, path.contains("lang=en-US") && path.contains("limit=30"));
        String image = db.getMuseumEventDAO().queryForEq("source_id", 304).get(0).getImage();
        // The stored address is the API's image URL with a width query appended; the width itself
        // is not checked.
        assertTrue(image, image.startsWith("http://events.example/304.png?width="));
    }

    @Test
    public void refreshWithServerDownOrNoEventsKeepsStoredOnesAndStopsSpinner() throws Exception {
        // Both answers, an empty data list and a dropped connection, are tried each on a new
        // activity. In both cases the spinner must stop and the two stored events must stay.
        for (MockResponse answer : new MockResponse[]{new MockResponse().setBody("{\"data\":[]}"),
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)}) {
            api.answer("/api/museum-event/", answer);
            UpcomingEventsActivity activity = openFromDrawer();

            assertFalse(pullDown(activity).isRefreshing());
            assertEquals(Arrays.asList("Glass Show", "Evening Walk"), titles(activity));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rowOpensDetailWithTextDateDistancePictureAndMapPin() throws Exception {
        DetailUpcomingEventsActivity detail = openFirstEvent();

        View screen = detail.getWindow().getDecorView();
        assertEquals("Glass Show", text(screen, R.id.detailTitle));
        // The HTML body and link are shown as plain text: the tags are dropped and the link text
        // is kept.
        assertEquals("Meet at the gate.", text(screen, R.id.detailDescription));
        assertEquals("events.example/302", text(screen, R.id.detailContact));
        assertEquals(CustomRecyclerAdapter.getDate(NOW + DAY) + " - " + CustomRecyclerAdapter.getDate(NOW + DAY + 3600),
                text(screen, R.id.detailDate));
        assertEquals("1.1 km", text(screen, R.id.detailDistance));
        awaitPicture((ImageView) detail.findViewById(R.id.detailImage));
        // The map's added markers are kept in a field with no public getter, so they are read by
        // reflection, and the cast is unchecked.
        Field shown = GoogleMap.class.getDeclaredField("markers");
        shown.setAccessible(true);
        List<Marker> pins = (List<Marker>) shown.get(detail.mGoogleMap);
        assertEquals(1, pins.size());
        assertEquals("Glass Show", pins.get(0).getTitle());
        assertEquals(new LatLng(50.071, 19.9372), pins.get(0).getPosition());
        // Besides the single pin, the camera must be centred on the event's point.
        assertEquals(new LatLng(50.071, 19.9372), detail.mGoogleMap.getCameraPosition().target);
    }

    @Test
    public void calendarButtonAsksForPermissionThenOpensCalendarToAddEvent() {
        DetailUpcomingEventsActivity detail = openFirstEvent();

        // The first tap, made without calendar permissions, must only ask for write and read
        // access, in that order.
        tap(detail, R.id.calendarBtnn);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR),
                Arrays.asList(shadowOf(detail).getLastRequestedPermission().requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        // The second tap, with both permissions granted, returns the intent that inserts the
        // event.
        Intent insert = tap(detail, R.id.calendarBtnn);

        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Glass Show", insert.getStringExtra(CalendarContract.Events.TITLE));
        // The calendar gets the raw HTML, not the stripped text the screen shows.
        assertEquals("<p>Meet at the <b>gate</b>.</p>", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
        long begin = insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        // (NOW + DAY) * 1000 turns the start into milliseconds. Up to 60000 ms of difference is
        // allowed, so a begin time cut to the minute still passes.
        assertTrue(Math.abs(begin - (NOW + DAY) * 1000) < 60000);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void calendarButtonKeepsTheEventsTimeWhereAmPmIsNotTwoLetters() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        DetailUpcomingEventsActivity detail = openFirstEvent();
        Locale device = Locale.getDefault();
        // A Bulgarian default locale is set only around the tap, after the screen has opened, and
        // restored in finally so other tests keep the device locale.
        Locale.setDefault(new Locale("bg", "BG"));
        try {
            long begin = tap(detail, R.id.calendarBtnn).getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
            assertTrue(Math.abs(begin - (NOW + DAY) * 1000) < 60000);
        } finally {
            Locale.setDefault(device);
        }
    }

    /** The device's calendar, already holding an event titled "Glass Show". */
    public static class Calendar extends ContentProvider {
        /**
         * Answers queries on paths starting with /instances/when/ whose first selection argument
         * is "Glass Show" with one row holding those arguments. Any other query gets an empty
         * cursor with the asked-for columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/instances/when/") && "Glass Show".equals(args[0])) cursor.addRow(args);
            return cursor;
        }

        /**
         * Returning true marks the provider as started.
         */
        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void calendarButtonOnAnAddedEventSaysSoAndOffersToOpenIt() {
        // Registers the fake calendar under the calendar authority, so the screen's lookup finds
        // Glass Show already there.
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        DetailUpcomingEventsActivity detail = openFirstEvent();

        // No intent is started; the tap shows a snackbar instead, whose text and button are
        // checked next.
        assertNull(tap(detail, R.id.calendarBtnn));
        View screen = detail.getWindow().getDecorView();
        // Here id is the design library's R.id, which holds the ids of the snackbar's text and
        // action views.
        assertEquals(detail.getString(R.string.event_in_calendar), text(screen, id.snackbar_text));
        assertEquals(detail.getString(R.string.open), text(screen, id.snackbar_action));

        Intent open = tap(detail, id.snackbar_action);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString(), open.getDataString().startsWith("content://com.android.calendar/time/"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void eventWhoseMuseumIsNotStoredOpensAndItsMuseumButtonDoesNothing() throws Exception {
        // Removes museum 2, Glass Show's museum, before the list is opened.
        DeleteBuilder<Museum, Integer> museum = db.getMuseumDAO().deleteBuilder();
        museum.where().eq("source_id", 2);
        museum.delete();
        DetailUpcomingEventsActivity detail = openFirstEvent();

        assertEquals("Glass Show", text(detail.getWindow().getDecorView(), R.id.detailTitle));
        assertNull(tap(detail, R.id.museumBtn));
    }

    @Test
    public void museumButtonOpensTheEventsMuseumAndBackCloses() {
        DetailUpcomingEventsActivity detail = openFirstEvent();

        Intent museum = tap(detail, R.id.museumBtn);
        assertEquals(MuseumWelcomeScreen.class.getName(), museum.getComponent().getClassName());
        // The museum travels as a parcelable extra named "m", here museum 2.
        assertEquals("Riverside Gallery", ((Museum) museum.getParcelableExtra("m")).getMuseum_name());

        tap(detail, R.id.back);
        assertTrue(detail.isFinishing());
    }

    /** The column constants name real columns, and a parcelled event or notification keeps its row. */
    @Test
    public void eventConstantsQueryAndParcelKeepIdsOfEventAndNotification() throws Exception {
        // Orders and filters by the model's column constants, so a constant that names no real
        // column makes the query throw. The first row found is event 303.
        MuseumEvent stored = db.getMuseumEventDAO().queryBuilder().orderBy(MuseumEvent.MUSEUM_EVENT_EVENT_DATETIME, true)
                .where().eq(MuseumEvent.MUSEUM_EVENT_CREATION_DATE, 0).queryForFirst();
        assertEquals(303, stored.getSource_id());
        // Both objects are written into one parcel one after the other and read back in the same
        // order. A reader taking more or fewer values than its writer would shift the notification
        // and change its id.
        Parcel parcel = Parcel.obtain();
        stored.writeToParcel(parcel, 0);
        // The last argument, 7, must come back as the notification's id.
        new MuseumNotification(0, "Title", "Text", "50.0", "19.9", null, null, 1, 2, 7).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MuseumEvent event = MuseumEvent.CREATOR.createFromParcel(parcel);
        assertEquals(stored.getId(), event.getId());
        assertEquals(303, event.getSource_id());
        assertEquals("en-US", event.getLanguage());
        assertEquals(stored.getCosMuseumX(), event.getCosMuseumX());
        assertEquals(7, MuseumNotification.CREATOR.createFromParcel(parcel).getId());
        // The update must reach the same row through the id kept across the parcel, and that row's
        // title stays Past Fair.
        db.getMuseumEventDAO().update(event);
        assertEquals("Past Fair", db.getMuseumEventDAO().queryForId(stored.getId()).getTitle());
    }
}
