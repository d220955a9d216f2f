/*
 * Checks on the museum list, run under Robolectric, that the drawer button opens the left drawer
 * and that its list has one row per target screen, each row's click starting that screen. The
 * TestApi rule serves the API and gives the test a new database. MainScreenFixture builds and
 * launches the main activity for a city, and the fixture is closed after each test.
 */
package com.alnemex.app.SettingsDrawer;

import static com.alnemex.app.MainScreen.MainScreenFixture.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import com.alnemex.app.MainScreen.MainActivity;
import com.alnemex.app.MainScreen.MainScreenFixture;
import com.alnemex.app.R;
import com.alnemex.app.SettingsDrawer.Favorites.FavoritesActivity;
import com.alnemex.app.SettingsDrawer.History.HistoryActivity;
import com.alnemex.app.SettingsDrawer.News.News;
import com.alnemex.app.SettingsDrawer.Routes.RoutesActivity;
import com.alnemex.app.SettingsDrawer.Settings.Settings;
import com.alnemex.app.SettingsDrawer.UpcomingEvents.UpcomingEventsActivity;
import com.alnemex.app.Start;
import com.alnemex.app.TestApi;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer of the museum list: opened by its button, seven items, each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {
    @Rule
    public TestApi api = new TestApi();
    /**
     * Assigned inside the test, after the rule has started its server, and closed again by
     * close().
     */
    MainScreenFixture screen;

    @After
    public void close() {
        screen.close();
    }

    @Test
    public void drawerOpensWithSevenItemsEachOpeningItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        screen = new MainScreenFixture(api, MainScreenFixture.CITY);
        MainActivity a = screen.launch();
        DrawerLayout drawer = a.findViewById(R.id.drawerLayout);

        touch(a.findViewById(R.id.settingsDrawer));
        // The decor view goes through a frame so the opening the touch started is applied before
        // the drawer's state is checked.
        MainScreenFixture.frame(a.getWindow().getDecorView());
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        ListView items = a.findViewById(R.id.settingsList);
        // Index k of this array must match row k of the drawer list, so adding or moving a drawer
        // item means changing this array the same way.
        Class<?>[] screens = {UpcomingEventsActivity.class, HistoryActivity.class, News.class, FavoritesActivity.class,
                RoutesActivity.class, Settings.class, Start.class};
        assertEquals(screens.length, items.getAdapter().getCount());
        Intent next = null;
        for (int k = 0; k < screens.length; k++) {
            items.performItemClick(items.getChildAt(k), k, 0);
            // Reading the next started activity also takes it off Robolectric's queue, so each
            // intent is matched to the row just clicked.
            next = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[k].getName(), next.getComponent().getClassName());
        }
        // After the loop, next holds the last row's intent, the one for Start, which must ask it
        // to exit and clear the task.
        assertTrue(next.getBooleanExtra("exit", false));
        // The mask keeps only the CLEAR_TASK bit, so other flags on the intent do not fail the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
