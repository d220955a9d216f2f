/*
 * Gson target for one route object, mapping the JSON keys "legs" and "overview_polyline" onto a
 * list of LegData and a RoutePolyline.
 */
package com.alnemex.app.Database.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataRoute {

    @SerializedName("legs")
    private List<LegData> legsList;

    @SerializedName("overview_polyline")
    private RoutePolyline routePolyline;

    public List<LegData> getLegsList() {
        return legsList;
    }

    public void setLegsList(List<LegData> legsList) {
        this.legsList = legsList;
    }

    public RoutePolyline getRoutePolyline() {
        return routePolyline;
    }

    public void setRoutePolyline(RoutePolyline routePolyline) {
        this.routePolyline = routePolyline;
    }

}
