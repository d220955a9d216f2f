/*
 * Builds the Retrofit client used for every API call. It pairs a Gson converter with an OkHttp
 * client that waits up to five minutes to connect or read. getClient builds a new instance from
 * the current BASE_URL on each call, so the URL set by changeBaseUrl carries into later requests.
 */
package com.alnemex.app.ApiHandlers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Holds the instance built most recently; getClient overwrites it on each call instead of
     * reusing it.
     */
    private static Retrofit retrofit = null;
    public static String BASE_URL = "https://beta.museumguide.example/";

    /**
     * simple method to create instance of RETROFIT CLIENT
     */

    public static Retrofit getClient() {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .setLenient()
                .create();

        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(getOkHTTPClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit;
    }

    public static OkHttpClient getOkHTTPClient() {
        return new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES).build();
    }

    public static void changeBaseUrl(String newUrl) {
        BASE_URL = newUrl;
        // Uses a default Gson converter without the date format; later getClient calls rebuild
        // from the updated BASE_URL.
        retrofit = new Retrofit.Builder()
                .baseUrl(newUrl)
                .client(getOkHTTPClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
