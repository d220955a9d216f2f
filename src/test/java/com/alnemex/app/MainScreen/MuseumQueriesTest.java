/*
 * Checks, through MainScreenFixture, the requests MainActivity makes for museums and how group
 * filters combine with search. One test reads the lang, offset and limit of every recorded
 * /api/museum/ request, then counts the local museum store after launch. The other sets a search
 * text, ticks popup groups with the filter helper and compares the rows' order.
 */
package com.alnemex.app.MainScreen;

import static com.alnemex.app.MainScreen.MainScreenFixture.CITY;
import static com.alnemex.app.MainScreen.MainScreenFixture.rows;
import static com.alnemex.app.MainScreen.MainScreenFixture.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnemex.app.R;
import com.alnemex.app.TestApi;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;

/** The rules the museum list rests on: the API's paging stages, and the order and matching of its queries. */
@RunWith(RobolectricTestRunner.class)
public class MuseumQueriesTest {
    @Rule
    public TestApi api = new TestApi();
    MainScreenFixture screen;

    @After
    public void close() {
        // Closes the screen after each test so the next one starts without a live activity.
        screen.close();
    }

    @Test
    public void museumsLoadInThreeStagesAndAllAreStored() throws Exception {
        // 75 museums, more than the first page of 70.
        screen = new MainScreenFixture(api, MainScreenFixture.grid(75));
        MainActivity a = screen.launch();

        List<String> stages = new ArrayList<>();
        for (okhttp3.mockwebserver.RecordedRequest r : api.requests("/api/museum/")) {
            HttpUrl url = r.getRequestUrl();
            assertEquals("en-US", url.queryParameter("lang"));
            stages.add(url.queryParameter("offset") + "/" + url.queryParameter("limit"));
        }
        // The first request asks for 70 with no offset, the second for 630 from offset 70, and the
        // third for the rest from 700 with no limit. The fixture reads a missing offset as 0 and a
        // missing limit as unlimited, so with 75 museums the second page returns 5 and the third
        // none, yet the third request is still made.
        assertEquals(Arrays.asList("null/70", "70/630", "700/null"), stages);
        // All 75 museums end up in the local store.
        assertEquals(75, a.getHelper().getMuseumDAO().countOf());
    }

    @Test
    public void groupFilterKeepsSearchAndNearestFirst() {
        screen = new MainScreenFixture(api, CITY);
        MainActivity a = screen.launch();
        ((TextView) a.findViewById(R.id.search_bar)).setText("a");
        TestApi.settle(1000);

        // With search "a" active, ticking row 0 (Galleries) must keep both filters and show the
        // matching galleries nearest first.
        filter(a, 0);
        assertEquals(Arrays.asList("Riverside Gallery", "Łódź Poster Gallery"), rows(a));

        ((TextView) a.findViewById(R.id.search_bar)).setText("");
        TestApi.settle(1000);
        // With search cleared, ticking row 1 must bring back all four rows in distance order.
        filter(a, 1);
        assertEquals(Arrays.asList("Old Town", "Printing", "Riverside Gallery", "Łódź Poster Gallery"), rows(a));
    }

    /** Ticks the groups at the given rows of the filter popup and closes it. */
    static void filter(MainActivity a, int... groups) {
        touch(a.findViewById(R.id.filters));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.filter_listView);
        // getChildAt counts visible children, so g matches the adapter position only while the
        // list is scrolled to the top.
        for (int g : groups) list.performItemClick(list.getChildAt(g), g, 0);
        popup.getContentView().findViewById(R.id.btn_close_popup).performClick();
        // Lets the list refresh after the popup closes, before the caller reads the rows.
        TestApi.settle(1000);
    }
}
