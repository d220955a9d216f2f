/*
 * Draws clustered museum markers. Each single item gets the same museum marker bitmap and its own
 * title. A group keeps the library's default cluster look and is titled "Cluster".
 */
package com.alnemex.app.MainScreen.MainActivityMapHandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.alnemex.app.R;

public class CustomClusterRendering extends DefaultClusterRenderer<MarkersCluster> {

    Context context;
    private IconGenerator mClusterIconGenerator;
    BitmapDrawable bitmapdraw;
    Bitmap markerBitmap;




    public CustomClusterRendering(Context context, GoogleMap map, ClusterManager<MarkersCluster> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
        mClusterIconGenerator = new IconGenerator(context);

        // Loaded once here and reused for every item. The drawable must be a BitmapDrawable, or
        // this cast fails.
        bitmapdraw=(BitmapDrawable) ContextCompat.getDrawable(context,R.drawable.museum_marker);

    }

    @Override
    protected void onBeforeClusterItemRendered(MarkersCluster item, MarkerOptions markerOptions) {

        markerBitmap=bitmapdraw.getBitmap();

        markerOptions.title(item.getTitle()).icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
        // The options are filled in first, so the superclass receives the finished title and icon.
        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MarkersCluster> cluster, MarkerOptions markerOptions) {

        markerOptions.title("Cluster");
        // Only the title is set here; the cluster icon and the rest are left to the superclass.
        super.onBeforeClusterRendered(cluster, markerOptions);
    }

}
