/*
 * Stand-in for the phone: launches the app under Robolectric as Android would (the launcher intent,
 * then each activity the app starts, one after another), with the location permission granted, Wi-Fi
 * connected and a location fix in Kraków, until no screen starts another. A picture of each screen
 * (and of a dialog over it) goes to target/screens/, and each screen's name, visible texts and toasts
 * are printed. Started by stubs/start.sh with the stand-in API server running; not one of the tests.
 */
package com.alnemex.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppRun {
    static final double KRAKOW_LAT = 50.0614, KRAKOW_LNG = 19.9372;
    final File screens = new File("target/screens");
    int shot = 0;

    @Test
    public void run() throws Exception {
        screens.mkdirs();
        // As on a phone, an uncaught exception reaches the runtime's own handler (here: printed).
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("!! crash in " + thread.getName() + ":");
            e.printStackTrace(System.out);
        });
        Application app = RuntimeEnvironment.getApplication();
        // The Android ID is a fixed value here, whereas a real device gives each device its own.
        // Anything the app keys on it sees the same id on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4e60");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> previous = null;
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (previous != null) previous.pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            if (previous != null) {
                previous.stop();
                if (previous.get().isFinishing()) previous.destroy();
            }
            settle(3000);
            if (controller.get() instanceof com.alnemex.app.GPS.LocationFinder) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(KRAKOW_LAT);
                fix.setLongitude(KRAKOW_LNG);
                fix.setTime(System.currentTimeMillis());
                shadowOf(locationManager).simulateLocation(fix);
                settle(1000);
            }
            show(controller.get());
            intent = shadowOf(app).getNextStartedActivity();
            previous = controller;
        }
        if (previous != null) previous.pause().stop();
        settle(1000);
    }

    /** Runs the main looper for the given simulated time while the app's own threads do their work. */
    void settle(long millis) throws InterruptedException {
        // On a device the main looper and background threads run side by side in real time, but
        // here the looper moves only when idled. Each 100 ms step of simulated time gets just 30
        // ms of real sleep for the other threads, so settle(3000) takes about 0.9 s of wall time.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== screen: " + name);
        print(activity.getWindow().getDecorView(), "   ");
        save(activity.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            print(dialog.getWindow().getDecorView(), "     ");
            save(dialog.getWindow().getDecorView(), name + "-dialog");
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
    }

    void print(View view, String indent) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    void save(View view, String name) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }
}
