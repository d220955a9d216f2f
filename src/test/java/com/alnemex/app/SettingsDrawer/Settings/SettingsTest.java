/*
 * Tests the Settings screen under Robolectric. It covers the language dialog's preselection, and
 * what choosing a language does to the default locale, to Settings itself and to a stopped
 * HistoryActivity. It also checks that the headset and push switches persist through
 * PreferenceHelper. The default locale is saved when the test instance is built and restored after
 * each test, since these tests change it.
 */
package com.alnemex.app.SettingsDrawer.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alnemex.app.Database.Model.History;
import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.app.R;
import com.alnemex.app.SettingsDrawer.DrawerData;
import com.alnemex.app.SettingsDrawer.History.HistoryActivity;
import com.alnemex.app.TestApi;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TestApi api = new TestApi().answer("/api/log", "{}");
    final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Opens the language dialog of a new Settings screen. */
    static ListView languageDialog() {
        Activity settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.chooseLanguageItem).performClick();
        // ShadowDialog returns the most recently shown dialog, so each call reads the dialog of
        // its own new Settings screen.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void languageDialogPreselectsTheCurrentLanguage() {
        Locale.setDefault(Locale.GERMANY);

        ListView languages = languageDialog();

        // With the German default locale, the checked row must be the one labelled Deutsch.
        assertEquals("Deutsch", languages.getItemAtPosition(languages.getCheckedItemPosition()));
    }

    @Test
    public void choosingALanguageSwitchesTheAppAndItsMuseumData() throws Exception {
        Locale.setDefault(Locale.US);
        TestApi.db().getHistoryDAO().create(new History("museum", 1, 12, 1717236000L));
        api.answer("/api/museum/", DrawerData.json("museum"));
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        // The history screen is paused and stopped, as when Settings is opened over it.
        history.pause().stop();

        ListView languages = languageDialog();
        // Choosing row 0 must make pl_PL the default locale and restart Settings.
        languages.performItemClick(languages.getChildAt(0), 0, 0);
        assertEquals(new Locale("pl", "PL"), Locale.getDefault());
        Intent reload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.class.getName(), reload.getComponent().getClassName());

        history.restart().resume();
        TestApi.settle(1000);
        // After resuming, the history screen must refetch museum 1 exactly once, with the new
        // language tag in its query.
        assertEquals(1, api.requests("/api/museum/1?").stream().filter(r -> r.getPath().contains("lang=pl-PL")).count());
    }

    @Test
    public void headsetAndPushSwitchesAreSavedAndShownAgain() {
        Activity settings = Robolectric.buildActivity(Settings.class).setup().get();
        // The headset switch starts checked on a fresh install.
        assertTrue(((CheckBox) settings.findViewById(R.id.headsetRequiredCheckBox)).isChecked());
        settings.findViewById(R.id.headsetRequiredItem).performClick();
        // One tap on each row must store HEADSET_REQUIRED and NOTIFICATION as false.
        settings.findViewById(R.id.pushNotificationItem).performClick();
        assertFalse(PreferenceHelper.getBooleanPreferences(settings, "HEADSET_REQUIRED"));
        assertFalse(PreferenceHelper.getBooleanPreferences(settings, "NOTIFICATION"));

        // A new Settings screen reads the saved values back into its checkboxes.
        Activity again = Robolectric.buildActivity(Settings.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.headsetRequiredCheckBox)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.pushNotificationCheckBox)).isChecked());
        // Tapping push again turns it back on, and the next screen shows it checked.
        again.findViewById(R.id.pushNotificationItem).performClick();
        assertTrue(((CheckBox) Robolectric.buildActivity(Settings.class).setup().get()
                .findViewById(R.id.pushNotificationCheckBox)).isChecked());
    }
}
