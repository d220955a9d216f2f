/*
 * Checks that News, opened with a TestApi rule that answers only the log endpoint, shows its
 * no-news view and keeps the no-favorites view gone.
 */
package com.alnemex.app.SettingsDrawer.News;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.alnemex.app.R;
import com.alnemex.app.TestApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Rule
    public TestApi api = new TestApi().answer("/api/log", "{}");

    @Test
    public void showsItsEmptyView() {
        Activity news = Robolectric.buildActivity(News.class).setup().get();

        assertEquals(View.VISIBLE, news.findViewById(R.id.noNewsContent).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.noFavoritesContent).getVisibility());
    }
}
