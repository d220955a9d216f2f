package com.alnemex.app.GPS;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The app's location source, on the platform LocationManager with the GPS and network providers.
 * The owning activity creates it with itself as the callback, calls init, forwards request code
 * 200 of onRequestPermissionsResult and request code 100 of onActivityResult, and closes it in
 * onDestroy.
 */
public class GPSLocation implements LocationListener {

    /**
     * What the owner is told: the last known location on connect and again, through
     * onLocationUpdate, after startLocationUpdates (null when there is none), every new fix while
     * updates run, a refused permission and location left switched off.
     */
    public interface LocationCallback {
        void onLastKnowLocationFetch(Location location);

        void onLocationUpdate(Location location);

        void onLocationPermissionDenied();

        void onLocationSettingsError();
    }

    static final int PERMISSION_REQUEST_CODE = 200;
    static final int SETTINGS_REQUEST_CODE = 100;

    /**
     * Minimum time in milliseconds and distance in metres between updates.
     */
    private static final long UPDATE_INTERVAL = 5000;
    private static final float UPDATE_DISTANCE = 0;

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER};

    private Context context;
    private Activity activity;
    private LocationCallback callback;
    private LocationManager locationManager;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Hands the last known location (null when there is none) to onLocationUpdate, so an owner
     * that has no fix yet can wait for one.
     */
    private final Runnable handOverLastKnown = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onLocationUpdate(getLastKnownLocation());
            }
        }
    };

    /**
     * Set while the location settings screen is open, so a second connect does not open it again.
     */
    private boolean waitingForSettings = false;

    public GPSLocation(Context context, Activity activity, LocationCallback callback) {
        this.context = context;
        this.activity = activity;
        this.callback = callback;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Asks for the fine location permission when it is not granted yet; the answer arrives in
     * onRequestPermissionsResult. With the permission, connects and starts listening at once,
     * without the hand-over of startLocationUpdates: owners call init from onCreate, before their
     * map is ready, and an owner that never calls startLocationUpdates (DetailRouteActivity) draws
     * on its map in onLocationUpdate.
     */
    public void init() {
        if (hasPermission()) {
            connect();
            requestUpdates();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            connect();
            requestUpdates();
        } else {
            callback.onLocationPermissionDenied();
        }
    }

    /**
     * Hands the last known location to the callback. When location is switched off, opens the
     * location settings screen instead; its result comes back through onActivityResult.
     */
    public void connect() {
        if (!hasPermission() || waitingForSettings) {
            return;
        }
        if (!isLocationEnabled()) {
            waitingForSettings = true;
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    SETTINGS_REQUEST_CODE);
            return;
        }
        callback.onLastKnowLocationFetch(getLastKnownLocation());
    }

    /**
     * The settings screen reports RESULT_CANCELED also when the user switched location on, so
     * only a cancel that leaves location off is an error; otherwise connects again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        waitingForSettings = false;
        if (resultCode == Activity.RESULT_CANCELED && !isLocationEnabled()) {
            callback.onLocationSettingsError();
        } else {
            connect();
        }
    }

    public void disconnect() {
        stopLocationUpdates();
    }

    /**
     * Listens on every enabled provider and then, on the main looper after the current call, hands
     * the last known location (null when there is none) to onLocationUpdate.
     */
    public void startLocationUpdates() {
        if (!hasPermission()) {
            return;
        }
        requestUpdates();
        main.post(handOverLastKnown);
    }

    /**
     * Listens on every enabled provider; calling it again replaces the earlier registration.
     */
    private void requestUpdates() {
        locationManager.removeUpdates(this);
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, UPDATE_DISTANCE, this);
            }
        }
    }

    public void stopLocationUpdates() {
        main.removeCallbacks(handOverLastKnown);
        locationManager.removeUpdates(this);
    }

    /**
     * Stops updates and lets go of the activity and callback.
     */
    public void close() {
        stopLocationUpdates();
        callback = null;
        activity = null;
        context = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (callback != null) {
            callback.onLocationUpdate(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isLocationEnabled() {
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The newest last known fix of the enabled providers, or null when none has one.
     */
    private Location getLastKnownLocation() {
        Location best = null;
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        return best;
    }
}
