/*
 * Stores and reads small typed settings in SharedPreferences: screen size, location, a wifi
 * timestamp, and strings, booleans and ints under the key constants below. Each access first picks
 * one of two private preference files by checking whether the package name contains "cracow", so
 * such a package keeps its values apart from any other package. The read and write methods also
 * put the chosen file into the static appPreference field. Each getter returns a fixed default for
 * a key that was never written, and the screen-size getters treat 0 as an empty cache.
 */
package com.alnemex.app.HandlersAndHelpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.LatLng;

public class PreferenceHelper {

    public final static String PREFERENCES_NAME_CRACOW = "GUIDES_4_ART_CRACOW_USER_PREFERENCES";
    public final static String PREFERENCES_NAME = "GUIDES_4_ART_USER_PREFERENCES";
    /**
     * Overwritten by the read and write methods with the file they just selected, so it holds
     * whichever file the latest call chose, and stays null until such a call.
     */
    public static SharedPreferences appPreference;

    public static final String TRANSLATION_CHOOSE = "TRANSLATION_CHOOSER";
    /**
     * saveLocation and getLocation pair X with latitude and Y with longitude.
     */
    public static final String CURRENT_LOCATION_X = "CURRENT_LOCATION_X";
    public static final String CURRENT_LOCATION_Y = "CURRENT_LOCATION_Y";
    public static final String LANGUAGE_LIST_POSITION = "LANGUAGE_LIST_POSITION";
    public static final String APP_LANGUAGE = "APP_LANGUAGE";
    public static final String MUSEUM_LAST_CALL = "GUIDES_4_ART2.0_GET_MUSEUM_LAST_CALL";
    public static final String MUSEUM_LAST_CALL_CRACOW = "GUIDES_4_ART_CRACOW_GET_MUSEUM_LAST_CALL";
    public static final String GET_SINGLE_MUSEUM_LAST_CALL = "MUSEUM_LAST_CALL";
    public static final String RATE_ART_LAST_CALL = "RATE_ART_LAST_CALL";
    public static final String UPCOMING_EVENT_LAST_CALL = "UPCOMING_EVENT_LAST_CALL";
    public static final String ART_WORK_LAST_CALL = "ART_WORK_LAST_CALL";
    /**
     * Used as the fallback for every key read through getStringPreferences, not only language
     * keys.
     */
    public static final String DEFAULT_LANG_STRING_VALUE = "pl";
    public static final int DEFAULT_INT_VALUE = 0;
    /**
     * Returned by getLastCallPreferences for a key that was never saved.
     */
    private static final String NO_LAST_CALL = "0";
    private final static String WIFI_TIMESTAMP = "WIFI_TIMESTAMP";
    /**
     * Returned by getNoWifiTimestamp until saveWifiTimestamp has stored a value.
     */
    private final static long DEFAULT_WIFI_TIMESTAMP = 0;
    /**
     * Used for both coordinates, so getLocation yields (0, 0) when nothing was saved.
     */
    private static final float DEFAULT_LOCATION_VALUE = 0.00f;
    public final static String ALNEMEX2_ANDROID_PACKAGE_NAME = "app";
    public final static String ALNEMEX_CRACOW_ANDROID_PACKAGE_NAME = "cracow";
    public static final String NOTIFICATIONS = "NOTIFICATION";
    public static final String HEADSET = "HEADSET_REQUIRED";
    public static final String SCREEN_WIDTH = "SCREEN_WIDTH";
    public static final String SCREEN_HEIGHT = "SCREEN_HEIGHT";



    public static void saveBoolean(Context mContext, String preferenceName, boolean value) {
        String packageName = mContext.getPackageName();
        // The check ignores case, so "Cracow" or "CRACOW" in the package name also picks the
        // Cracow file.
        if (packageName.toLowerCase().contains(ALNEMEX_CRACOW_ANDROID_PACKAGE_NAME)) {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME_CRACOW, Context.MODE_PRIVATE);
        }
        else {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor saveEditor = appPreference.edit();
        // apply() puts the value in memory and schedules the disk write; the commit() after it on
        // the same editor is a synchronous write that blocks the calling thread until it returns.
        saveEditor.putBoolean(preferenceName, value).apply();
        saveEditor.commit();
    }

    /**
     * Makes the same file choice as the other methods but returns the SharedPreferences itself and
     * leaves appPreference unchanged, so a caller can read or edit types this class has no method
     * for.
     */
    public static SharedPreferences getPreferences(Context context){
        String packageName = context.getPackageName();
        if (packageName.toLowerCase().contains(ALNEMEX_CRACOW_ANDROID_PACKAGE_NAME)) {
            return context.getSharedPreferences(PREFERENCES_NAME_CRACOW, Context.MODE_PRIVATE);
        }
        else {
            return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }

    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context){
        // A stored 0 means the width is not cached yet: the first call reads the current display
        // width in pixels and saves it, and later calls return that saved value even if the
        // display or orientation changes.
        int width = getIntPreferences(context, SCREEN_WIDTH);
        if(width == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            saveInt(context, SCREEN_WIDTH, width);
        }
        return width;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context){
        // Same caching as getScreenWidth, e.g. a 1080x1920 screen first measured in portrait
        // stores 1920, and 1920 is still returned after rotating to landscape.
        int height = getIntPreferences(context, SCREEN_HEIGHT);
        if(height == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            height = metrics.heightPixels;
            saveInt(context, SCREEN_HEIGHT, height);
        }
        return height;
    }

    public static boolean getBooleanPreferences(Context mContext, String preferenceName)
    {
        String packageName = mContext.getPackageName();
        if (packageName.toLowerCase().contains(ALNEMEX_CRACOW_ANDROID_PACKAGE_NAME)) {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME_CRACOW, Context.MODE_PRIVATE);
        }
        else {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        // A boolean that was never saved reads as true, so a flag counts as enabled until
        // saveBoolean stores false.
        return appPreference.getBoolean(preferenceName, true);
    }
    public static int getIntPreferences(Context mContext, String preferenceName){
        String packageName = mContext.getPackageName();
        if (packageName.toLowerCase().contains(ALNEMEX_CRACOW_ANDROID_PACKAGE_NAME)) {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME_CRACOW, Context.MODE_PRIVATE);
        }
        else {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        // A missing key and a stored 0 both return 0; the screen-size getters rely on this to
        // detect an empty cache.
        return appPreference.getInt(preferenceName, DEFAULT_INT_VALUE);
    }

    public static void saveInt(Context mContext, String preferenceName, int value){
        String packageName = mContext.getPackageName();
        if (packageName.toLowerCase().contains(ALNEMEX_CRACOW_ANDROID_PACKAGE_NAME)) {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME_CRACOW, Context.MODE_PRIVATE);
        }
        else {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor saveEditor = appPreference.edit();
        // Same apply-then-commit sequence as saveBoolean.
        saveEditor.putInt(preferenceName, value).apply();
        saveEditor.commit();
    }
      public static String getStringPreferences(Context mContext, String preferenceName)
    {
        String packageName = mContext.getPackageName();
        if (packageName.toLowerCase().contains(ALNEMEX_CRACOW_ANDROID_PACKAGE_NAME)) {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME_CRACOW, Context.MODE_PRIVATE);
        }
        else {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        // A missing key returns "pl", whatever the key is.
        return appPreference.getString(preferenceName, DEFAULT_LANG_STRING_VALUE);

    }

    public static String getLastCallPreferences(Context mContext, String preferenceName)
    {
        String packageName = mContext.getPackageName();
        if (packageName.toLowerCase().contains(ALNEMEX_CRACOW_ANDROID_PACKAGE_NAME)) {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME_CRACOW, Context.MODE_PRIVATE);
        }
        else {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        // A missing key returns "0" rather than null, so callers can compare or parse it without a
        // null check.
        return appPreference.getString(preferenceName, NO_LAST_CALL);

    }

    public static void saveString(Context mContext, String preferenceName, String value){

        String packageName = mContext.getPackageName();
        if (packageName.toLowerCase().contains(ALNEMEX_CRACOW_ANDROID_PACKAGE_NAME)) {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME_CRACOW, Context.MODE_PRIVATE);
        }
        else {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor saveEditor = appPreference.edit();
        saveEditor.putString(preferenceName, value).apply();
        saveEditor.commit();
    }
    public static LatLng getLocation(Context mContext){
        String packageName = mContext.getPackageName();

        if (packageName.toLowerCase().contains(ALNEMEX_CRACOW_ANDROID_PACKAGE_NAME)) {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME_CRACOW, Context.MODE_PRIVATE);
        }
        else {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }

        // Values are stored as float and widened to double in the LatLng; with nothing saved both
        // are 0, so this (0, 0) cannot be told apart from a stored position at that point.
        float latitude = appPreference.getFloat(CURRENT_LOCATION_X, DEFAULT_LOCATION_VALUE);
        float longitude = appPreference.getFloat(CURRENT_LOCATION_Y, DEFAULT_LOCATION_VALUE);

        return new LatLng(latitude, longitude);
    }

    public static void saveLocation(Context mContext, LatLng currentlatLng){

        String packageName = mContext.getPackageName();
        if (packageName.toLowerCase().contains(ALNEMEX_CRACOW_ANDROID_PACKAGE_NAME)) {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME_CRACOW, Context.MODE_PRIVATE);
        }
        else {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor saveEditor = appPreference.edit();
        // The cast to float keeps about 7 significant digits: for a latitude between 32 and 64
        // degrees the float step is 2^-18, about 0.0000038 degrees, so the stored value can be off
        // by about half that.
        saveEditor.putFloat(CURRENT_LOCATION_X, (float)currentlatLng.latitude).apply();
        // The first apply() has already saved the latitude alone; this one saves the longitude as
        // well, and commit() then writes both synchronously.
        saveEditor.putFloat(CURRENT_LOCATION_Y, (float)currentlatLng.longitude).apply();
        saveEditor.commit();
    }

    public static long getNoWifiTimestamp(Context mContext){
        String packageName = mContext.getPackageName();
        if (packageName.toLowerCase().contains(ALNEMEX_CRACOW_ANDROID_PACKAGE_NAME)) {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME_CRACOW, Context.MODE_PRIVATE);
        }
        else {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        // Returns 0 until a timestamp has been saved, so callers get 0 both for "never saved" and
        // for a stored 0.
        return appPreference.getLong(WIFI_TIMESTAMP, DEFAULT_WIFI_TIMESTAMP);
}

    public static void saveWifiTimestamp(Context mContext, long timestamp){

        String packageName = mContext.getPackageName();
        if (packageName.toLowerCase().contains(ALNEMEX_CRACOW_ANDROID_PACKAGE_NAME)) {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME_CRACOW, Context.MODE_PRIVATE);
        }
        else {
            appPreference = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor saveEditor = appPreference.edit();
        // Same apply-then-commit sequence as the other save methods.
        saveEditor.putLong(WIFI_TIMESTAMP, timestamp).apply();
        saveEditor.commit();
    }

}
