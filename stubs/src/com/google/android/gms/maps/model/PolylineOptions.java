/*
 * Stand-in for Google Play services' maps PolylineOptions: the points of a line for
 * GoogleMap.addPolyline (defaults as in the real class: 10 px wide, black).
 */
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return 10;
    }

    public int getColor() {
        return Color.BLACK;
    }
}
