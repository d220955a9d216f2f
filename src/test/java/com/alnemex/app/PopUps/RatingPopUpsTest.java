/*
 * Robolectric tests of the rating pop-ups in VisitMuseum, opened through VisitFixture's sightsee()
 * visit of exhibition 12. The rate window comes either from the toolbar's rateMe button or by
 * itself, some time after the visit reaches art work page 2. assertRatingSent waits for the POST
 * to /api/rate/12 and checks the query rating, the stored user_rating and the rateChanged flag.
 * The tests also check that leaving and returning to the last page still gives a single pop-up,
 * and that an exhibition already rated gets none.
 */
package com.alnemex.app.PopUps;

import static com.alnemex.app.TestApi.db;
import static com.alnemex.app.VisitMuseum.VisitFixture.page;
import static com.alnemex.app.VisitMuseum.VisitFixture.popUp;
import static com.alnemex.app.VisitMuseum.VisitFixture.sightsee;
import static com.alnemex.app.VisitMuseum.VisitFixture.swipeTo;
import static com.alnemex.app.VisitMuseum.VisitFixture.touch;
import static com.alnemex.app.VisitMuseum.VisitFixture.visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnemex.app.R;
import com.alnemex.app.TestApi;
import com.alnemex.app.VisitMuseum.VisitFixture;
import com.alnemex.app.VisitMuseum.VisitMuseum;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RatingPopUpsTest {
    @Rule
    public TestApi api = VisitFixture.api();

    void assertRatingSent(String rating) throws Exception {
        // The rating is sent in the background, so the check waits until the server has recorded
        // the request.
        VisitFixture.until(() -> !api.requests("/api/rate/12").isEmpty());
        RecordedRequest sent = api.requests("/api/rate/12").get(0);
        assertEquals("POST", sent.getMethod());
        assertEquals(rating, sent.getRequestUrl().queryParameter("rating"));
        // The rating is also written to the stored exhibition row.
        assertEquals(Integer.parseInt(rating), db().getExhibitionDAO().queryForEq("source_id", 12).get(0).getUser_rating());
        // Exactly one exhibition row is marked rateChanged after one rating.
        assertEquals(1, db().getExhibitionDAO().queryBuilder().where().eq("rateChanged", true).countOf());
    }

    @Test
    public void rateWindowSendsTheRatingAndTheVisitReturnsThatItChanged() throws Exception {
        VisitMuseum visit = visit(sightsee()).get();
        VisitFixture.openToolbar(visit);
        touch(page(visit).findViewById(R.id.rateMe));
        ((RatingBar) popUp(R.id.ratingPop)).setRating(4);
        // Gives the sending code time to run after setRating.
        TestApi.settle(500);
        assertRatingSent("4");
        visit.onBackPressed();
        // Back after a rating ends the visit with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(visit).getResultCode());
    }

    @Test
    public void lastArtWorkOffersTheRatePopUpByItself() throws Exception {
        VisitMuseum visit = visit(sightsee()).get();
        swipeTo(visit, 2);
        // Waits 5.5 s on the last page for the delayed pop-up to appear.
        TestApi.settle(5500);
        TextView title = (TextView) popUp(R.id.rateTitle);
        assertEquals(visit.getString(R.string.rate_exhibition), title.getText().toString());
        ((RatingBar) title.getRootView().findViewById(R.id.ratingPop)).setRating(5);
        TestApi.settle(500);
        // Once the rating is set, the pop-up's title changes to the thanks text.
        assertEquals(visit.getString(R.string.thanksForRate), title.getText().toString());
        assertRatingSent("5");
    }

    @Test
    public void backOnTheLastArtWorkWithinTheDelayOffersOneRatePopUp() {
        VisitMuseum visit = visit(sightsee()).get();
        swipeTo(visit, 2);
        swipeTo(visit, 1);
        // Page 2 is left and reached again before any pop-up appears.
        swipeTo(visit, 2);
        TestApi.settle(6500);
        ShadowWindowManagerImpl windows = Shadow.extract(visit.getSystemService(WindowManager.class));
        int shown = 0;
        // Counts window roots that are shown and contain a rate title; the count must be exactly
        // 1.
        for (View root : windows.getViews()) {
            if (root.isShown() && root.findViewById(R.id.rateTitle) != null) shown++;
        }
        assertEquals(1, shown);
    }

    @Test
    public void anExhibitionAlreadyRatedGetsNoRatePopUp() {
        // Exhibition 12 is answered with user_rating 3 instead of 0.
        api.answer("/api/exhibition/12", VisitFixture.JSON.replace("\"user_rating\": 0", "\"user_rating\": 3"));
        VisitMuseum visit = visit(sightsee()).get();
        swipeTo(visit, 2);
        // Waits 11 s, longer than the waits that give a pop-up in the other tests, and still finds
        // none.
        TestApi.settle(11000);
        assertNull(popUp(R.id.rateTitle));
    }
}
