/*
 * Stand-in for Google Play services' maps VisibleRegion: the corners of the map's visible (padded)
 * area that the app reads and the box around them, as Projection.getVisibleRegion computes them.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearRight, LatLng farLeft, LatLng farRight, LatLngBounds latLngBounds) {
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
        this.latLngBounds = latLngBounds;
    }
}
