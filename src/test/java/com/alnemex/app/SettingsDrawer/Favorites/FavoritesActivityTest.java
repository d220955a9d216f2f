/*
 * Robolectric tests of FavoritesActivity. favourites() stores three Favorite rows for exhibition
 * 12: the exhibition itself (art -1), art work 1004 marked, and 1005 unmarked. open() builds the
 * activity and waits 1 s for loading. The list shows only the marked rows. Its data comes from
 * /api/exhibition/12 when the server answers and from the stored exhibition and art rows when it
 * is down.
 */
package com.alnemex.app.SettingsDrawer.Favorites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnemex.app.Database.Model.Exhibition;
import com.alnemex.app.Database.Model.Favorite;
import com.alnemex.app.R;
import com.alnemex.app.SettingsDrawer.DrawerData;
import com.alnemex.app.TestApi;
import com.alnemex.app.VisitMuseum.VisitMuseum;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
    @Rule
    public TestApi api = new TestApi().answer("/api/log", "{}");

    /** Exhibition 12 and its art work 1004 marked as favourites (as the museum and visit screens do), plus one unmarked. */
    void favourites() throws Exception {
        Dao<Favorite, Integer> dao = TestApi.db().getFavorite();
        // The exhibition favourite uses art id -1, the same value the museum screen's favourite
        // check queries.
        dao.create(new Favorite(-1, true, 12, Favorite.FAVORITE_TYPE.EXHIBITION));
        dao.create(new Favorite(1004, true, 12, Favorite.FAVORITE_TYPE.ARTWORK));
        // Stored as not favourite, so it must not appear; the list counts 2.
        dao.create(new Favorite(1005, false, 12, Favorite.FAVORITE_TYPE.ARTWORK));
    }

    Activity open() {
        Activity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        TestApi.settle(1000);
        return activity;
    }

    static String name(ListView list, int row) {
        // Each row's title, exhibition or art work name, is shown in museumNameRecord.
        return ((TextView) list.getChildAt(row).findViewById(R.id.museumNameRecord)).getText().toString();
    }

    @Test
    public void listsFavouriteExhibitionAndArtWorkRefreshedFromApi() throws Exception {
        favourites();
        api.answer("/api/exhibition/12", DrawerData.json("exhibition"));
        Activity activity = open();

        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        assertEquals("Guilds and Crafts", name(list, 0));
        assertEquals("Goldsmiths' Guild Sign", name(list, 1));
        // The exhibition is requested twice while the list loads, and the test pins that count.
        assertEquals(2, api.requests("/api/exhibition/12").size());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingBar).getVisibility());
    }

    @Test
    public void tapOpensVisitAtArtWorkAndLongPressZoomsItsImage() throws Exception {
        favourites();
        api.answer("/api/exhibition/12", DrawerData.json("exhibition"));
        Activity activity = open();
        ListView list = activity.findViewById(R.id.list);

        // A long press on a row's image shows it enlarged in expanded_image.
        list.getChildAt(1).findViewById(R.id.museumLogo).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expanded_image).getVisibility());

        list.getChildAt(1).performClick();
        Intent visit = shadowOf(activity).getNextStartedActivity();
        assertEquals(VisitMuseum.class.getName(), visit.getComponent().getClassName());
        // A tap on the art work row starts the visit at art 1004 within exhibition 12.
        assertEquals(1004, visit.getIntExtra("artID", 0));
        assertEquals(12, ((Exhibition) visit.getParcelableExtra("e")).getSource_id());
    }

    @Test
    public void withoutFavouritesShowsEmptyView() {
        Activity activity = open();

        // With no stored favourites the empty view is shown, the loading bar is hidden, and no
        // exhibition is requested.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noFavoritesContent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingBar).getVisibility());
        assertEquals(0, api.requests("/api/exhibition/").size());
    }

    @Test
    public void offlineShowsFavouritesFromDatabase() throws Exception {
        favourites();
        // The exhibition and its first art work are stored from the same JSON before the server
        // stops, so the list can be built from the database alone.
        Exhibition stored = new Gson().fromJson(DrawerData.json("exhibition"),
                com.alnemex.app.Database.ApiEnvelopes.ExhibitionEnvelope.class).getData().get(0);
        TestApi.db().getExhibitionDAO().create(stored);
        TestApi.db().getArtWorkDAO().create(stored.getArts().get(0));
        api.server.shutdown();
        Activity activity = open();

        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        assertEquals("Goldsmiths' Guild Sign", name(list, 1));
    }
}
