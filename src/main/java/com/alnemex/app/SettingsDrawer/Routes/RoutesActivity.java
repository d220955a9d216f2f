/*
 * Shows every stored route in a sideways scrolling list and opens a detail screen for the tapped
 * one. onCreate binds the list view and builds the adapter around two empty lists. It then fills
 * those same list objects from the database, so the adapter sees the rows without being handed new
 * data. The database helper is fetched lazily and released in onDestroy.
 */
package com.alnemex.app.SettingsDrawer.Routes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.Route;
import com.alnemex.app.Database.Model.RouteMarker;
import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.app.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoutesActivity extends AppCompatActivity {

    LatLng currentPosition;
    List<Route> routeList;
    List<RouteMarker> routeMarkerList;
    Dao<Route, Integer> routeDao = null;
    Dao<RouteMarker, Integer> routeMarkerDao = null;
    RoutesRecyclerAdapter adapter;
    @BindView(R.id.routesRecyclerView)
    RecyclerView routesRecyclerView;
    ORMDatabaseHelper databaseHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routes);
        getSupportActionBar().hide();
        ButterKnife.bind(this);
        routeList = new ArrayList<>();
        routeMarkerList = new ArrayList<>();
        // Order matters: setRecyclerView creates adapter, which the setClickListener call further
        // down dereferences.
        setRecyclerView(routesRecyclerView);
        getData(routeList, routeMarkerList);
        currentPosition = PreferenceHelper.getLocation(this);


        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RoutesActivity.this, DetailRouteActivity.class);
                // The tapped row view gives its adapter position, e.g. the third route yields 2;
                // RecyclerView returns NO_POSITION (-1) if the view has no current position.
                int pos = routesRecyclerView.getChildAdapterPosition (v);
                i.putExtra("pos", pos);
                startActivity(i);
            }
        });

    }

    public void setRecyclerView(RecyclerView recyclerView){
        adapter = new RoutesRecyclerAdapter(getApplicationContext(), routeList, routeMarkerList);
        // Horizontal orientation makes the routes scroll sideways, one after another in list
        // order.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }

    /**
     * Appends every Route and RouteMarker row to the lists passed in, without clearing them first;
     * on SQLException it stops, leaving whatever was added so far.
     */
    public void getData(List<Route> routeList, List<RouteMarker> routeMarkerList) {
        try {
            routeMarkerDao = getHelper().getRouteMarkerDAO();
            routeDao = getHelper().getRouteDAO();

            for (Route r : routeDao.queryForAll()) {
                routeList.add(r);
            }

            for (RouteMarker rm : routeMarkerDao.queryForAll()) {
                routeMarkerList.add(rm);
                Log.d("routeMarker", " size: " + rm.getMarkerName());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the helper once and caches it; OpenHelperManager counts each getHelper call, and
     * onDestroy matches this one with a single releaseHelper.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(getApplicationContext(), ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release only if this activity actually took the helper, so the manager's count stays
        // matched.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
}
