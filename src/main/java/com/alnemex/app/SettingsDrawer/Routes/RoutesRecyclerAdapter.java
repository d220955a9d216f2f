/*
 * Feeds route rows to a RecyclerView, one row per entry of the route list it shares with its
 * caller. Each bind runs a fresh database query for the markers of that row's route. It then fills
 * in the route name, marker count and first marker, and loads a remote picture with Glide. Row
 * taps are handed to the listener set through setClickListener.
 */
package com.alnemex.app.SettingsDrawer.Routes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.Route;
import com.alnemex.app.Database.Model.RouteMarker;
import com.alnemex.app.FontsTextViews.RobotoRegularTextView;
import com.alnemex.app.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoutesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<Route> routeList = new ArrayList<Route>();
    private List<RouteMarker> routeMarkerList = new ArrayList<RouteMarker>();
    private Context context;
    private Dao<RouteMarker, Integer> daoMarker = null;
    private ORMDatabaseHelper databaseHelper;
    private View.OnClickListener clickListener;

    /**
     * Keeps the caller's lists rather than copying them, so items the caller adds later count
     * toward getItemCount.
     */
    public RoutesRecyclerAdapter(Context context, List<Route> routeList, List<RouteMarker> routeMarkerList) {
        this.context = context;
        this.routeList = routeList;
        this.routeMarkerList = routeMarkerList;
    }

    /**
     * Must be set before any row is tapped, since each row forwards its click straight to this
     * listener.
     */
    public void setClickListener(View.OnClickListener callback) {
        this.clickListener = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mock_row, parent, false);
        RecyclerView.ViewHolder holder = new MyViewHolder(v);
        // The listener goes on the inflated view v, which the returned holder also wraps, so taps
        // reach clickListener with the row view as argument.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
            }
        });
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        List<RouteMarker> routeMarkerList = new ArrayList<RouteMarker>();

        try {
            daoMarker = getHelper().getRouteMarkerDAO();
            // Markers are matched by route_id equal to position plus one, so row 0 shows markers
            // of route 1 and row 2 those of route 3; the count shown below is this list's size,
            // e.g. " 3".
            routeMarkerList = daoMarker.queryBuilder().where().eq("route_id",  position + 1).query();
        } catch (SQLException e) {
            // On SQLException the row keeps the empty list created above, and shows no start.
            e.printStackTrace();
        }
        ((MyViewHolder)holder).mockRouteName.setText(routeList.get(position).getRouteName());
        ((MyViewHolder)holder).mockNum.setText(" " + String.valueOf(routeMarkerList.size()));
        ((MyViewHolder)holder).mockStartLocation.setText(routeMarkerList.isEmpty() ? "" : "start - " + routeMarkerList.get(0).getMarkerName());

        // Row 0 loads one fixed remote picture into routeImage and every other row a different
        // one.
        if(position == 0){
            Glide.with(context).load("https://zapodaj.net/images/185bde70c696d.jpg").into(((MyViewHolder)holder).routeImage);
        } else {
            Glide.with(context).load("https://zapodaj.net/images/f9626b35bf551.jpg").into(((MyViewHolder)holder).routeImage);
        }

        ((MyViewHolder)holder).ownerHtml.setText(R.string.owner);



    }

    @Override
    public int getItemCount() {
        // Row count follows the route list only; markers do not add rows.
        return routeList.size();
    }

    /**
     * Holds one row's views; ButterKnife.bind fills the five fields from itemView, so every id
     * must exist in mock_row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.routeImage)
        ImageView routeImage;
        @BindView(R.id.mockRouteName)
        RobotoRegularTextView mockRouteName;
        @BindView(R.id.mockNum)
        TextView mockNum;
        @BindView(R.id.mockStartLocation)
        TextView mockStartLocation;
        @BindView(R.id.ownerHtml)
        TextView ownerHtml;

        public MyViewHolder(View itemView) {
            super (itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Lazily takes an ORMLite helper using the adapter's context and keeps it for later binds.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }
}
