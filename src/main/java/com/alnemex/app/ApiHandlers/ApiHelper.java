/*
 * Sends the app's signed requests to the museum API and hands each Retrofit Call to the caller's
 * callback through enqueue. Each public method stores the application context in mContext and
 * reads the device's ANDROID_ID. It signs that id with sha1 over uuid, last_call and salt, then
 * merges its own parameters into the base map from getQueryMap, which adds location and
 * installation id and writes a timestamp preference. mContext must be set before getQueryMap runs,
 * because that method reads the field instead of taking a context. Results arrive only through the
 * supplied callbacks.
 */
package com.alnemex.app.ApiHandlers;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.alnemex.app.Database.ApiEnvelopes.ArtEnvelope;
import com.alnemex.app.Database.ApiEnvelopes.AvailableLanguagesEnvelope;
import com.alnemex.app.Database.ApiEnvelopes.ExhibitionEnvelope;
import com.alnemex.app.Database.ApiEnvelopes.MuseumApiEnvelope;
import com.alnemex.app.Database.ApiEnvelopes.MuseumEventApiEnvelope;
import com.alnemex.app.Database.ApiEnvelopes.QrOverrideApiEnvelope;
import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.app.Logs.ApiLogEnvelope;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

public class ApiHelper {
    public static String uuid;
    /**
     * Appended after the device id and last_call before hashing, so it never appears in the
     * request itself.
     */
    private static String salt = "API_SALT_PLACEHOLDER";
    static String test_sign = "TEST_SIGN_PLACEHOLDER";
    private static final String LAST_MUSEUM_EVENT_CALL_TIMESTAMP = "last_museum_event";
    /**
     * Shared by every method here; each public method assigns it before calling getQueryMap, which
     * depends on it.
     */
    public static Context mContext;


    public static void getQrOverride(Callback<QrOverrideApiEnvelope> callback, Context context) {
        HashMap<String, String> params = new HashMap<>();
        // Stores the application context rather than the caller's, so the static field does not
        // keep an activity alive.
        mContext = context.getApplicationContext();
        // Fixed at 0 here, so this signature depends only on the device id and salt.
        String last_call = "0";

        String uuid = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The signature is the SHA-1 of ANDROID_ID, last_call and salt joined in that order; for
        // example, id abc with last_call 0 hashes abc0 followed by salt.
        String sign = sha1(uuid + last_call + salt);
        params.put("last_call", last_call);
        // Lowercased because bytesToHex emits uppercase hex digits.
        sign = sign.toLowerCase();
        params.put("sign", sign);


        //get retrofit instance
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Although this request has nothing to do with museum events, getQueryMap still stamps the
        // LAST_MUSEUM_EVENT_CALL_TIMESTAMP preference with the current time.
        Map<String, String> queryMap = getQueryMap(LAST_MUSEUM_EVENT_CALL_TIMESTAMP,params);
        Call<QrOverrideApiEnvelope> qrOverrideCall = apiService.getQrOverride(queryMap);
        qrOverrideCall.enqueue(callback);
    }

    public static void sendLog(Callback<ApiLogEnvelope> callback, Context context, ApiLogEnvelope apiEnvelope) {
        HashMap<String, String> params = new HashMap<>();
        mContext = context.getApplicationContext();
        String last_call = "0";

        String uuid = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String sign = sha1(uuid + last_call + salt);
        params.put("last_call", last_call);
        sign = sign.toLowerCase();
        params.put("sign", sign);


        //get retrofit instance
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The empty key still gets a timestamp from getQueryMap; several methods here share that
        // empty key.
        Map<String, String> queryMap = getQueryMap("",params);
        // The log envelope travels as the POST body, while the signature and location stay in the
        // query string.
        Call<ApiLogEnvelope> logApiEnvelopeCall = apiService.sendLog(queryMap, apiEnvelope);
        logApiEnvelopeCall.enqueue(callback);
    }

    public static void getSingleExhibition(Callback<ExhibitionEnvelope> callback, Context context, Map<String, String> params, int exhibition_id, String lastCall) {

        mContext = context.getApplicationContext();

        String uuid = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String sign = sha1(uuid + lastCall + salt);
        // Writes last_call and sign into the caller's map, so the caller sees these entries after
        // the call returns.
        params.put("last_call", lastCall);
        sign = sign.toLowerCase();
        params.put("sign", sign);

        //get retrofit instance for museums
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Map<String, String> queryMap = getQueryMap(LAST_MUSEUM_EVENT_CALL_TIMESTAMP,params);
        Call<ExhibitionEnvelope> exhibitionCall = apiService.getSingleExhibition(String.valueOf(exhibition_id), queryMap);

        exhibitionCall.enqueue(callback);
    }


    /**
     * The caller supplies last_call, and it is both sent and hashed, so the signature changes with
     * it.
     */
    public static void getMuseumWithParams(Callback<MuseumApiEnvelope> callback, Context context, Map<String, String> params, String last_call) {

        mContext = context.getApplicationContext();

        String uuid = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String sign = sha1(uuid + last_call + salt);
        String appName = mContext.getPackageName();
        // When the package name contains cracow in any letter case, a fixed city filter is added
        // as the fraze parameter.
        if (appName.toLowerCase().contains("cracow")) {
            params.put("fraze", "{\"city\":\"Kraków\"}");
        }

        params.put("last_call", last_call);
        sign = sign.toLowerCase();
        params.put("sign", sign);

        //get retrofit instance for museums
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Map<String, String> queryMap = getQueryMap(LAST_MUSEUM_EVENT_CALL_TIMESTAMP,params);

        Call<MuseumApiEnvelope> museumCall = apiService.getMuseum(queryMap);

        museumCall.enqueue(callback);
    }

    /**
     * Unlike getMuseumWithParams, this builds its own map, so no caller map is changed; the museum
     * id goes into the URL path.
     */
    public static void getMuseumWithParamsByID(Callback<MuseumApiEnvelope> callback, Context context, String lastCall, int museum_id, String lang) {

        mContext = context.getApplicationContext();
        Map<String, String> params = new HashMap<>();
        params.put("last_call", lastCall);

        String uuid = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        params.put("lang", lang);

        String sign = sha1(uuid + lastCall + salt);

        sign = sign.toLowerCase();
        params.put("sign", sign);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Map<String, String> queryMap = getQueryMap(LAST_MUSEUM_EVENT_CALL_TIMESTAMP,params);
        Call<MuseumApiEnvelope> museumCall = apiService.getMuseumByID(String.valueOf(museum_id), queryMap);
        museumCall.enqueue(callback);
    }

    /**
     * Sends the rating as a POST with rating in the query string; for example, rate 4 for
     * exhibition 12 posts to api/rate/12 with rating=4. The signature here always uses last_call
     * 0.
     */
    public static void rateArt(Callback<JsonObject> callback, Context context, int exhibitionID, int rate) {
        mContext = context.getApplicationContext();
        String lastCall = "0";


        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("rating", String.valueOf(rate));
        params.put("last_call", lastCall);

        String uuid = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String sign = sha1(uuid + lastCall + salt);

        sign = sign.toLowerCase();
        params.put("sign", sign);

        Map<String, String> queryMap = getQueryMap("",params);
        Call<JsonObject> call = apiService.rateArtWork(exhibitionID, queryMap);
        call.enqueue(callback);
    }


    public static void getArt(Callback<ArtEnvelope> callback, Context context, int exhibitionID, String language) {
        mContext = context.getApplicationContext();
        String lastCall = "0";

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Map<String, String> params = new HashMap<>();
        params.put("lang", language);
        params.put("last_call", lastCall);

        String uuid = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);


        String sign = sha1(uuid + lastCall + salt);

        sign = sign.toLowerCase();
        params.put("sign", sign);

        Map<String, String> queryMap = getQueryMap("",params);

        Call<ArtEnvelope> call = apiService.getArt(String.valueOf(exhibitionID), queryMap);
        call.enqueue(callback);
    }

    /**
     * Uses the same endpoint as getArt; the only differences are the id passed in the exhibition
     * path slot and the extra single=true parameter.
     */
    public static void getSingleArt(Callback<ArtEnvelope> callback, Context context, int artID, String language) {
        mContext = context.getApplicationContext();
        String lastCall = "0";

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Map<String, String> params = new HashMap<>();
        params.put("lang", language);
        params.put("single", "true");
        params.put("last_call", lastCall);

        String uuid = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);


        String sign = sha1(uuid + lastCall + salt);

        sign = sign.toLowerCase();
        params.put("sign", sign);

        Map<String, String> queryMap = getQueryMap("",params);

        Call<ArtEnvelope> call = apiService.getArt(String.valueOf(artID), queryMap);
        call.enqueue(callback);
    }

    /**
     * The museum id is sent as an id query parameter here, not in the path.
     */
    public static void getAvailableLanguages(Callback<AvailableLanguagesEnvelope> callback, Context context, int museum_id) {
        mContext = context.getApplicationContext();
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(museum_id));
        String lastCall = "0";
        params.put("last_call", lastCall);

        String uuid = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String sign = sha1(uuid + lastCall + salt);

        sign = sign.toLowerCase();
        params.put("sign", sign);

        Map<String, String> queryMap = getQueryMap("",params);
        Call<AvailableLanguagesEnvelope> call = apiService.getAvailableLanguages(queryMap);

        call.enqueue(callback);
    }

    /**
     * Returns null when either exception is caught. Otherwise it returns 40 uppercase hex
     * characters, because SHA-1 produces 20 bytes.
     */
    static String sha1(String toHash) {
        String hash = null;
        byte[] bytes = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");

            bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();

            hash = bytesToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return hash;
    }

    /**
     * Index n holds the hex digit for value n, so a nibble 0..15 maps straight to its character.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Turns each byte into two hex digits, high nibble first, so the output is twice the input
     * length; for example, 0x3F gives v 63, 63>>>4 = 3 and 63&0x0F = 15, producing 3F.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF maps a negative byte into 0..255; for example, -1 becomes 255 and
            // prints FF instead of indexing the table with a negative value.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static void getMuseumEvents(Callback<MuseumEventApiEnvelope> callback, Context context, int museum_id, String language,int limit) {
        mContext = context.getApplicationContext();
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        PreferenceHelper.getLastCallPreferences(context,"UPCOMING_EVENT_LAST_CALL");

        // A limit of -1 leaves the limit parameter out of the request entirely.
        if(limit != -1) {
            params.put("limit", String.valueOf(limit));
        }
        String lastCall = "0";
        params.put("last_call", lastCall);
        params.put("lang", language);

        String uuid = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String sign = sha1(uuid + lastCall + salt);
        sign = sign.toLowerCase();
        params.put("sign", sign);

        Map<String, String> queryMap = getQueryMap("",params);
        String param = String.valueOf(museum_id);
        // A museum id of -1 puts an empty path segment in place, so the request goes to
        // api/museum-event/ with no id.
        if (museum_id == -1) param = "";
        Call<MuseumEventApiEnvelope> call = apiService.getMuseumEvent(param, queryMap);

        call.enqueue(callback);
    }

    /**
     * Caller entries are applied after the base entries, so a caller key such as lat would replace
     * the stored location.
     */
    private static Map<String, String> getQueryMap(String timePreference, Map<String,String> additionalParams) {
        Map<String, String> queryMap = getQueryMap(timePreference);
        queryMap.putAll(additionalParams);
        return queryMap;
    }

    /**
     * Reads mContext, so it relies on the calling method having assigned it first.
     */
    private static Map<String, String> getQueryMap(String timePreference) {
        String uuid = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        LatLng coordinate = PreferenceHelper.getLocation(mContext);
        String lat = String.valueOf(coordinate.latitude);
        String lng = String.valueOf(coordinate.longitude);
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("lat", lat);
        queryMap.put("lng", lng);
        queryMap.put("installation_id", uuid);

        // Stores the current epoch milliseconds under timePreference on every request, including
        // when the key is empty.
        PreferenceHelper.saveString(mContext, timePreference, String.valueOf(System.currentTimeMillis()));

        return queryMap;
    }

}
