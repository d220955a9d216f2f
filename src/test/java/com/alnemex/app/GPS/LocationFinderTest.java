/*
 * Drives the LocationFinder screen under Robolectric on a simulated device that has location
 * permission, GPS enabled, Wi-Fi connected and a stub API. Each test opens the screen and then
 * feeds it one of: a GPS fix, a place search, a map drag, no fix or a denied permission. Pending
 * work is settled with TestApi.settle. Results are read from the map's camera, from the wait
 * dialog and from the intent that confirm starts. The coordinates extra in that intent are the
 * marker's position, so confirm doubles as the marker check. The mobile-data warning and the QR
 * button are covered as well.
 */
package com.alnemex.app.GPS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.app.MainScreen.MainActivity;
import com.alnemex.app.QrScanner.QrScanner;
import com.alnemex.app.R;
import com.alnemex.app.TestApi;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationFinderTest {
    @Rule
    public TestApi api = new TestApi().answer("/api/log", "{}");

    /**
     * The position used for GPS fixes in most tests.
     */
    static final LatLng KRAKOW = new LatLng(50.0614, 19.9372);
    /** getCoordinatesByLanguage's position for en-US, the test locale. */
    static final LatLng EN_US_DEFAULT = new LatLng(30.43, -84.28);

    /**
     * Permissions, provider and network state are set through the shadows of this application and
     * its system services, and started activities are recorded there.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /**
     * Each test starts from this granted, GPS-on, Wi-Fi state and changes one part before open()
     * to take another path, such as a denied permission or a mobile network.
     */
    @Before
    public void device() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Makes a connected network of the given type the active one. For example, TYPE_MOBILE leads
     * to the mobile-data warning.
     */
    private void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Delivers a GPS-provider fix at the given position through the shadow LocationManager.
     */
    private void fix(LatLng at) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at.latitude);
        fix.setLongitude(at.longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
    }

    /** Opens the screen as Start does (a plain intent) and lets its map and first location arrive. */
    private LocationFinder open() {
        // setup() takes the activity through create, start, resume and visible before settling.
        LocationFinder finder = Robolectric.buildActivity(LocationFinder.class).setup().get();
        TestApi.settle(500);
        return finder;
    }

    /**
     * The map arrives only through getMapAsync's callback, so a one-element array carries it out
     * of the lambda, and settle(100) gives the callback time to run before the camera is read.
     */
    private CameraPosition camera(LocationFinder finder) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) finder.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        TestApi.settle(100);
        return map[0].getCameraPosition();
    }

    /** Clicks confirm and returns the position it sends to the museum list, the marker's. */
    private LatLng confirm(LocationFinder finder) {
        finder.findViewById(R.id.confirm_location).performClick();
        // getNextStartedActivity takes the next recorded start, and it must be MainActivity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next.getParcelableExtra("coordinates");
    }

    /**
     * Allows 1e-4 degrees on each axis, roughly ten metres of latitude.
     */
    private static void assertNear(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-4);
        assertEquals(expected.longitude, actual.longitude, 1e-4);
    }

    /**
     * True only while the latest dialog is a showing ProgressDialog, so any dialog opened after
     * the wait also makes this false.
     */
    private static boolean waitShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    /**
     * A fix arriving while the wait shows must end the wait and centre the camera there at zoom
     * 15. Confirm must then both send the position and store it for PreferenceHelper.getLocation.
     */
    @Test
    public void gpsFixMovesCameraAndMarkerThereEndsTheWaitAndConfirmSavesIt() {
        LocationFinder finder = open();
        assertTrue(waitShowing());
        fix(KRAKOW);
        TestApi.settle(200);
        assertFalse(waitShowing());
        assertNear(KRAKOW, camera(finder).target);
        assertEquals(15, camera(finder).zoom, 0);
        assertNear(KRAKOW, confirm(finder));
        assertNear(KRAKOW, PreferenceHelper.getLocation(app));
    }

    @Test
    public void fixBeforeTheMapIsReadyMovesCameraAndMarkerThereOnceItIs() {
        // The fix is delivered straight to onLocationUpdate after create() alone, before start,
        // resume and visible. The position must still reach camera and marker once the rest of the
        // lifecycle has run.
        ActivityController<LocationFinder> controller = Robolectric.buildActivity(LocationFinder.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(KRAKOW.latitude);
        fix.setLongitude(KRAKOW.longitude);
        controller.get().onLocationUpdate(fix);
        LocationFinder finder = controller.start().resume().visible().get();
        TestApi.settle(500);
        assertNear(KRAKOW, camera(finder).target);
        assertNear(KRAKOW, confirm(finder));
    }

    @Test
    public void placeSearchMovesCameraAndMarkerToThePlace() throws Exception {
        fix(KRAKOW);
        LocationFinder finder = open();
        PlaceAutocompleteFragment search = (PlaceAutocompleteFragment) finder.getFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment);
        // The search fragment's private geocoder is reached by reflection, and its shadow is given
        // one address, so any search text resolves to those coordinates.
        Field geocoder = PlaceAutocompleteFragment.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        Address warsaw = new Address(Locale.US);
        warsaw.setLatitude(52.2297);
        warsaw.setLongitude(21.0122);
        shadowOf((Geocoder) geocoder.get(search)).setFromLocation(Collections.singletonList(warsaw));

        // The fragment's view is the EditText itself, and the IME search action starts the lookup.
        EditText field = (EditText) search.getView();
        field.setText("Warsaw");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApi.settle(200);

        assertNear(new LatLng(52.2297, 21.0122), camera(finder).target);
        assertNear(new LatLng(52.2297, 21.0122), confirm(finder));
    }

    /**
     * With no fix the wait shows the looking-for-location text and is still up after settle(9000).
     * After settle(1000) more it is gone, so it closes between those two points and leaves camera
     * and marker on EN_US_DEFAULT.
     */
    @Test
    public void withoutFixTheWaitEndsOnTheLocaleDefault() {
        LocationFinder finder = open();
        assertTrue(waitShowing());
        assertEquals(finder.getString(R.string.looking_for_your_location),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        TestApi.settle(9000);
        assertTrue(waitShowing());
        TestApi.settle(1000);
        assertFalse(waitShowing());
        assertNear(EN_US_DEFAULT, camera(finder).target);
        assertNear(EN_US_DEFAULT, confirm(finder));
    }

    @Test
    public void permissionDeniedSkipsTheWaitAndUsesTheLocaleDefault() {
        // Denying the permission makes the screen request it with code 200. The test then answers
        // that request as denied by hand, and the screen must skip the wait and fall back to the
        // locale default.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationFinder finder = open();
        assertEquals(200, shadowOf(finder).getLastRequestedPermission().requestCode);
        finder.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        TestApi.settle(500);
        assertFalse(waitShowing());
        assertNear(EN_US_DEFAULT, camera(finder).target);
        assertNear(EN_US_DEFAULT, confirm(finder));
    }

    @Test
    public void markerFollowsTheMapCentre() {
        fix(KRAKOW);
        LocationFinder finder = open();
        View map = finder.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long t = SystemClock.uptimeMillis();
        // A drag from (100, 300) to (200, 350): ten moves of 10 px right and 5 px down each, then
        // the lift at 200 ms. The camera must leave Krakow's longitude by more than 1e-3, and
        // confirm must send the new centre.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100 + i * 10, 300 + i * 5, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200, 350, 0));
        TestApi.settle(200);

        LatLng centre = camera(finder).target;
        assertNotEquals(KRAKOW.longitude, centre.longitude, 1e-3);
        assertNear(centre, confirm(finder));
    }

    /**
     * On mobile data with Wi-Fi off, opening the screen shows the using_3g alert, whose neutral
     * button turns Wi-Fi on and closes it. A second open straight after adds no new dialog, as the
     * latest one is still that alert.
     */
    @Test
    public void mobileDataWarningCanTurnWifiOnAndShowsAtMostHourly() {
        network(ConnectivityManager.TYPE_MOBILE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        fix(KRAKOW);
        open();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.using_3g),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApi.settle(100);
        assertTrue(wifi.isWifiEnabled());
        assertFalse(warning.isShowing());

        open();
        assertEquals(warning, ShadowDialog.getLatestDialog());
    }

    /**
     * The QR button must start the QrScanner activity.
     */
    @Test
    public void qrButtonOpensTheScanner() {
        fix(KRAKOW);
        LocationFinder finder = open();
        finder.findViewById(R.id.qrScannerButton).performClick();
        assertEquals(QrScanner.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
