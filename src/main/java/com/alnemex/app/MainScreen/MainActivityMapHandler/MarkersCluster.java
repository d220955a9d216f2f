package com.alnemex.app.MainScreen.MainActivityMapHandler;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Map item for the cluster manager. position decides grouping, and title becomes the marker
 * title.
 */
public class MarkersCluster implements ClusterItem {

    LatLng position;
    String title;

    public MarkersCluster(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }
}
