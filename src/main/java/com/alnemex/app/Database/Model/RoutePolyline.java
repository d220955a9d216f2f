package com.alnemex.app.Database.Model;

/**
 * Gson target for a route's "overview_polyline" object: points is the encoded polyline that
 * PolyUtil.decode turns into positions.
 */
public class RoutePolyline {

    private String points;

    public String getPoints() {
        return points;
    }
}
