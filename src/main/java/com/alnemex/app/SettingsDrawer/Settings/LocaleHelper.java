package com.alnemex.app.SettingsDrawer.Settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;

import java.util.Locale;

/**
 * Keeps the app language chosen in Settings. The language ("pl") and country ("PL") are saved in
 * the app preferences and applied as the default locale and the resources' configuration, so
 * every screen that compares Locale.getDefault() with the tag it started with sees the change.
 */
public class LocaleHelper {

    private static final String APP_COUNTRY = "APP_COUNTRY";

    /**
     * Saves the choice and applies it at once.
     */
    public static void setLocale(Context context, String language, String country) {
        PreferenceHelper.saveString(context, PreferenceHelper.APP_LANGUAGE, language);
        PreferenceHelper.saveString(context, APP_COUNTRY, country);
        updateResources(context, language, country);
    }

    /**
     * The saved language, or the current default locale's language when none was chosen.
     */
    public static String getLanguage(Context context) {
        return PreferenceHelper.getPreferences(context).getString(PreferenceHelper.APP_LANGUAGE,
                Locale.getDefault().getLanguage());
    }

    /**
     * The saved country, or the current default locale's country when none was chosen.
     */
    public static String getCountryCodeData(Context context) {
        return PreferenceHelper.getPreferences(context).getString(APP_COUNTRY,
                Locale.getDefault().getCountry());
    }

    /**
     * Sets the default locale and updates the configuration of the context's resources and of
     * the application's, so screens created afterwards read their strings in that language.
     */
    public static void updateResources(Context context, String language, String country) {
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);

        updateConfiguration(context.getResources(), locale);
        updateConfiguration(context.getApplicationContext().getResources(), locale);
    }

    private static void updateConfiguration(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
