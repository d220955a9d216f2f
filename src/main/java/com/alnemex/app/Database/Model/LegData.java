package com.alnemex.app.Database.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for one entry of a route's "legs" array. Only the leg's start position is read.
 */
public class LegData {

    @SerializedName("start_location")
    private StartLocation startLocation;

    public StartLocation getStartLocation() {
        return startLocation;
    }

    /**
     * The "start_location" object: {"lat": .., "lng": ..}.
     */
    public static class StartLocation {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
