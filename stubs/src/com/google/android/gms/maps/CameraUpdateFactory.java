/*
 * Stand-in for Google Play services' maps CameraUpdateFactory: the camera changes the app and the
 * stand-in map ask for (Web-Mercator maths in Projection).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Each factory method wraps a step that rebuilds the camera from a target and zoom alone, so no
 * step carries over bearing or tilt. The Maps SDK's newLatLng, by contrast, moves only the target
 * and keeps them.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((camera, tileSize) -> CameraPosition.fromLatLngZoom(latLng, camera.zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((camera, tileSize) -> CameraPosition.fromLatLngZoom(latLng, zoom));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((camera, tileSize) -> CameraPosition.fromLatLngZoom(camera.target, camera.zoom + 1));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((camera, tileSize) -> CameraPosition.fromLatLngZoom(camera.target, camera.zoom - 1));
    }

    /** Centres the bounds at the greatest zoom that fits them in width x height px less padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate((camera, tileSize) -> {
            double west = Projection.x(bounds.southwest.longitude);
            double east = Projection.x(bounds.northeast.longitude);
            if (east < west) east += 1;
            double north = Projection.y(bounds.northeast.latitude);
            double south = Projection.y(bounds.southwest.latitude);
            double scale = Math.min((width - 2 * padding) / ((east - west) * tileSize),
                    (height - 2 * padding) / ((south - north) * tileSize));
            LatLng centre = new LatLng(Projection.lat((north + south) / 2), Projection.lng((west + east) / 2));
            return CameraPosition.fromLatLngZoom(centre, (float) (Math.log(scale) / Math.log(2)));
        });
    }
}
