/*
 * Drives MainActivity through MainScreenFixture, which serves a fixed museum list from the mock
 * API in offset/limit pages and launches the screen at KRAKOW. The tests check what a user sees:
 * list order and row texts, map markers and clusters, map expansion, paging of markers and rows,
 * the loading notification, search, group filters, row taps and the server-down paths. Each test
 * assigns screen before launching because the @After close uses it. Interactions go through the
 * fixture's touch, tap and tapMarker, which settle after the event.
 */
package com.alnemex.app.MainScreen;

import static com.alnemex.app.MainScreen.MainScreenFixture.CITY;
import static com.alnemex.app.MainScreen.MainScreenFixture.museum;
import static com.alnemex.app.MainScreen.MainScreenFixture.rows;
import static com.alnemex.app.MainScreen.MainScreenFixture.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.MuseumWelcomeScreen.MuseumWelcomeScreen;
import com.alnemex.app.R;
import com.alnemex.app.TestApi;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** The museum list and map screen, used as a new user uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityTest {
    /**
     * Has no fixed answers, because each MainScreenFixture constructor installs its own dispatcher
     * on api.server.
     */
    @Rule
    public TestApi api = new TestApi();
    MainScreenFixture screen;
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        // Releases the second-page latch first, so a request still held at offset 70 is answered
        // before the screen is closed.
        screen.secondPage.countDown();
        screen.close();
    }

    @Test
    public void listShowsStoredMuseumsNearestFirstWithDistanceAndExhibitions() {
        screen = new MainScreenFixture(api, CITY);
        MainActivity a = screen.launch();

        // CITY lists museums out of order, and the rows come back sorted by distance from KRAKOW:
        // Old Town 0.1 km, Printing 0.8, Riverside 1.4 and Łódź 190.
        assertEquals(Arrays.asList("Old Town", "Printing", "Riverside Gallery", "Łódź Poster Gallery"), rows(a));
        View first = a.lvMuseumListView.getChildAt(0);
        // Old Town's row shows its distance to one decimal and the three exhibitions the fixture
        // gave it.
        assertEquals("0.1 km", ((TextView) first.findViewById(R.id.distance)).getText().toString());
        assertEquals("Exhibitions: 3", ((TextView) first.findViewById(R.id.NumberOfExhibitions)).getText().toString());
        // The progress page is hidden once loading is over.
        assertEquals(View.GONE, a.findViewById(R.id.progressPage).getVisibility());
    }

    /** Five museums close together west of the user, one to the east, one far out of view. */
    static List<String> mapMuseums() {
        List<String> museums = new ArrayList<>();
        // Spaced 0.0004 degrees of latitude apart (roughly 45 m) at longitude 19.9262, about 0.011
        // degrees west of KRAKOW.
        for (int k = 0; k < 5; k++) museums.add(museum(10 + k, "West " + k, "West " + k, "Museums", 50.0614 + 0.0004 * k, 19.9262, 0));
        museums.add(museum(20, "Museum of the East Wing", "East Wing", "Museums", 50.0614, 19.9482, 0));
        museums.add(museum(21, "Far Museum", "Far", "Museums", 54.35, 18.65, 0));
        return museums;
    }

    @Test
    public void mapShowsMuseumsInViewAsMarkersAndClusters() {
        screen = new MainScreenFixture(api, mapMuseums());
        MainActivity a = screen.launch();

        // There are six items, not seven: the far museum is left out, so only museums in the map's
        // view reach the cluster manager.
        assertEquals(6, a.clusterManager.getAlgorithm().getItems().size());
        // The five west museums lie close enough to merge into one cluster marker, while the east
        // one stays a single marker.
        assertEquals(1, a.clusterManager.getClusterMarkerCollection().getMarkers().size());
        Marker single = a.clusterManager.getMarkerCollection().getMarkers().iterator().next();
        assertEquals("Museum of the East Wing", single.getTitle());
    }

    @Test
    public void markerTapFiltersListMapTapResetsClusterTapZoomsIn() {
        screen = new MainScreenFixture(api, mapMuseums());
        MainActivity a = screen.launch();

        // Tapping the only single marker narrows the list to that museum.
        MainScreenFixture.tapMarker(a, a.clusterManager.getMarkerCollection().getMarkers().iterator().next());
        assertEquals(Arrays.asList("East Wing"), rows(a));

        // A tap at pixel (3,3), a map corner away from every marker, clears the marker filter, and
        // the list then holds all seven, including the far museum that has no marker.
        MainScreenFixture.tap(a.findViewById(R.id.map), 3, 3);
        assertEquals(7, rows(a).size());

        float zoom = MainScreenFixture.map(a).getCameraPosition().zoom;
        MainScreenFixture.tapMarker(a, a.clusterManager.getClusterMarkerCollection().getMarkers().iterator().next());
        // A cluster tap must raise the camera zoom by exactly 2.
        assertEquals(zoom + 2, MainScreenFixture.map(a).getCameraPosition().zoom, 0.01);
    }

    @Test
    public void expandButtonExpandsAndCollapsesTheMap() {
        screen = new MainScreenFixture(api, CITY);
        MainActivity a = screen.launch();
        View map = a.findViewById(R.id.mapLayout);
        Button expand = a.findViewById(R.id.expandMapButton);
        // A third of the display height is the threshold: an expanded map is taller than it and a
        // collapsed one is not.
        int third = a.getWindowManager().getDefaultDisplay().getHeight() / 3;

        boolean start = a.isExpanded;
        // Starting from whichever state the screen opens in, two clicks toggle away and back,
        // checking the flag, the height and the button label after each.
        for (boolean expanded : new boolean[]{!start, start}) {
            expand.performClick();
            // Lets the resize finish before the height is read.
            TestApi.settle(1500);
            assertEquals(expanded, a.isExpanded);
            assertEquals(expanded, map.getHeight() > third);
            assertEquals(a.getString(expanded ? R.string.doubleNavUp : R.string.doubleNavDown), expand.getText().toString());
        }
    }

    @Test
    public void plus100AddsTheNextHundredMarkers() {
        // 150 museums, all within 0.004 degrees of KRAKOW, so every one is in the map's view.
        screen = new MainScreenFixture(api, MainScreenFixture.grid(150));
        MainActivity a = screen.launch();
        // The +100 button is checked with the map expanded, so the click is skipped if the map
        // already opened expanded.
        if (!a.isExpanded) a.expandMapButton.performClick();
        TestApi.settle(1500);
        Button plus100 = a.findViewById(R.id.plus100Button);
        assertEquals(View.VISIBLE, plus100.getVisibility());
        // Only the first 100 of the 150 museums in view become map items; the click below adds the
        // remaining 50.
        assertEquals(100, a.clusterManager.getAlgorithm().getItems().size());

        plus100.performClick();
        TestApi.settle(1000);
        assertEquals(150, a.clusterManager.getAlgorithm().getItems().size());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        screen = new MainScreenFixture(api, MainScreenFixture.grid(150));
        MainActivity a = screen.launch();
        // The list starts with 70 rows of the 150, the size of the first page requested.
        assertEquals(70, a.lvMuseumListView.getAdapter().getCount());

        // Selecting the last row, index 69, reaches the end of the list, which appends the next 70
        // rows.
        a.lvMuseumListView.setSelection(69);
        TestApi.settle(500);
        assertEquals(140, a.lvMuseumListView.getAdapter().getCount());
    }

    @Test
    public void loadingNotificationShowsProgressAndIsCancelledWhenTheTaskIsRemoved() {
        screen = new MainScreenFixture(api, CITY);
        // A closed latch holds the offset-70 answer, so launch returns while loading is still in
        // progress and the notification shows it.
        screen.secondPage = new CountDownLatch(1);
        MainActivity a = screen.launch();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The loading notification uses id 1 and is indeterminate while pages are still coming.
        Notification loading = shadowOf(nm).getNotification(1);
        assertEquals("Loading museums", shadowOf(loading).getContentTitle().toString());
        assertTrue(shadowOf(loading).isIndeterminate());

        screen.secondPage.countDown();
        // Releasing the latch lets loading finish, and the same id-1 notification is updated to a
        // determinate "Museums loaded".
        TestApi.settle(3000);
        Notification loaded = shadowOf(nm).getNotification(1);
        assertEquals("Museums loaded", shadowOf(loaded).getContentText().toString());
        assertFalse(shadowOf(loaded).isIndeterminate());

        screen.controller.pause();
        // Pausing the screen starts NotificationService, and its intent is taken from the shadow
        // here.
        Intent service = shadowOf(app).getNextStartedService();
        // onTaskRemoved is called on a service built from that intent, as when the user swipes the
        // app away, and every notification must then be gone.
        Robolectric.buildService(NotificationService.class, service).create().get().onTaskRemoved(null);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void searchFindsByNameAlsoWithoutDiacriticsAndClearResets() {
        screen = new MainScreenFixture(api, CITY);
        MainActivity a = screen.launch();
        TextView search = a.findViewById(R.id.search_bar);
        View clear = a.findViewById(R.id.clearSearchBar);

        // Matching ignores case, since lower-case "riverside" finds "Riverside Gallery".
        search.setText("riverside");
        TestApi.settle(1000);
        assertEquals(Arrays.asList("Riverside Gallery"), rows(a));
        assertEquals(View.VISIBLE, clear.getVisibility());

        // "Lodz" must match "Łódź", so diacritics are folded before comparing.
        search.setText("Lodz");
        TestApi.settle(1000);
        assertEquals(Arrays.asList("Łódź Poster Gallery"), rows(a));

        clear.performClick();
        TestApi.settle(1000);
        // Clearing restores all four rows, empties the field and hides the clear button.
        assertEquals(4, rows(a).size());
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void filterPopupFiltersByGroup() {
        screen = new MainScreenFixture(api, CITY);
        MainActivity a = screen.launch();

        touch(a.findViewById(R.id.filters));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView groups = popup.getContentView().findViewById(R.id.filter_listView);
        // Row 0 of the popup is the Galleries group.
        assertEquals("Galleries", ((Museum) groups.getAdapter().getItem(0)).getMuseum_group());
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        popup.getContentView().findViewById(R.id.btn_close_popup).performClick();
        TestApi.settle(1000);

        assertFalse(popup.isShowing());
        // Only the two galleries remain, still nearest first.
        assertEquals(Arrays.asList("Riverside Gallery", "Łódź Poster Gallery"), rows(a));

        // reopened and closed unchanged, the filter still holds when a map tap resets the list
        touch(a.findViewById(R.id.filters));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_close_popup).performClick();
        // A marker tap narrows the list and the corner tap resets it; the reset must reapply the
        // group filter rather than show all four.
        MainScreenFixture.tapMarker(a, a.clusterManager.getMarkerCollection().getMarkers().iterator().next());
        MainScreenFixture.tap(a.findViewById(R.id.map), 3, 3);
        assertEquals(Arrays.asList("Riverside Gallery", "Łódź Poster Gallery"), rows(a));
    }

    @Test
    public void rowOpensTheMuseumScreen() {
        screen = new MainScreenFixture(api, CITY);
        MainActivity a = screen.launch();

        // Child 1 is Printing, the second nearest, so the started intent must carry the museum
        // with source_id 3 under extra "m".
        a.lvMuseumListView.getChildAt(1).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MuseumWelcomeScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(3, ((Museum) next.getParcelableExtra("m")).getSource_id());
    }

    @Test
    public void locationButtonGoesBackToTheLocationScreen() {
        screen = new MainScreenFixture(api, CITY);
        MainActivity a = screen.launch();

        touch(a.findViewById(R.id.backToLocationButton));
        assertTrue(a.isFinishing());
    }

    /** An error answer (no body) to the first page, then, once the store has museums, to the later pages. */
    @Test
    public void errorAnswerIsTakenAsServerDownNotAsNewData() {
        screen = new MainScreenFixture(api, CITY);
        // Keeps the fixture's dispatcher so everything except the failing museum requests is still
        // served by it.
        final Dispatcher served = api.server.getDispatcher();
        // A one-element array lets the anonymous dispatcher read a flag the test flips later.
        final boolean[] firstPageFails = {true};
        api.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Requests outside /api/museum/ go to the fixture. A first page (no offset) goes
                // to the fixture only once firstPageFails is false, and every page with an offset
                // always gets the 500.
                if (!request.getPath().startsWith("/api/museum/")
                        || request.getRequestUrl().queryParameter("offset") == null && !firstPageFails[0]) return served.dispatch(request);
                // Records the failed request here because the fixture's dispatcher, which normally
                // records, is bypassed; it locks the same list the fixture locks.
                synchronized (api.requests) {
                    api.requests.add(request);
                }
                return new MockResponse().setResponseCode(500);
            }
        });
        MainActivity a = screen.launch();
        // Only one museum request is made, because no further pages are asked for after the first
        // page fails.
        assertEquals(1, api.requests("/api/museum/").size());
        assertEquals(a.getString(R.string.server_down_explanation), ShadowToast.getTextOfLatestToast());
        screen.close();

        firstPageFails[0] = false;
        a = screen.launch();
        // Four rows come from the first page, which is now served.
        assertEquals(4, rows(a).size());
        // Counted across both launches: the failed request from the first launch, then the served
        // first page and one failing later page, after which loading stops.
        assertEquals(3, api.requests("/api/museum/").size());
        // The stored last-call time for en-US must stay "0" rather than the fixture's last_call,
        // because a later page failed. The "0" default also passes if nothing was stored.
        assertEquals("0", app.getSharedPreferences("GUIDES_4_ART2.0_GET_MUSEUM_LAST_CALL", Context.MODE_PRIVATE).getString("en-US", "0"));
    }

    @Test
    public void serverDownShowsCachedMuseumsWithMessage() throws Exception {
        screen = new MainScreenFixture(api, CITY);
        // A first launch fills the local store with CITY.
        screen.launch();
        screen.close();
        // With the server shut down, the relaunch must fall back to the stored museums and show
        // the server-down toast.
        api.server.shutdown();
        // Clears earlier toasts so the toast checked below comes from the second launch.
        ShadowToast.reset();

        MainActivity a = screen.launch();
        assertEquals(4, rows(a).size());
        assertEquals(a.getString(R.string.server_down_explanation), ShadowToast.getTextOfLatestToast());
    }
}
