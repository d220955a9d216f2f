/*
 * Maps one row of the route_markers table for ORMLite: a position, name, content and image, tagged
 * with route_id and an order number num. compareTo orders markers by num, so sorting a list puts
 * them in num order.
 */
package com.alnemex.app.Database.Model;

import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = RouteMarker.ROUTE_MARKERS_TABLE_NAME)
public class RouteMarker implements Comparable<RouteMarker> {
    public static final String ROUTE_MARKERS_TABLE_NAME = "route_markers";
    /**
     * This is a supplied key, not a generated one, so set it before creating the row.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private int route_id;

    @DatabaseField
    private int num;

    @DatabaseField
    private String marker_name;

    @DatabaseField
    private String marker_content;

    @DatabaseField
    private double lat;

    @DatabaseField
    private double lng;

    @DatabaseField
    private String image;


    /**
     * ORMLite uses this no-arg constructor to build markers from rows before it fills their
     * fields.
     */
    public RouteMarker() {
    }

    public RouteMarker(int id, int route_id, int num, String marker_name, String marker_content, double lat, double lng, String image) {
        this.id = id;
        this.route_id = route_id;
        this.num = num;
        this.marker_name = marker_name;
        this.marker_content = marker_content;
        this.lat = lat;
        this.lng = lng;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRouteId() {
        return route_id;
    }

    public String getImage() {
        return image;
    }

    public int getNum() {
        return num;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getMarkerName() {
        return marker_name;
    }

    public String getMarker_content() {
        return marker_content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setRouteId(int route_id) {
        this.route_id = route_id;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setMarkerName(String marker_name) {
        this.marker_name = marker_name;
    }

    public void setMarker_content(String marker_content) {
        this.marker_content = marker_content;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Orders markers by num, lowest first. Comparing num 3 against num 1 returns 2, so the marker
     * numbered 1 sorts first. Equal nums return 0, and no other field breaks the tie.
     */
    @Override
    public int compareTo(@NonNull RouteMarker o) {
        return this.num - o.getNum();
    }
}
