/*
 * Robolectric tests of QrScanner, which starts the barcode library's CaptureActivity for a result.
 * scan() feeds a scanned string back to that request and requires the scanner to finish. For codes
 * containing "&a=", scan() also waits until a toast or a started activity shows the lookup has
 * ended. The server answers art 1006 and 1005 as active, 77 inactive, 78 deleted, 79 with empty
 * data, and 80 not at all. visitedArtWork builds the VisitMuseum that was started and reads the
 * page's counter and title.
 */
package com.alnemex.app.QrScanner;

import static com.alnemex.app.VisitMuseum.VisitFixture.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alnemex.app.Database.Model.QrOverride;
import com.alnemex.app.R;
import com.alnemex.app.TestApi;
import com.alnemex.app.VisitMuseum.VisitFixture;
import com.alnemex.app.VisitMuseum.VisitMuseum;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QrScannerTest {
    static String art(int id, int active, int deleted) {
        // For example, art(77, 0, 0) gives a one-item data list for art 77 of exhibition 12, with
        // active 0 and deleted 0.
        return "{\"data\":[{\"source_id\":" + id + ",\"exhibition_id\":12,\"active\":" + active + ",\"deleted\":" + deleted + "}]}";
    }

    @Rule
    public TestApi api = VisitFixture.api().answer("/api/art/1006", art(1006, 1, 0)).answer("/api/art/1005", art(1005, 1, 0))
            .answer("/api/art/77", art(77, 0, 0)).answer("/api/art/78", art(78, 1, 1)).answer("/api/art/79", "{\"data\":[]}");
    final Application app = RuntimeEnvironment.getApplication();

    /** Opens the scanner as the QR buttons do and hands back what the camera read (null: cancelled). */
    QrScanner scan(String code) {
        QrScanner scanner = Robolectric.buildActivity(QrScanner.class, new Intent(app, QrScanner.class)).setup().get();
        // The scanner must open CaptureActivity for a result as soon as it is set up.
        ShadowActivity.IntentForResult camera = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), camera.intent.getComponent().getClassName());
        Intent result = new Intent();
        result.putExtra("SCAN_RESULT", code);
        result.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // Clears starts made during setup, so later getNextStartedActivity calls see only what the
        // scanner starts after the result.
        shadowOf(app).clearNextStartedActivities();
        // A null code is delivered as RESULT_CANCELED.
        shadowOf(scanner).receiveResult(camera.intent, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        // A code containing "&a=" may go through a network lookup, so the test waits for its
        // outcome before reading toasts or intents.
        if (code != null && code.contains("&a="))
            VisitFixture.until(() -> ShadowToast.getLatestToast() != null || shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(scanner.isFinishing());
        return scanner;
    }

    String visitedArtWork() {
        Intent visit = shadowOf(app).getNextStartedActivity();
        assertEquals(VisitMuseum.class.getName(), visit.getComponent().getClassName());
        VisitMuseum screen = VisitFixture.visit(visit).get();
        // For example, "3/3 Master's Boot": the art work counter, a space, then the title.
        return ((TextView) page(screen).findViewById(R.id.artWorkCounter)).getText() + " "
                + ((TextView) page(screen).findViewById(R.id.artWorkDescriptionTitle)).getText();
    }

    @Test
    public void validCodeOpensTheVisitAtItsArtWork() {
        scan("https://museumapp.example/api?e=12&a=1006");
        // The art lookup asks for single=true.
        assertEquals("true", api.requests("/api/art/1006").get(0).getRequestUrl().queryParameter("single"));
        assertEquals("3/3 Master's Boot", visitedArtWork());
    }

    @Test
    public void codeNamedInAnOverrideOpensTheOverridingArtWork() throws Exception {
        // The override maps the scanned string to art 1005, which replaces the art number inside
        // the code.
        QrOverride override = new QrOverride();
        override.setType("art");
        override.setObject_id(1005);
        override.setQr_data("https://museumapp.example/api?e=12&a=999");
        TestApi.db().getQrOverride().create(override);
        scan("https://museumapp.example/api?e=12&a=999");
        assertEquals("2/3 Guild Chest", visitedArtWork());
    }

    /** 77 inactive, 78 deleted, 79 an empty answer, 80 an error status (no body). */
    @Test
    public void inactiveDeletedOrMissingArtWorkShowsWrongCode() {
        // Each id passes through the same scan, and each must show wrong_code and start nothing.
        for (int art : new int[]{77, 78, 79, 80}) {
            // Resets toasts so that each pass reads its own toast.
            ShadowToast.reset();
            scan("https://museumapp.example/api?e=12&a=" + art);
            assertEquals(app.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void offlineScanSaysSo() throws Exception {
        // With the server shut down, the lookup fails and the scanner shows a connection toast.
        api.server.shutdown();
        scan("https://museumapp.example/api?e=12&a=1006");
        assertEquals(app.getString(R.string.problems_connecting_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeNotOfTheAppsFormShowsWrongCodeDescription() {
        // The cases are a foreign address, a missing art parameter, a non-numeric exhibition and
        // an extra parameter.
        for (String code : new String[]{"https://example.org/some-other-code", "https://museumapp.example/api?e=12",
                "https://museumapp.example/api?e=x&a=1006", "https://museumapp.example/api?e=12&a=1006&lang=pl"}) {
            ShadowToast.reset();
            scan(code);
            assertEquals(app.getString(R.string.wrong_code_description), ShadowToast.getTextOfLatestToast());
        }
        // Rejected codes cause no art request and start no activity.
        assertTrue(api.requests("/api/art/").isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cancelledScanReturnsWithoutChange() {
        // A cancelled scan shows no toast and starts no activity.
        scan(null);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
