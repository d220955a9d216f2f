/*
 * Robolectric tests of the museum screen, run against a database seeded from museums.json and a
 * MockWebServer held by the TestApi rule. storeMuseums stores each museum the way the list would,
 * and open() starts MuseumWelcomeScreen with a stored museum. The tests then read the pager's
 * pages through page(), rows() and tabs(), which turns the tab colours into one comparable string.
 * Tests that need other server answers (a translated reload, error statuses, a slow image)
 * register them before opening, because the screen calls the API while it starts. closeDatabase
 * clears a static helper in MuseumExhibitionFragment after each test, so the next test starts with
 * no helper left over.
 */
package com.alnemex.app.MuseumWelcomeScreen;

import static com.alnemex.app.TestApi.db;
import static com.alnemex.app.TestApi.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnemex.app.Database.ApiEnvelopes.MuseumApiEnvelope;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.Exhibition;
import com.alnemex.app.Database.Model.Favorite;
import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.Database.Model.MuseumAmenities;
import com.alnemex.app.Database.Model.Phones;
import com.alnemex.app.R;
import com.alnemex.app.SettingsDrawer.UpcomingEvents.CustomRecyclerAdapter;
import com.alnemex.app.TestApi;
import com.alnemex.app.VisitMuseum.VisitFixture;
import com.alnemex.app.VisitMuseum.VisitMuseum;
import com.google.gson.Gson;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

/**
 * The museum screen opened from the museum list (the museums stored as the list stores them, the
 * museum under extra "m"), with the API answering from MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class MuseumWelcomeScreenTest {
    /**
     * The rule supplies api.server, answer() to register a response for a path, and requests() to
     * read what the screen sent to a path.
     */
    @Rule
    public TestApi api = new TestApi();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The museums.json text with {base} swapped for the mock server's root URL, so URLs inside it
     * lead to the test server. Tests also edit it to build other answers, such as the Polish
     * reload.
     */
    String fixture;
    ActivityController<MuseumWelcomeScreen> controller;
    MuseumWelcomeScreen screen;

    @Before
    public void storeMuseums() throws Exception {
        fixture = TestApi.resource("/museum/museums.json").replace("{base}", api.server.url("/").toString());
        // Two languages are offered, so the pl_PL flag can trigger a reload while the de_DE flag,
        // which is not offered, cannot. /api/log gets an empty JSON object.
        api.answer("/api/available-languages", "{\"data\":[\"en-US\",\"pl-PL\"]}").answer("/api/log", "{}");
        // As the museum list stores each museum of its API answer
        ORMDatabaseHelper db = db();
        // Phones, amenities and exhibitions are written before their museum, and createOrUpdate
        // makes a second run over the same ids overwrite the rows rather than add new ones.
        for (Museum m : new Gson().fromJson(fixture, MuseumApiEnvelope.class).getData()) {
            for (Phones p : m.getPhones()) db.getPhonesDAO().createOrUpdate(p);
            for (MuseumAmenities a : m.getMuseumAmenities())
                db.getMuseumAmenitiesDAO().createOrUpdate(new MuseumAmenities(m.getSource_id(), a.getLabel(), a.getCode(), a.getIcon()));
            for (Exhibition e : m.getExhibitions()) {
                // Each exhibition is stamped with its museum's language before it is written.
                e.setLanguage(m.getLanguage());
                db.getExhibitionDAO().createOrUpdate(e);
            }
            db.getMuseumDAO().createOrUpdate(m);
        }
    }

    @After
    public void closeDatabase() throws Exception {
        // A new process on a phone: no helper left from an earlier test's database
        Field cached = MuseumExhibitionFragment.class.getDeclaredField("databaseHelper");
        cached.setAccessible(true);
        // The first null is the target instance, which a static field ignores; the second null
        // clears the cached helper.
        cached.set(null, null);
    }

    /** Opens the museum as a tap on its row in the museum list does. */
    void open(int sourceId) throws Exception {
        // The extra is read back from the database rather than taken from the parsed JSON.
        // queryForFirst gives null when no row has this source id.
        Museum m = db().getMuseumDAO().queryBuilder().where().eq("source_id", sourceId).queryForFirst();
        // setup() takes the activity through create, start and resume. settle(1500) then gives the
        // screen's API calls time to return before the assertions run.
        controller = Robolectric.buildActivity(MuseumWelcomeScreen.class,
                new Intent(app, MuseumWelcomeScreen.class).putExtra("m", m)).setup();
        screen = controller.get();
        settle(1500);
    }

    /**
     * Returns the root view of the first fragment of the given class that the fragment manager
     * holds. It returns null when there is no such fragment, or when that fragment has no view.
     */
    View page(Class<? extends Fragment> kind) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return f.getView();
        }
        return null;
    }

    String text(View root, int id) {
        // Throws NullPointerException when the id is not found under root, so a missing view fails
        // the test at this call.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    ViewGroup rows() {
        // Only usable when an exhibitions page exists. For a county object (open(4)) the page is
        // absent, page() returns null, and this call throws.
        return page(MuseumExhibitionFragment.class).findViewById(R.id.ExhibitionList);
    }

    CustomViewPager pager() {
        return screen.findViewById(R.id.museumWelcomeScreenViewPager);
    }

    /**
     * Sends a gesture at y=10: DOWN at the first x, one MOVE for each further x at 10 ms steps,
     * then UP at the last x. touch(v, 5) is a tap: DOWN at t and UP at t+10, both at x=5. Seven
     * values give DOWN at x=20, MOVEs at t+10 to t+60 up to x=260, and UP at t+70.
     */
    static void touch(View v, float... xs) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 10, 0));
        for (int i = 1; i < xs.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], 10, 0));
    }

    /** The colour each tab button shows, "selected" or "plain". */
    String tabs() {
        StringBuilder b = new StringBuilder();
        // Any background colour other than this resource colour counts as "plain".
        int selected = ContextCompat.getColor(screen, R.color.museumWelcomeScreenHeadlineSelectedButtonColor);
        for (int id : new int[]{R.id.infoButton, R.id.exhibitionButton, R.id.contactButton}) {
            View v = screen.findViewById(id);
            // Absent buttons are skipped, so a two-page screen gives two words, for example
            // "selected plain".
            if (v == null) continue;
            // A LayerDrawable background is read from its first layer's GradientDrawable colour
            // list (its default colour); any other background is read as a ColorDrawable. A
            // background of some third kind would throw ClassCastException.
            int colour = v.getBackground() instanceof LayerDrawable
                    ? ((GradientDrawable) ((LayerDrawable) v.getBackground()).getDrawable(0)).getColor().getDefaultColor()
                    : ((ColorDrawable) v.getBackground()).getColor();
            b.append(colour == selected ? "selected " : "plain ");
        }
        // trim() removes the space after the last word, giving "selected plain plain".
        return b.toString().trim();
    }

    @Test
    public void opensOnInfoTabWithRatingAmenitiesDescriptionAndHours() throws Exception {
        open(1);
        View info = page(MuseumInfoFragment.class);
        // A fresh screen shows page 0, and only the first tab carries the selected colour.
        assertEquals(0, pager().getCurrentItem());
        assertEquals("selected plain plain", tabs());
        assertEquals("Old Town Museum", text(info, R.id.museumName));
        assertEquals("4.6", text(info, R.id.museumGlobalRating));
        // Amenity icons follow the amenity rows stored for museum 1: wifi and elevator are shown,
        // and parking is GONE.
        assertEquals(View.VISIBLE, info.findViewById(R.id.wifi).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.elevator).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.parking).getVisibility());
        // trim() keeps surrounding whitespace in the rendered text out of the comparison.
        assertEquals("The story of the old town.", text(info, R.id.description).trim());
        assertEquals("Tue–Sun 10:00–18:00", text(info, R.id.open_hours).trim());
    }

    @Test
    public void logoZoomsAndBackZoomsOutFirst() throws Exception {
        open(1);
        page(MuseumInfoFragment.class).findViewById(R.id.MuseumLogo).performClick();
        settle(500);
        // Tapping the logo shows the enlarged view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.expandView).getVisibility());
        // The first back press only closes the zoom; the activity must not be finishing
        // afterwards.
        screen.onBackPressed();
        settle(500);
        assertEquals(View.GONE, screen.findViewById(R.id.expandView).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void listedFlagReloadsTheMuseumInThatLanguage() throws Exception {
        // The reload answer is the fixture with the language and two names replaced, so the reload
        // is visible on both the info page and the exhibition row.
        api.answer("/api/museum/1", fixture.replace("en-US", "pl-PL")
                .replace("Old Town Museum", "Muzeum Starego Miasta").replace("The Market Square", "Rynek"));
        open(1);
        View info = page(MuseumInfoFragment.class);
        touch(info.findViewById(R.id.pl_PL), 5);
        settle(1500);
        // get(0) is the first request to this path, and it must ask for pl-PL through the lang
        // query parameter.
        assertEquals("pl-PL", api.requests("/api/museum/1").get(0).getRequestUrl().queryParameter("lang"));
        assertEquals("Muzeum Starego Miasta", text(info, R.id.museumName));
        // The exhibitions page is rebuilt from the reloaded data too, not only the info page.
        assertEquals("Rynek", text(rows().getChildAt(0), R.id.exhibitionName));
    }

    @Test
    public void languageWithoutTranslationSaysSo() throws Exception {
        // The language is offered, but reloading in it fails with status 500.
        api.answer("/api/museum/1", new MockResponse().setResponseCode(500));
        open(1);
        View info = page(MuseumInfoFragment.class);
        // Not offered by the server: the flag keeps its "no translation" handler
        info.findViewById(R.id.de_DE).performClick();
        assertEquals(screen.getString(R.string.noTranslationAlertTittle), ShadowToast.getTextOfLatestToast());
        // Offered, but no text in it to be had: the museum stays as it was
        touch(info.findViewById(R.id.pl_PL), 5);
        settle(1500);
        // After the failed reload a connection toast appears and the name remains in English.
        assertEquals(screen.getString(R.string.problems_connecting_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals("Old Town Museum", text(info, R.id.museumName));
    }

    @Test
    public void exhibitionsTabListsPermanentAndTemporaryWithRatings() throws Exception {
        open(1);
        ViewGroup rows = rows();
        // Museum 1 has two rows, the permanent exhibition first and the temporary one second.
        assertEquals(2, rows.getChildCount());
        assertEquals("The Market Square", text(rows.getChildAt(0), R.id.exhibitionName));
        assertEquals("Permanent exhibition", text(rows.getChildAt(0), R.id.exhibitionType));
        // A delta of 0 requires the rating bar to hold exactly 4.5.
        assertEquals(4.5f, ((SimpleRatingBar) rows.getChildAt(0).findViewById(R.id.avg_exhibition_rating)).getRating(), 0);
        assertEquals("Maps of the City", text(rows.getChildAt(1), R.id.exhibitionName));
        // A temporary row shows the label, a newline and a space, then the date. The expected date
        // comes from CustomRecyclerAdapter.getDate applied to the same number, so the check
        // follows that method's format.
        assertEquals(screen.getString(R.string.temporary_exhibition) + "\n " + CustomRecyclerAdapter.getDate(1896177600),
                text(rows.getChildAt(1), R.id.exhibitionType));
        assertEquals(3.5f, ((SimpleRatingBar) rows.getChildAt(1).findViewById(R.id.avg_exhibition_rating)).getRating(), 0);
    }

    @Test
    public void exhibitionImageAndInfoButtonOpenItsDialog() throws Exception {
        open(1);
        View row = rows().getChildAt(1);
        // The image opens the description dialog for its row, here the temporary exhibition, so
        // the date view is shown.
        row.findViewById(R.id.exhibitionImage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Maps of the City", ((TextView) dialog.findViewById(R.id.exhibitionName)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.exhibitionTemporaryDate).getVisibility());
        assertEquals("3.5", ((TextView) dialog.findViewById(R.id.averageGradeValue)).getText().toString());
        // Both the average grade and the user's own grade appear as text.
        assertEquals("4", ((TextView) dialog.findViewById(R.id.userGradeValue)).getText().toString());
        dialog.findViewById(R.id.closeDialog).performClick();
        assertFalse(dialog.isShowing());

        // The info button opens the same kind of dialog. Its sightsee button starts VisitMuseum
        // with exhibition 12 under "e".
        row.findViewById(R.id.getInfoButton).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.sightseeButton).performClick();
        Intent visit = shadowOf(app).getNextStartedActivity();
        assertEquals(VisitMuseum.class.getName(), visit.getComponent().getClassName());
        assertEquals(12, ((Exhibition) visit.getParcelableExtra("e")).getSource_id());

        // One dialog object opened a second time
        ExhibitionDescriptionDialog again = new ExhibitionDescriptionDialog(screen);
        // showDialog is called twice on one object with a null second argument. The dialog must
        // still be showing and must show the second exhibition.
        again.showDialog(screen.museum.getExhibitions().get(0), null, MuseumWelcomeScreen.TYPE.MUSEUM_TYPE);
        again.showDialog(screen.museum.getExhibitions().get(1), null, MuseumWelcomeScreen.TYPE.MUSEUM_TYPE);
        assertTrue(again.isShow());
        assertEquals("Maps of the City", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.exhibitionName)).getText().toString());
    }

    @Test
    public void favouriteToggleIsStored() throws Exception {
        open(1);
        rows().getChildAt(0).findViewById(R.id.addToFav).performClick();
        // art_Source_ID -1 is the value an exhibition favourite is stored with;
        // FavoritesActivityTest creates its exhibition favourite the same way.
        Favorite stored = db().getFavorite().queryBuilder().where().eq("exhibition_id", 11).and().eq("art_Source_ID", -1).queryForFirst();
        assertTrue(stored.is_favorite());
        rows().getChildAt(0).findViewById(R.id.addToFav).performClick();
        // refresh rereads the same row. It reads false only if the second click updated that row,
        // not if it created another one.
        db().getFavorite().refresh(stored);
        assertFalse(stored.is_favorite());
    }

    @Test
    public void sightseeOpensTheVisit() throws Exception {
        open(1);
        rows().getChildAt(0).findViewById(R.id.sightsee).performClick();
        Intent visit = shadowOf(app).getNextStartedActivity();
        assertEquals(VisitMuseum.class.getName(), visit.getComponent().getClassName());
        assertEquals(11, ((Exhibition) visit.getParcelableExtra("e")).getSource_id());
        assertEquals(MuseumWelcomeScreen.TYPE.MUSEUM_TYPE, visit.getSerializableExtra("type"));
        assertEquals("en-US", visit.getStringExtra("lang"));
        // true is the default, so the check also fails if the extra is missing.
        assertFalse(visit.getBooleanExtra("userLangChoose", true));
    }

    @Test
    public void countyObjectShowsInfoAndContactOnly() throws Exception {
        // Source id 4 is a county object, which has no exhibitions tab.
        open(4);
        assertEquals(2, pager().getAdapter().getCount());
        assertNull(screen.findViewById(R.id.exhibitionButton));
        assertEquals("selected plain", tabs());
        View info = page(MuseumInfoFragment.class);
        // Here the exhibition list sits inside the info page itself. Its rows hide the type text
        // with INVISIBLE, not GONE.
        ViewGroup rows = info.findViewById(R.id.ExhibitionList);
        assertEquals("Wooden Church", text(rows.getChildAt(0), R.id.exhibitionName));
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.exhibitionType).getVisibility());
        rows.getChildAt(0).findViewById(R.id.sightsee).performClick();
        // Sightsee from an object's row starts the visit with OBJECT_TYPE.
        assertEquals(MuseumWelcomeScreen.TYPE.OBJECT_TYPE, shadowOf(app).getNextStartedActivity().getSerializableExtra("type"));

        screen.findViewById(R.id.contactButton).performClick();
        // With two pages the contact tab is index 1; for a museum it is index 2.
        assertEquals(1, pager().getCurrentItem());
        assertEquals("plain selected", tabs());
        View contact = page(MuseumContactFragment.class);
        assertEquals(View.GONE, contact.findViewById(R.id.websiteContainer).getVisibility());
        // A single phone is shown in contactPhone rather than in the multiple-phones container.
        assertEquals("+48 12 555 04 44", text(contact, R.id.contactPhone));
        assertEquals("Rynek 1, Niepołomice", text(contact, R.id.address));
    }

    @Test
    public void contactTabShowsWebsiteAddressPhonesAndMail() throws Exception {
        open(1);
        screen.findViewById(R.id.contactButton).performClick();
        View contact = page(MuseumContactFragment.class);
        assertEquals("https://old-town.example/", text(contact, R.id.contactUrl));
        assertEquals("ul. Rynkowa 12 31-001 Kraków, małopolskie", text(contact, R.id.address));
        ViewGroup phones = contact.findViewById(R.id.multiplePhonesContainer);
        // Museum 1 yields two children in the phone container, and the second child holds a phone
        // number.
        assertEquals(2, phones.getChildCount());
        assertEquals("+48 12 555 01 02", ((TextView) phones.getChildAt(1)).getText().toString());

        contact.findViewById(R.id.address).performClick();
        // Tapping the address starts an ACTION_VIEW intent whose daddr query parameter is the
        // address text.
        Intent directions = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("ul. Rynkowa 12 31-001 Kraków, małopolskie", directions.getData().getQueryParameter("daddr"));

        touch(contact.findViewById(R.id.mailIcon), 5);
        // The intent started by the mail icon carries the ACTION_SEND under EXTRA_INTENT, so the
        // test unwraps it first.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@old-town.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void swipesAndTabTapsAgree() throws Exception {
        open(1);
        screen.findViewById(R.id.contactButton).performClick();
        settle(300);
        assertEquals(2, pager().getCurrentItem());
        assertEquals("plain plain selected", tabs());
        // The height on the contact page is kept for comparison after the swipe.
        int page = pager().getHeight();
        // A drag from x=20 to x=260 moves the pager back one page, from 2 to 1. The tabs must
        // follow the swipe just as they follow taps.
        touch(pager(), 20, 60, 100, 140, 180, 220, 260);
        settle(1000);
        assertEquals(1, pager().getCurrentItem());
        assertEquals("plain selected plain", tabs());
        assertTrue("the pager takes the exhibitions page's height", pager().getHeight() != page);
        screen.findViewById(R.id.infoButton).performClick();
        settle(300);
        assertEquals(0, pager().getCurrentItem());
        assertEquals("selected plain plain", tabs());
    }

    @Test
    public void serverDownShowsTheMuseumFromTheDatabase() throws Exception {
        // Shutting the server and clearing the active network makes the screen fall back to the
        // museum it received in the intent and to the stored rows.
        api.server.shutdown();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(1);
        assertEquals(screen.getString(R.string.no_connection_enable_wifi), ShadowToast.getTextOfLatestToast());
        assertEquals("Old Town Museum", text(page(MuseumInfoFragment.class), R.id.museumName));
        // No language list: every flag says there is no translation
        page(MuseumInfoFragment.class).findViewById(R.id.pl_PL).performClick();
        assertEquals(screen.getString(R.string.noTranslationAlertTittle), ShadowToast.getTextOfLatestToast());
        // Rebuilt after the process was dropped: the museum is asked of the API, then read locally
        controller.recreate();
        screen = controller.get();
        settle(1500);
        assertEquals("Old Town Museum", text(page(MuseumInfoFragment.class), R.id.museumName));
        // Both stored exhibitions still appear after the activity is recreated with no server.
        assertEquals(2, rows().getChildCount());
        // Rebuilt in a device language no museum row is stored in: the screen says so and closes
        Locale device = Locale.getDefault();
        // try/finally restores the default locale, so later tests in the same JVM run in the
        // device's locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            controller.recreate();
            settle(1500);
            assertEquals(screen.getString(R.string.problems_connecting_try_again), ShadowToast.getTextOfLatestToast());
            // controller.get() is the activity built by this recreate, and it closes itself.
            assertTrue(controller.get().isFinishing());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void languageListErrorOrNoDataLeavesTheFlagsAsTheyAre() throws Exception {
        // A 500 status for the language list leaves every flag with the "no translation" toast.
        api.answer("/api/available-languages", new MockResponse().setResponseCode(500));
        open(1);
        page(MuseumInfoFragment.class).findViewById(R.id.pl_PL).performClick();
        assertEquals(screen.getString(R.string.noTranslationAlertTittle), ShadowToast.getTextOfLatestToast());
        // The second open() builds a new activity, this time with data null; the flags must again
        // stay unchanged.
        api.answer("/api/available-languages", "{\"data\":null}");
        open(1);
        page(MuseumInfoFragment.class).findViewById(R.id.pl_PL).performClick();
        assertEquals(screen.getString(R.string.noTranslationAlertTittle), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoFailingAfterThePagesWereRemovedIsIgnored() throws Exception {
        // Image requests fail with 404, but only after a 500 ms header delay, so the failure
        // arrives after the pages are gone.
        api.answer("/images/", new MockResponse().setResponseCode(404).setHeadersDelay(500, TimeUnit.MILLISECONDS));
        controller = Robolectric.buildActivity(MuseumWelcomeScreen.class, new Intent(app, MuseumWelcomeScreen.class)
                .putExtra("m", db().getMuseumDAO().queryForEq("source_id", 1).get(0))).setup();
        screen = controller.get();
        // Only 100 ms are allowed, so the logo request is still pending when the fragments are
        // removed.
        settle(100);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // commitNow removes each fragment that has a view at once, before the image answer can
            // arrive.
            if (f.getView() != null) screen.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        }
        // Waits until the logo request reaches the server. settle(3000) then lets the delayed 404
        // reach the screen, and the activity must survive it.
        VisitFixture.until(() -> !api.requests("/images/logo-1").isEmpty());
        settle(3000);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void contactWithoutAnyAddressLeavesItEmpty() throws Exception {
        Museum m = db().getMuseumDAO().queryForEq("source_id", 1).get(0);
        // The street is cleared in the stored row before the screen reads it.
        m.setStreet(null);
        db().getMuseumDAO().update(m);
        open(1);
        screen.findViewById(R.id.contactButton).performClick();
        // With no address parts the address text is an empty string.
        assertEquals("", text(page(MuseumContactFragment.class), R.id.address));
    }
}
