/*
 * Stand-in for Google Play services' maps Projection: Web-Mercator at 256 dp tiles over the
 * camera and the map view's size at the time GoogleMap.getProjection was called. The camera
 * target sits at the centre of the area inside the map's padding; the visible region is that area.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final double targetX;
    private final double targetY;
    private final double worldSize;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    Projection(CameraPosition camera, float tileSize, int width, int height,
               int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        targetX = x(camera.target.longitude);
        targetY = y(camera.target.latitude);
        worldSize = tileSize * Math.pow(2, camera.zoom);
        left = paddingLeft;
        top = paddingTop;
        right = width - paddingRight;
        bottom = height - paddingBottom;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - targetX;
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        return new Point((int) Math.round((left + right) / 2.0 + dx * worldSize),
                (int) Math.round((top + bottom) / 2.0 + (y(location.latitude) - targetY) * worldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = targetX + (point.x - (left + right) / 2.0) / worldSize;
        double y = targetY + (point.y - (top + bottom) / 2.0) / worldSize;
        return new LatLng(lat(Math.max(0, Math.min(1, y))), lng(x));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(left, bottom));
        LatLng nearRight = fromScreenLocation(new Point(right, bottom));
        LatLng farLeft = fromScreenLocation(new Point(left, top));
        LatLng farRight = fromScreenLocation(new Point(right, top));
        return new VisibleRegion(nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    /** Longitude to world x in [0, 1). */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to world y, 0 at the north edge and 1 at the south edge. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lng(double x) {
        return x * 360 - 180;
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
