package com.alnemex.app.MainScreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.app.R;
import com.alnemex.app.TestApi;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The museum list screen as a user reaches it (a position confirmed on the location screen) over a
 * museum API that pages its museums by offset/limit, plus the user's taps. Shared by this area's tests.
 */
public class MainScreenFixture {
    public static final LatLng KRAKOW = new LatLng(50.0614, 19.9372);

    /** Four museums around KRAKOW, out of distance order: 0.8, 1.4, 190 and 0.1 km away. */
    public static final List<String> CITY = Arrays.asList(
            museum(3, "Museum of Printing", "Printing", "Museums", 50.0655, 19.9460, 1),
            museum(2, "Riverside Gallery of Art", "Riverside Gallery", "Galleries", 50.0495, 19.9445, 2),
            museum(4, "Łódź Poster Gallery", "Łódź Poster Gallery", "Galleries", 51.7592, 19.4560, 0),
            museum(1, "Old Town Museum", "Old Town", "Museums", 50.0620, 19.9380, 3));

    final List<String> museums = new ArrayList<>();
    /** Counted down to let the second page (offset 70) be answered; open unless a test closes it. */
    public CountDownLatch secondPage = new CountDownLatch(0);
    ActivityController<MainActivity> controller;

    /** One museum as the API sends it, in en-US, with the given number of exhibitions. */
    public static String museum(int id, String name, String shortName, String group, double lat, double lng, int exhibitions) {
        StringBuilder e = new StringBuilder();
        for (int k = 0; k < exhibitions; k++) {
            e.append(k == 0 ? "" : ",").append(String.format(Locale.US, "{\"source_id\":%d,\"museum_id\":%d,\"language\":\"en-US\","
                    + "\"name\":\"Exhibition %d\",\"global_rating\":\"4.0\",\"active\":\"1\",\"deleted\":\"0\"}", id * 100 + k, id, k));
        }
        return String.format(Locale.US, "{\"source_id\":%d,\"museum_name\":\"%s\",\"short_name\":\"%s\",\"museum_group\":\"%s\","
                + "\"type\":\"museum\",\"lat\":%.6f,\"lng\":%.6f,\"active\":1,\"deleted\":0,\"language\":\"en-US\",\"description\":\"\","
                + "\"opening_hours\":\"\",\"phones\":[],\"museum_amenities\":[],\"exhibitions\":[%s]}", id, name, shortName, group, lat, lng, e);
    }

    /** count museums in a square of +-0.004 degrees around KRAKOW (all in view of the map). */
    public static List<String> grid(int count) {
        List<String> list = new ArrayList<>();
        for (int k = 0; k < count; k++) {
            list.add(museum(100 + k, "Grid Museum " + k, "Grid " + k, "Museums",
                    KRAKOW.latitude - 0.004 + 0.008 * (k % 12) / 11, KRAKOW.longitude - 0.004 + 0.008 * (k / 12) / 12, 0));
        }
        return list;
    }

    /** Serves museums on api, paged by the request's offset and limit, and empty events and log answers. */
    public MainScreenFixture(final TestApi api, List<String> museums) {
        this.museums.addAll(museums);
        api.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                synchronized (api.requests) {
                    api.requests.add(request);
                }
                HttpUrl url = request.getRequestUrl();
                if (!url.encodedPath().equals("/api/museum/")) return new MockResponse().setBody("{\"data\":[]}");
                int offset = url.queryParameter("offset") == null ? 0 : Integer.parseInt(url.queryParameter("offset"));
                int limit = url.queryParameter("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(url.queryParameter("limit"));
                if (offset == 70) secondPage.await(20, TimeUnit.SECONDS);
                List<String> page = MainScreenFixture.this.museums.subList(Math.min(offset, MainScreenFixture.this.museums.size()),
                        (int) Math.min((long) offset + limit, MainScreenFixture.this.museums.size()));
                return new MockResponse().setBody("{\"sign\":\"s\",\"last_call\":1700000000,\"data\":[" + String.join(",", page) + "]}");
            }
        });
    }

    /** Opens the museum list as LocationFinder's confirm does, and lets the loading run. */
    public MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent(app, MainActivity.class);
        i.putExtra("coordinates", KRAKOW);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PreferenceHelper.saveLocation(app, KRAKOW);
        controller = Robolectric.buildActivity(MainActivity.class, i).setup();
        TestApi.settle(3000);
        // then until the notification tells the load is over (or shows the held load's progress)
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int k = 0; k < 100; k++) {
            Notification n = shadowOf(nm).getNotification(1);
            if (n != null && (secondPage.getCount() > 0 || "Museums loaded".equals(String.valueOf(shadowOf(n).getContentText())))) break;
            TestApi.settle(100);
        }
        TestApi.settle(1000);
        return controller.get();
    }

    /** Closes the screen the way Android does when the user leaves it. */
    public void close() {
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        controller = null;
    }

    /** The short names of the rows the list shows, top to bottom. */
    public static List<String> rows(MainActivity a) {
        ListAdapter adapter = a.lvMuseumListView.getAdapter();
        List<String> names = new ArrayList<>();
        for (int k = 0; k < adapter.getCount(); k++) names.add(((Museum) adapter.getItem(k)).getShort_name());
        return names;
    }

    /** A finger press and release in the middle of v (the buttons here act on touch events). */
    public static void touch(View v) {
        tap(v, v.getWidth() / 2, v.getHeight() / 2);
    }

    static void tap(View v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApi.settle(1000);
    }

    /** The map the screen shows, as its fragment hands it out. */
    static GoogleMap map(MainActivity a) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Taps the middle of a marker's icon on the map. */
    static void tapMarker(MainActivity a, Marker marker) {
        Point p = map(a).getProjection().toScreenLocation(marker.getPosition());
        int height = marker.getIcon().getBitmap().getHeight();
        tap(a.findViewById(R.id.map), p.x, Math.round(p.y - (marker.getAnchorV() - 0.5f) * height));
    }

    /** Draws the screen once, as the phone does each frame (drives the drawer's slide). */
    public static void frame(View decor) {
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        TestApi.settle(500);
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
