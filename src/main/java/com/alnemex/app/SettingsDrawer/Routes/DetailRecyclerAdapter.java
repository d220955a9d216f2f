/*
 * Feeds a RecyclerView of route markers: each row shows the marker's number on a gradient, its
 * name, and its image as the row layout's background. Rows come from the mock_detail_first layout,
 * and a click on any row goes to the listener given to setClickListener. Every bind also queries
 * all route markers through an ORMLite DAO, whose database helper is fetched on first use and then
 * kept.
 */
package com.alnemex.app.SettingsDrawer.Routes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.android.gms.maps.model.LatLng;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.RouteMarker;
import com.alnemex.app.HandlersAndHelpers.GradientHelper;
import com.alnemex.app.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DetailRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this list with the caller's own list, without copying it, so
     * changes the caller makes later show up once the adapter is notified.
     */
    private List<RouteMarker> markerList = new ArrayList<>();
    private Context context;
    /**
     * Set again on every bind from the helper rather than once.
     */
    private Dao<RouteMarker, Integer> routeMarkerDao = null;
    private ORMDatabaseHelper ormDatabaseHelper;
    private  View.OnClickListener clickListener;

    public DetailRecyclerAdapter(Context context, List<RouteMarker> markerList)
    {

        this.context = context;
        this.markerList = markerList;

    }

    /**
     * Must be set before any row is clicked; a click with no listener set throws a
     * NullPointerException.
     */
    public void setClickListener(View.OnClickListener callback)
    {
        clickListener = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mock_detail_first, parent, false);
        RecyclerView.ViewHolder vh = new DetailRecyclerAdapter.FirstViewHolder(v);
        // The listener goes on the inflated view v, which the returned holder also wraps, so
        // clicks reach it through that holder too.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
            }
        });
        return new DetailRecyclerAdapter.FirstViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        ArrayList<LatLng> latlngList = new ArrayList<>();

        // This query runs on every bind, once per row shown; a SQLException is printed and the row
        // is still bound.
        try {
            this.routeMarkerDao = getHelper().getRouteMarkerDAO();

            for(RouteMarker rm : routeMarkerDao.queryForAll())
                latlngList.add(new LatLng(rm.getLat(), rm.getLng()));

        } catch (SQLException e) {
            e.printStackTrace();
        }
        GradientHelper.setGradient(context, ((FirstViewHolder)holder).markerNum);
        ((FirstViewHolder)holder).markerNum.setText(String.valueOf(markerList.get(position).getNum()));
        ((FirstViewHolder)holder).markerName.setText(markerList.get(position).getMarkerName());

        // The image loads asynchronously. The bitmap becomes the row background only on API 16 and
        // above, since setBackground starts there; older versions keep the layout's own
        // background. A recycled row starts from that background again, and its target is the
        // row's layout, so a new load cancels the one still running for the row's earlier marker.
        ((FirstViewHolder) holder).routeChildLayout.setBackgroundResource(R.color.lightGrey);
        Glide.with(context)
                .load(markerList.get(position).getImage()).asBitmap()
                .into(new ViewTarget<LinearLayout, Bitmap>(((FirstViewHolder) holder).routeChildLayout) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Drawable drawable = new BitmapDrawable(resource);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            ((FirstViewHolder) holder).routeChildLayout.setBackground(drawable);
                        }
                    }
                });


    }

    @Override
    public int getItemCount() {
        // One row per marker in the list; an empty list shows no rows.
        return markerList.size();
    }


    /**
     * The first call fetches the helper from OpenHelperManager, and later calls return that same
     * helper.
     */
    public ORMDatabaseHelper getHelper() {
        if (ormDatabaseHelper == null) {
            ormDatabaseHelper = OpenHelperManager.getHelper(this.context, ORMDatabaseHelper.class);
        }
        return ormDatabaseHelper;
    }

    /**
     * Holds one row's views, filled by ButterKnife.bind from the item view through the matching
     * _ViewBinding class.
     */
    public class FirstViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.markerNum) TextView markerNum;
        @BindView(R.id.markerName) TextView markerName;
        @BindView(R.id.routeChildLayout) LinearLayout routeChildLayout;

        public FirstViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
