/*
 * Tests the walking-route screens (the route list, the route detail with its map and stop cards,
 * and the stop dialog) against two routes that storeRoutes writes to the database. The
 * DirectionsAtMockServer shadow redirects the directions calls the app would send to Google's host
 * to the TestApi mock server. That server answers with DIRECTIONS and serves a small PNG for every
 * stop picture. The tests inspect the map through reflection on its marker and polyline lists, and
 * project points to screen pixels to check framing. They drive the stop cards with synthetic touch
 * sequences, settling the looper after each step.
 */
package com.alnemex.app.SettingsDrawer.Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnemex.app.MainScreen.MainActivity;
import com.alnemex.app.R;
import com.alnemex.app.TestApi;
import com.alnemex.app.ApiHandlers.ApiClient;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.Route;
import com.alnemex.app.Database.Model.RouteMarker;
import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.j256.ormlite.stmt.DeleteBuilder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * The fixed 360 x 640 dp screen keeps map projection and swipe distances the same on every run;
 * ApiClient is listed so Robolectric instruments it and the shadow below can intercept its static
 * changeBaseUrl.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = RoutesTest.DirectionsAtMockServer.class,
        instrumentedPackages = "com.alnemex.app.ApiHandlers.ApiClient")
public class RoutesTest {
    /**
     * Bytes served as every stop picture under /uploads/.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    /**
     * The user's saved position, which the detail screen frames together with the route.
     */
    static final LatLng POSITION = new LatLng(50.0614, 19.9372);
    static final LatLng[] ROYAL_ROAD = {new LatLng(50.066253, 19.94157), new LatLng(50.063936, 19.943128),
            new LatLng(50.061522, 19.947103)};
    static final String[] STOPS = {"Barbican", "Florian Gate", "Cloth Hall"};

    /** Google's walking directions through route 2's stops: their polyline, a leg per pair of points. */
    static final String DIRECTIONS = "{\"routes\":[{\"overview_polyline\":{\"points\":\"aqqpHyyuxBlMwHbNyW\"},\"legs\":["
            + leg(0) + "," + leg(0) + "," + leg(1) + "," + leg(2) + "]}]}";

    static String leg(int stop) {
        // Each leg carries only its start point; Java prints the doubles as written in ROYAL_ROAD,
        // e.g. 50.066253.
        return "{\"start_location\":{\"lat\":" + ROYAL_ROAD[stop].latitude + ",\"lng\":" + ROYAL_ROAD[stop].longitude + "}}";
    }

    /**
     * Sends the app's calls for the directions host to the test's MockWebServer (base), under the
     * same /maps/ path: this machine has no DNS or certificate for Google's host.
     */
    @Implements(ApiClient.class)
    public static class DirectionsAtMockServer {
        /**
         * Set in storeRoutes before any activity starts; it ends with a slash, so replacing the
         * maps host prefix with it keeps the maps/ path after the server root.
         */
        static String base;

        @Implementation
        public static void changeBaseUrl(String url) {
            // directlyOn runs the real changeBaseUrl with the rewritten URL; a URL without the
            // maps host passes through unchanged, because replace finds nothing.
            Shadow.directlyOn(ApiClient.class, "changeBaseUrl",
                    ClassParameter.from(String.class, url.replace("https://maps.googleapis.com/", base)));
        }
    }

    @Rule
    public TestApi api = new TestApi().answer("/maps/api/directions/json", DIRECTIONS)
            .answer("/uploads/", new MockResponse().setBody(new Buffer().write(PNG)));
    Application app = RuntimeEnvironment.getApplication();

    /** Two walking routes stored as MainActivity.addRoutes stores them (fewer stops), and the user's position. */
    @Before
    public void storeRoutes() throws Exception {
        // The stored picture URLs and the directions redirect both point at this run's server
        // port.
        String base = DirectionsAtMockServer.base = api.server.url("/").toString();
        PreferenceHelper.saveLocation(app, POSITION);
        ORMDatabaseHelper db = TestApi.db();
        db.getRouteDAO().create(new Route(1, "Old Town Churches"));
        db.getRouteDAO().create(new Route(2, "Royal Road"));
        // Route 1's stops store the bare server root as their picture URL; route 2's use
        // uploads/20.png to 22.png.
        db.getRouteMarkerDAO().create(new RouteMarker(11, 1, 1, "Holy Cross Church", "", 50.063041, 19.941173, base));
        db.getRouteMarkerDAO().create(new RouteMarker(12, 1, 2, "St. Mary's Basilica", "", 50.061725, 19.930015, base));
        for (int i = 0; i < 3; i++) {
            db.getRouteMarkerDAO().create(new RouteMarker(21 + i, 2, 1 + i, STOPS[i], "<p>The <b>" + STOPS[i]
                    + "</b> on the Royal Road.</p>", ROYAL_ROAD[i].latitude, ROYAL_ROAD[i].longitude, base + "uploads/2" + i + ".png"));
        }
        // Granted location permissions and an enabled gps provider let simulateLocation in
        // locationFix reach the detail screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled("gps", true);
    }

    /** What the stand-in map shows ("markers", "polylines"). */
    @SuppressWarnings("unchecked")
    static <T> List<T> shown(GoogleMap map, String what) throws Exception {
        Field field = GoogleMap.class.getDeclaredField(what);
        field.setAccessible(true);
        // Copied so later map changes cannot alter the list under an assertion; the name must
        // match the map class's private field.
        return new ArrayList<>((List<T>) field.get(map));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    RoutesActivity openList() {
        return Robolectric.buildActivity(RoutesActivity.class, new Intent(app, RoutesActivity.class)).setup().get();
    }

    /** Opens the route list from the drawer and taps the route in the given row. */
    DetailRouteActivity openRoute(int row) {
        ((RecyclerView) openList().findViewById(R.id.routesRecyclerView)).getChildAt(row).performClick();
        DetailRouteActivity detail = Robolectric.buildActivity(DetailRouteActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // until the route's directions have come (the spinner goes), or 3 s
        TestApi.settle(500);
        // Half a second, then up to 25 more 100 ms steps while the spinner shows: at most 500 +
        // 2500 = 3000 ms.
        for (int wait = 0; wait < 25 && detail.polyLoading.isShown(); wait++) TestApi.settle(100);
        return detail;
    }

    void locationFix() {
        Location fix = new Location("gps");
        fix.setLatitude(50.0615);
        fix.setLongitude(19.9375);
        // simulateLocation delivers the fix to registered listeners; the detail screen draws its
        // walking line only after a fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestApi.settle(300);
    }

    static boolean onScreen(DetailRouteActivity detail, LatLng point) {
        Point p = detail.googleMap.getProjection().toScreenLocation(point);
        View map = detail.findViewById(R.id.routeMap);
        // Edges count as on screen; points outside the camera's frame project to negative or
        // larger coordinates.
        return p.x >= 0 && p.y >= 0 && p.x <= map.getWidth() && p.y <= map.getHeight();
    }

    /** A finger moving from the middle of view by dx px (0: a tap at x, y). */
    static void touch(View view, float x, float y, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10 && dx != 0; k++) {
            // Ten moves, 10 ms apart, each adding a tenth of dx: dx = -300 gives x - 30, x - 60,
            // up to x - 300, and the UP lands at x + dx at 110 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x + dx * k / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        // A tap only needs the click delivered; a swipe needs time for the card scroll and the
        // camera animation to finish.
        TestApi.settle(dx == 0 ? 200 : 1500);
    }

    static void swipe(View cards, float dx) {
        touch(cards, cards.getWidth() / 2f, cards.getHeight() / 2f, dx);
    }

    /** A tap on a button; ButterKnife takes the next tap only once the looper has run. */
    static void click(View button) {
        button.performClick();
        TestApi.settle(300);
    }

    @Test
    public void listShowsEachRouteWithItsStopCountAndFirstStopAndOpensIt() {
        RecyclerView rows = openList().findViewById(R.id.routesRecyclerView);

        assertEquals(2, rows.getAdapter().getItemCount());
        // getChildAt counts laid-out rows, so both routes must fit on the 640 dp screen.
        View first = rows.getChildAt(0), second = rows.getChildAt(1);
        assertEquals("Old Town Churches", text(first, R.id.mockRouteName));
        assertEquals("2", text(first, R.id.mockNum));
        assertEquals("start - Holy Cross Church", text(first, R.id.mockStartLocation));
        assertEquals(app.getString(R.string.owner), text(first, R.id.ownerHtml));
        assertEquals("Royal Road", text(second, R.id.mockRouteName));
        assertEquals("3", text(second, R.id.mockNum));
        assertEquals("start - Barbican", text(second, R.id.mockStartLocation));

        second.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailRouteActivity.class.getName(), detail.getComponent().getClassName());
        // pos is the tapped row's index, 1 for the second route, not its database id 2.
        assertEquals(1, detail.getIntExtra("pos", -1));
    }

    @Test
    public void routeShowsNumberedStopsAndOnLocationUpdateItsWalkingLineFramedWithPosition() throws Exception {
        DetailRouteActivity detail = openRoute(1);

        List<Marker> markers = shown(detail.googleMap, "markers");
        assertEquals(3, markers.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(ROYAL_ROAD[i], markers.get(i).getPosition());
            // Each marker is tagged with its stop's index in the route.
            assertEquals(i, markers.get(i).getTag());
        }
        RecyclerView cards = detail.findViewById(R.id.detailReecycler);
        assertEquals("1", text(cards.getChildAt(0), R.id.markerNum));
        assertEquals("Barbican", text(cards.getChildAt(0), R.id.markerName));
        // Before any location fix, the camera already frames the saved position and the last stop.
        assertTrue(onScreen(detail, POSITION) && onScreen(detail, ROYAL_ROAD[2]));
        String asked = api.requests("/maps/api/directions/json").toString();
        // %2C and %7C are the URL-encoded comma and pipe; the trailing pipe after the last
        // waypoint is part of what the app sends.
        assertTrue(asked, asked.contains("origin=50.066253%2C19.94157&destination=50.061522%2C19.947103&waypoints="
                + "50.066253%2C19.94157%7C50.063936%2C19.943128%7C50.061522%2C19.947103%7C&mode=walking"));
        // The directions have arrived, but the line is drawn only after a location fix.
        assertTrue(shown(detail.googleMap, "polylines").isEmpty());

        locationFix();

        List<LatLng> line = RoutesTest.<Polyline>shown(detail.googleMap, "polylines").get(0).getPoints();
        assertEquals(3, line.size());
        for (int i = 0; i < 3; i++) {
            // The drawn line's points must match ROYAL_ROAD to within 1e-5 degrees.
            assertEquals(ROYAL_ROAD[i].latitude, line.get(i).latitude, 1e-5);
            assertEquals(ROYAL_ROAD[i].longitude, line.get(i).longitude, 1e-5);
        }
        assertEquals(View.GONE, detail.findViewById(R.id.polyLoading).getVisibility());
    }

    @Test
    public void swipingTheCardsMovesTheCameraFromStopToStop() {
        DetailRouteActivity detail = openRoute(1);
        View cards = detail.findViewById(R.id.detailReecycler);

        swipe(cards, -300);
        CameraPosition next = detail.googleMap.getCameraPosition();
        swipe(cards, 300);
        CameraPosition back = detail.googleMap.getCameraPosition();

        // The left swipe is expected to end on the last stop at zoom 17, and the right swipe back
        // on the first stop at zoom 15.
        assertEquals(ROYAL_ROAD[2], next.target);
        assertEquals(17f, next.zoom, 0f);
        assertEquals(ROYAL_ROAD[0], back.target);
        assertEquals(15f, back.zoom, 0f);
    }

    @Test
    public void markerTapBouncesItScrollsToItsCardAndOffersNavigation() throws Exception {
        DetailRouteActivity detail = openRoute(1);
        Marker cloth = RoutesTest.<Marker>shown(detail.googleMap, "markers").get(2);
        Point p = detail.googleMap.getProjection().toScreenLocation(cloth.getPosition());
        View map = detail.findViewById(R.id.routeMap);

        // Markers sit anchored at their bottom (anchorV 1), so half the icon height above the
        // projected point hits the middle of the icon.
        touch(map, p.x, p.y - cloth.getIcon().getBitmap().getHeight() / 2f, 0);
        // During the bounce the anchor is pushed past 1, lifting the marker; after 1.5 s it is
        // back at 1.
        assertTrue(cloth.getAnchorV() > 1f);
        TestApi.settle(1500);
        assertEquals(1f, cloth.getAnchorV(), 0f);
        RecyclerView cards = detail.findViewById(R.id.detailReecycler);
        // Card 2, the tapped stop's card, must be fully visible after the scroll.
        assertEquals(2, ((LinearLayoutManager) cards.getLayoutManager()).findLastCompletelyVisibleItemPosition());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.naviCard).getVisibility());

        click(detail.findViewById(R.id.naviBtn));
        Intent navigation = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertEquals("http://maps.google.com/maps?daddr=50.061522,19.947103", navigation.getDataString());

        // A tap near the map's bottom-left corner, away from any marker, hides the navigation
        // card.
        touch(map, 5, map.getHeight() - 5, 0);
        assertEquals(View.GONE, detail.findViewById(R.id.naviCard).getVisibility());
    }

    @Test
    public void boundsButtonFramesPositionAndRouteAgain() {
        DetailRouteActivity detail = openRoute(1);
        CameraPosition framed = detail.googleMap.getCameraPosition();
        swipe(detail.findViewById(R.id.detailReecycler), -300);
        // After the swipe, POSITION must be off screen, so the button has a framing to restore.
        assertTrue(!onScreen(detail, POSITION));

        click(detail.findViewById(R.id.boundCardBtn));

        assertEquals(framed.target, detail.googleMap.getCameraPosition().target);
        assertEquals(framed.zoom, detail.googleMap.getCameraPosition().zoom, 0f);
    }

    @Test
    public void cardTapOpensTheStopWithNameTextAndPictureUntilClosed() {
        DetailRouteActivity detail = openRoute(1);
        ((RecyclerView) detail.findViewById(R.id.detailReecycler)).getChildAt(1).performClick();
        DialogInfoRoute stop = Robolectric.buildActivity(DialogInfoRoute.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ImageView picture = stop.findViewById(R.id.infoImage);
        // Waits up to 50 × 100 ms for the picture to load.
        for (int wait = 0; wait < 50 && picture.getDrawable() == null; wait++) TestApi.settle(100);

        assertEquals("Florian Gate", text(picture.getRootView(), R.id.infoTitle));
        // The HTML tags are dropped from the stored description; text() trims the trailing line
        // breaks the paragraph leaves.
        assertEquals("The Florian Gate on the Royal Road.", text(picture.getRootView(), R.id.infoContent));
        assertNotNull(picture.getDrawable());

        stop.findViewById(R.id.closeImage).performClick();
        assertTrue(stop.isFinishing());
    }

    @Test
    public void museumListStillCallsTheMuseumApiAfterARoute() {
        openRoute(1);
        Intent fromLocationScreen = new Intent(app, MainActivity.class).putExtra("coordinates", POSITION);
        Robolectric.buildActivity(MainActivity.class, fromLocationScreen).setup();
        // Waits up to 5 s until either path gets a museum request; one under /maps/ would mean the
        // directions base URL stayed in use.
        for (int wait = 0; wait < 50 && api.requests("/api/museum/").isEmpty()
                && api.requests("/maps/api/museum").isEmpty(); wait++) TestApi.settle(100);

        assertTrue(api.requests("/maps/api/museum").isEmpty());
        assertTrue(!api.requests("/api/museum/").isEmpty());
    }

    @Test
    public void routeWithoutStopsIsListedAndItsDetailCloses() throws Exception {
        DeleteBuilder<RouteMarker, Integer> stops = TestApi.db().getRouteMarkerDAO().deleteBuilder();
        stops.where().eq("route_id", 1);
        // Route 1 keeps its Route row but loses all its stops.
        stops.delete();
        View first = ((RecyclerView) openList().findViewById(R.id.routesRecyclerView)).getChildAt(0);
        assertEquals("0", text(first, R.id.mockNum));

        first.performClick();
        // create() alone is enough: with no stops, the detail must already be finishing after
        // creation.
        assertTrue(Robolectric.buildActivity(DetailRouteActivity.class, shadowOf(app).getNextStartedActivity())
                .create().get().isFinishing());
    }

    @Test
    public void locationFixBeforeTheMapIsReadyAndDirectionsErrorAnswerLeaveTheStopsShown() throws Exception {
        api.answer("/maps/api/directions/json", new MockResponse().setResponseCode(500));
        DetailRouteActivity detail = Robolectric.buildActivity(DetailRouteActivity.class,
                new Intent(app, DetailRouteActivity.class).putExtra("pos", 1)).create().get();
        assertNull(detail.googleMap);
        detail.onLocationUpdate(new Location("gps"));
        // During the settle the map becomes ready and, despite the 500 from directions, shows all
        // three stops.
        TestApi.settle(1000);

        assertEquals(3, shown(detail.googleMap, "markers").size());
    }

    static Object picture(RecyclerView.ViewHolder card) {
        // A card shows its stop picture as the background of routeChildLayout.
        return card.itemView.findViewById(R.id.routeChildLayout).getBackground();
    }

    @Test
    public void recycledCardsShowNoPictureOfTheirEarlierStop() {
        // Stop 0's picture arrives a second late and stop 2's is missing, so card 0 is still
        // loading while card 1 already has its picture.
        api.answer("/uploads/20.png", new MockResponse().setBody(new Buffer().write(PNG)).setBodyDelay(1, TimeUnit.SECONDS));
        api.answer("/uploads/22.png", new MockResponse().setResponseCode(404));
        RecyclerView cards = openRoute(1).findViewById(R.id.detailReecycler);
        RecyclerView.ViewHolder loading = cards.getChildViewHolder(cards.getChildAt(0));
        RecyclerView.ViewHolder loaded = cards.getChildViewHolder(cards.getChildAt(1));
        for (int wait = 0; wait < 30 && !(picture(loaded) instanceof BitmapDrawable); wait++) TestApi.settle(100);
        assertTrue(picture(loaded) instanceof BitmapDrawable);

        cards.getAdapter().onBindViewHolder(loading, 2);
        // Both holders are rebound to stop 2, as recycling does; neither the late picture of stop
        // 0 nor the old one of stop 1 may show on them.
        cards.getAdapter().onBindViewHolder(loaded, 2);
        // Long enough for both the delayed picture and the 404 to finish.
        TestApi.settle(8000);

        assertEquals("Cloth Hall", text(loading.itemView, R.id.markerName));
        assertFalse(picture(loading) instanceof BitmapDrawable);
        assertFalse(picture(loaded) instanceof BitmapDrawable);
    }

    @Test
    public void withDirectionsDownTheStopsStillShowAndOpen() throws Exception {
        // The connection drops before any answer, so directions fail outright rather than with an
        // HTTP error.
        api.answer("/maps/api/directions/json", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        DetailRouteActivity detail = openRoute(0);
        locationFix();

        assertEquals(2, shown(detail.googleMap, "markers").size());
        // A polyline is still added after the fix, but with no points.
        assertTrue(RoutesTest.<Polyline>shown(detail.googleMap, "polylines").get(0).getPoints().isEmpty());
        ((RecyclerView) detail.findViewById(R.id.detailReecycler)).getChildAt(1).performClick();
        // The stop dialog's intent carries the stop name under NAME.
        assertEquals("St. Mary's Basilica", shadowOf(app).getNextStartedActivity().getStringExtra("NAME"));
    }
}
