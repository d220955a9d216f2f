package com.alnemex.app.MainScreen.MainActivityMapHandler;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Map item for the cluster manager. position decides grouping, and tittle becomes the marker
 * title.
 */
public class MarkersCluster implements ClusterItem {

    LatLng position;
    String tittle;

    public MarkersCluster(LatLng position, String tittle) {
        this.position = position;
        this.tittle = tittle;
    }

    public String getTittle() {
        return tittle;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }
}
