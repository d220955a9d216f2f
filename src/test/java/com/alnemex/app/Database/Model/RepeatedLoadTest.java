package com.alnemex.app.Database.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alnemex.app.ApiHandlers.ApiHelper;
import com.alnemex.app.Database.ApiEnvelopes.ExhibitionEnvelope;
import com.alnemex.app.Database.ApiEnvelopes.MuseumApiEnvelope;
import com.alnemex.app.Database.ApiEnvelopes.MuseumEventApiEnvelope;
import com.alnemex.app.Database.ApiEnvelopes.QrOverrideApiEnvelope;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.TestApi;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The API's data as the screens store it (MainActivity's museum list, VisitMuseum's exhibition,
 * the upcoming events, Start's QR overrides), loaded again: rows are updated, not added.
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatedLoadTest {
    @Rule
    public TestApi api = new TestApi();
    private ORMDatabaseHelper db;

    @Before
    public void openDatabase() {
        db = TestApi.db();
    }

    @After
    public void closeDatabase() {
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void aSecondLoadUpdatesTheStoredRows() throws Exception {
        answer("en-US", "Museum of Łódź Textiles");
        loadAndStore();
        answer("en-US", "Textile Museum");
        loadAndStore();

        assertCounts(1, 1, 2, 2, 2, 3, 2);
        Museum museum = db.getMuseumDAO().queryForAll().get(0);
        assertEquals("Textile Museum", museum.getMuseum_name());
        assertEquals("Lodz Textiles", museum.getAscii_name());
        assertNotNull(db.getQrOverride().queryBuilder().where().eq("qr_data", "https://museumapp.example/api?e=11&a=90").and().eq("object_id", 1002).queryForFirst());
    }

    @Test
    public void theSameSourceIdInAnotherLanguageIsAnotherRow() throws Exception {
        answer("en-US", "Museum of Łódź Textiles");
        loadAndStore();
        answer("pl-PL", "Muzeum Włókiennictwa");
        loadAndStore();

        // museums, exhibitions, art works and events per language; phones, images and QR overrides
        // have no language
        assertCounts(2, 2, 4, 4, 2, 3, 2);
        assertEquals("Muzeum Włókiennictwa", db.getMuseumDAO().queryBuilder().where().eq("language", "pl-PL").queryForFirst().getMuseum_name());
    }

    private void answer(String lang, String museumName) throws Exception {
        api.answer("/api/museum/", fixture("museum.json", lang).replace("Museum of Łódź Textiles", museumName))
                .answer("/api/exhibition/", fixture("exhibition.json", lang))
                .answer("/api/museum-event/", fixture("events.json", lang))
                .answer("/api/qr-overrides", fixture("qr-overrides.json", lang));
    }

    /** Loads each answer through ApiHelper and stores it with the DAO calls the screens make. */
    private void loadAndStore() throws Exception {
        MuseumApiEnvelope museums = load(cb -> ApiHelper.getMuseumWithParams(cb, RuntimeEnvironment.getApplication(), new HashMap<>(), "0"));
        for (Museum m : museums.getData()) {
            for (Phones p : m.getPhones()) db.getPhonesDAO().createOrUpdate(p);
            for (Exhibition e : m.getExhibitions()) {
                e.setLanguage(m.getLanguage());
                db.getExhibitionDAO().createOrUpdate(e);
            }
            db.getMuseumDAO().createOrUpdate(m);
        }
        ExhibitionEnvelope exhibition = load(cb -> ApiHelper.getSingleExhibition(cb, RuntimeEnvironment.getApplication(), new HashMap<>(), 11, "0"));
        db.getExhibitionDAO().createOrUpdate(exhibition.getData().get(0));
        for (ArtWork a : exhibition.getData().get(0).getArts()) {
            db.getArtWorkDAO().createOrUpdate(a);
            for (Image i : a.getImages()) db.getImageDAO().createOrUpdate(i);
        }
        MuseumEventApiEnvelope events = load(cb -> ApiHelper.getMuseumEvents(cb, RuntimeEnvironment.getApplication(), -1, "en-US", -1));
        for (MuseumEvent e : events.getData()) db.getMuseumEventDAO().createOrUpdate(e);
        QrOverrideApiEnvelope overrides = load(cb -> ApiHelper.getQrOverride(cb, RuntimeEnvironment.getApplication()));
        for (QrOverride q : overrides.getData()) db.getQrOverride().createOrUpdate(q);
    }

    private void assertCounts(long museums, long exhibitions, long arts, long events, long phones, long images, long overrides) throws Exception {
        assertEquals("museums", museums, db.getMuseumDAO().countOf());
        assertEquals("exhibitions", exhibitions, db.getExhibitionDAO().countOf());
        assertEquals("art works", arts, db.getArtWorkDAO().countOf());
        assertEquals("events", events, db.getMuseumEventDAO().countOf());
        assertEquals("phones", phones, db.getPhonesDAO().countOf());
        assertEquals("images", images, db.getImageDAO().countOf());
        assertEquals("QR overrides", overrides, db.getQrOverride().countOf());
    }

    interface Request<T> {
        void send(Callback<T> callback);
    }

    private static <T> T load(Request<T> request) {
        AtomicReference<T> body = new AtomicReference<>();
        request.send(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                body.set(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        for (int i = 0; i < 50 && body.get() == null; i++) TestApi.settle(100);
        assertNotNull(body.get());
        return body.get();
    }

    static String fixture(String name, String lang) {
        return TestApi.resource("/database/" + name).replace("en-US", lang);
    }
}
