/*
 * Maps a route row, holding an id and a name, for ORMLite. It can also carry a list of RouteMarker
 * objects in memory.
 */
package com.alnemex.app.Database.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "route")
public class Route {

    /**
     * id = true means the caller supplies the key; the database does not generate it.
     */
    @DatabaseField(id = true)
    int id;

    @DatabaseField
    String route_name;

    List<RouteMarker> routeMarkerList;

    public Route() {

    }

    public Route(int id, String route_name) {
        this.id = id;
        this.route_name = route_name;
    }

    public Route(int id, String route_name, List<RouteMarker> routeMarkerList) {
        this.id = id;
        this.route_name = route_name;
        this.routeMarkerList = routeMarkerList;
    }

    public int getId() {
        return id;
    }

    public List<RouteMarker> getRouteMarkerList() {
        return routeMarkerList;
    }

    public String getRouteName() {
        return route_name;
    }

    public void setRouteMarkerList(List<RouteMarker> routeMarkerList) {
        this.routeMarkerList = routeMarkerList;
    }

    public void setRouteName(String route_name) {
        this.route_name = route_name;
    }
    public void setId(int id) {
        this.id = id;
    }
}
