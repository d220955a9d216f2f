/*
 * Declares the Retrofit endpoints of the museum API; each method returns a Call that ApiHelper
 * enqueues. Query-map methods receive the location, installation id and signature built in
 * ApiHelper, while Path parameters fill the id segment of the URL. A path that starts with a slash
 * resolves from the host root of the base URL; the others resolve relative to the base URL's path.
 */
package com.alnemex.app.ApiHandlers;

import com.google.gson.JsonObject;
import com.alnemex.app.Database.ApiEnvelopes.ArtEnvelope;
import com.alnemex.app.Database.ApiEnvelopes.AvailableLanguagesEnvelope;
import com.alnemex.app.Database.ApiEnvelopes.ExhibitionEnvelope;
import com.alnemex.app.Database.ApiEnvelopes.MuseumApiEnvelope;
import com.alnemex.app.Database.ApiEnvelopes.MuseumEventApiEnvelope;
import com.alnemex.app.Database.ApiEnvelopes.QrOverrideApiEnvelope;
import com.alnemex.app.Database.Model.Routes;
import com.alnemex.app.Logs.ApiLogEnvelope;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    /**
     * Both direction methods target the same endpoint; getRoutePolyline adds a waypoints
     * parameter.
     */
    @GET("api/directions/json")
    Call<Routes> getDirection(@Query("origin") String origin,
                              @Query("destination") String destination,
                              @Query("mode") String travel_mode);

    @GET("api/directions/json")
    Call<Routes> getRoutePolyline(@Query("origin") String origin,
                                  @Query("destination") String destination,
                                  @Query("waypoints") String waypoints,
                                  @Query("mode") String travel_mode);


    /**
     * The leading slash makes this path ignore any path part of BASE_URL, unlike the relative api/
     * paths.
     */
    @GET("/api/qr-overrides")
    Call<QrOverrideApiEnvelope> getQrOverride(@QueryMap Map<String, String> queryMap);


    @GET("api/museum/")
    Call<MuseumApiEnvelope> getMuseum(
            @QueryMap Map<String, String> queryMap
    );

    @GET("api/museum/{museum_id}")
    Call<MuseumApiEnvelope> getMuseumByID(
            @Path("museum_id") String museum_id,
            @QueryMap Map<String, String> queryMap
    );

    @GET("api/exhibition/{exhibition_id}")
    Call<ExhibitionEnvelope> getSingleExhibition(
            @Path("exhibition_id") String exhibition_id,
            @QueryMap Map<String, String> queryMap
    );

    @GET("api/available-languages")
    Call<AvailableLanguagesEnvelope> getAvailableLanguages(@QueryMap Map<String, String> queryMap);

    @GET("api/art/{exhibition_id}")
    Call<ArtEnvelope> getArt(
            @Path("exhibition_id") String exhibition_id,
            @QueryMap Map<String, String> queryMap
    );

    /**
     * A POST with no body that takes its id as an int, while the GET endpoints take String ids.
     */
    @POST("/api/rate/{exhibition_id}")
    Call<JsonObject> rateArtWork(@Path("exhibition_id") int exhibition_id, @QueryMap Map<String,String> queryMap);

    /**
     * Declares org.json's JSONObject as its response type, not Gson's JsonObject.
     */
    @GET("api/rate/{exhibition_id}")
    Call<JSONObject> getRating(@Path("exhibition_id") String id,
                               @QueryMap Map<String, String> queryMap);

    /**
     * An empty museum_id yields api/museum-event/ with no trailing id.
     */
    @GET("api/museum-event/{museum_id}")
    Call<MuseumEventApiEnvelope> getMuseumEvent(@Path("museum_id") String museum_id,
                                                @QueryMap Map<String, String> queryMap);

    /**
     * The only endpoint here that sends a request body, which the Gson converter serializes.
     */
    @POST("/api/log")
    Call<ApiLogEnvelope> sendLog(@QueryMap Map<String, String> queryMap, @Body ApiLogEnvelope apiLogEnvelope);

}
