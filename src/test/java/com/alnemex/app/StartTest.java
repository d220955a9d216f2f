/*
 * Drives the launch activity Start under Robolectric against the TestApi mock server, which
 * answers the QR-override and log calls. One test checks the splash screen: version text and logo,
 * no next screen at 1200 ms but LocationFinder by 1700 ms, and the QR override stored in the
 * database. The other sets the activity's isActual field to false to reach the new-version dialog.
 * Its positive button opens the store page, and its negative button moves on to LocationFinder.
 */
package com.alnemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnemex.app.Database.Model.QrOverride;
import com.alnemex.app.GPS.LocationFinder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TestApi api = new TestApi()
            .answer("/api/qr-overrides", "{\"data\":[{\"id\":1,\"type\":\"art\",\"object_id\":1005,"
                    + "\"qr_data\":\"https://museumapp.example/api?e=12&a=999\"}]}")
            .answer("/api/log", "{}");

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts Start with the package's launcher intent, as the home screen would, and runs it
     * through create to resume.
     */
    private Start launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Start.class, launcher).setup().get();
    }

    @Test
    public void splashStoresQrOverridesAndOpensLocationScreenAfterPause() throws Exception {
        Start start = launch();
        assertEquals("Museum Guide v. 1.0", ((TextView) start.findViewById(R.id.versionID)).getText().toString());
        assertNotNull(((ImageView) start.findViewById(R.id.imgLogo)).getDrawable());

        // settle advances the main looper in 100 ms steps: after 1200 ms nothing has started, and
        // 500 ms later, 1700 ms in all, LocationFinder has.
        TestApi.settle(1200);
        assertNull(shadowOf(app).getNextStartedActivity());
        TestApi.settle(500);
        assertEquals(LocationFinder.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());

        // Checks every stored override, and |= keeps the result true once a matching row is seen.
        boolean stored = false;
        for (QrOverride q : TestApi.db().getQrOverride().queryForAll()) {
            stored |= q.getObject_id() == 1005 && q.getQr_data().equals("https://museumapp.example/api?e=12&a=999");
        }
        assertTrue(stored);
    }

    /** The store page is read from a fixed https address, so the newer version is set as its answer would set it. */
    @Test
    public void newVersionDialogUpdateOpensStoreAndCloseGoesOn() {
        Start start = launch();
        // Set before any simulated time passes, so by 1600 ms the dialog is showing.
        start.isActual = false;
        TestApi.settle(1600);
        assertTrue(start.alert.isShowing());
        assertEquals(app.getString(R.string.newVersionAvailable),
                ((TextView) start.alert.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        start.alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work the click posted, so the started activity is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // The store intent was already taken off the queue, so the next started activity can only
        // come from the negative button.
        start.alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocationFinder.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
