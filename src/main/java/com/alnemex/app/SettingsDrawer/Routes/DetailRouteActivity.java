/*
 * Shows one walking route: the stops of the selected route are read from the local database, drawn
 * as numbered pins on a map and listed as horizontally scrolling cards. onCreate loads the stops,
 * builds the card list and starts two Directions requests. onMapReady then adds the pins, and once
 * location permission is granted it also adds camera and click listeners. Each location update
 * draws whatever path the route request has stored by then. The cards and the map stay linked:
 * tapping a pin scrolls to its card and shows the navigation button, and a settling scroll zooms
 * the map to a leg start.
 */
package com.alnemex.app.SettingsDrawer.Routes;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.alnemex.app.ApiHandlers.ApiClient;
import com.alnemex.app.ApiHandlers.ApiService;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.DataRoute;
import com.alnemex.app.Database.Model.LegData;
import com.alnemex.app.Database.Model.RouteMarker;
import com.alnemex.app.Database.Model.Routes;
import com.alnemex.app.FontsTextViews.FontAwesomeTextView;
import com.alnemex.app.GPS.GPSLocation;
import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.app.MainScreen.MainActivityMapHandler.BounceMarkerAnimation;
import com.alnemex.app.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own map, location and GPS callback, so GPSLocation is given this three times
 * in onCreate.
 */
public class DetailRouteActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener,
        GPSLocation.LocationCallback {

    /**
     * Log tag for the two Directions request failures.
     */
    private static final String ROUTE_ERROR = "route";
    @BindView(R.id.detailReecycler)
    RecyclerView detailRecycler;
    @BindView(R.id.infoLayout)
    LinearLayout infoLayout;
    @BindView(R.id.boundCardBtn)
    FontAwesomeTextView boundCardView;
    @BindView(R.id.naviBtn)
    FontAwesomeTextView naviBtn;
    @BindView(R.id.naviCard)
    CardView naviCard;
    @BindView(R.id.polyLoading)
    ProgressBar polyLoading;


    //init Variables
    DetailRecyclerAdapter adapter;
    SupportMapFragment mapFragment;
    GoogleMap googleMap;
    Bitmap currentPositionMarker;
    CustomLayoutManager lm;
    LatLng myPosition;
    LatLng myDestination;
    LatLng firstPosition;
    Intent intent;
    ORMDatabaseHelper ormDatabaseHelper;
    /**
     * Stop coordinates in database order, parallel to markerList, so index i is card i and pin
     * number i + 1. When location permission is granted, onMapReady removes the last entry after
     * the pins are drawn.
     */
    ArrayList<LatLng> positionsList = new ArrayList<>();
    List<RouteMarker> markerList = new ArrayList<>();
    /**
     * Distances in metres from myPosition to each stop of the route, rebuilt and cleared on every
     * location update.
     */
    List<Integer> nearbyDistance = new ArrayList<>();
    /**
     * Decoded path from the current position to the first stop, set by the getDirection callback.
     */
    List<LatLng> firstDecodedPath = new ArrayList<>();
    /**
     * Decoded full route polyline. Each route in the response replaces it, so the last one wins.
     * onLocationUpdate draws it.
     */
    List<LatLng> decodedPath = new ArrayList<>();
    Dao<RouteMarker, Integer> routeMarkerDao = null;
    /**
     * Cleared by a pin tap and set again by any scroll, so the scroll-settling zoom can only move
     * the camera after the user has scrolled.
     */
    boolean animate = true;
    private GPSLocation mGPSLocation;
    /**
     * "lat,lng" of the last tapped pin, used as the navigation destination.
     */
    String naviLatLng = "";
    /**
     * One handler for all bounce animations, so a new tap can cancel the previous bounce before it
     * starts its own.
     */
    private final Handler handler = new Handler();
    private Runnable animation;

    @OnClick(R.id.naviBtn)
    public void setNavigation() {
        // Hands the destination to whatever app handles a maps URL with daddr.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=" + naviLatLng));
        startActivity(intent);
    }

    /**
     * Frames both the stored current position and the last stop. It needs googleMap, so it only
     * works after onMapReady has run.
     */
    @OnClick(R.id.boundCardBtn)
    public void setDefaultMapView() {
        LatLngBounds.Builder bound = LatLngBounds.builder();
        bound.include(myPosition);
        bound.include(myDestination);
        // The arguments after the bounds are width 300, height 200 and padding 5, all in pixels.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bound.build(), 300, 200, 5));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_route);
        this.getSupportActionBar().hide();
        ButterKnife.bind(this);
        intent = getIntent();

        try {
            routeMarkerDao = getHelper().getRouteMarkerDAO();
            for (RouteMarker rm : routeMarkerDao.queryForAll()) {
                // The "pos" extra is a zero-based list position and route ids are one-based: pos 2
                // matches routeId 3, and a missing extra (0) matches routeId 1.
                if (intent.getIntExtra("pos", 0) + 1 == rm.getRouteId()) {
                    markerList.add(rm);
                    positionsList.add(new LatLng(rm.getLat(), rm.getLng()));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Must run before the click listener is set at the end of onCreate, because it creates the
        // adapter.
        initRecycler();
        mGPSLocation = new GPSLocation(this, this, this);
        mGPSLocation.init();

        // The position comes from saved preferences, not from GPS; it is the start point for the
        // first request and for the distances.
        myPosition = PreferenceHelper.getLocation(getApplicationContext());
        // The route needs at least one stop; with none (or a failed marker query) the screen
        // closes. The destination is the last stop and the origin is the first.
        if (positionsList.isEmpty()) {
            finish();
            return;
        }
        myDestination = positionsList.get(positionsList.size() - 1);
        firstPosition = positionsList.get(0);

        // Coordinates are sent as "lat,lng", e.g. "52.1,4.3".
        String origin = String.valueOf(firstPosition.latitude) + "," + String.valueOf(firstPosition.longitude);
        String destination = String.valueOf(myDestination.latitude) + "," + String.valueOf(myDestination.longitude);
        String myPos = String.valueOf(myPosition.latitude) + "," + String.valueOf(myPosition.longitude);

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.routeMap);

        mapFragment.getMapAsync(this);

        String waypoints = "";

        // Every stop is listed, including the first and the last, each followed by "|". Two stops
        // (1,2) and (3,4) give "1.0,2.0|3.0,4.0|".
        for (LatLng l : positionsList) {
            waypoints += String.valueOf(l.latitude) + "," + String.valueOf(l.longitude) + "|";
        }

        Log.d("dev", "waypoints: " + waypoints);

        // The service is built after the base URL is switched to the Maps API; the app's own base
        // URL value is then put back.
        String apiUrl = ApiClient.BASE_URL;
        ApiClient.changeBaseUrl("https://maps.googleapis.com/maps/");
        ApiService service = ApiClient.getClient().create(ApiService.class);
        ApiClient.BASE_URL = apiUrl;

        // Walking directions from the current position to the first stop.
        Call<Routes> callPoly = service.getDirection(myPos, origin, "walking");

        callPoly.enqueue(new Callback<Routes>() {
            @Override
            public void onResponse(Call<Routes> call, Response<Routes> response) {
                // An HTTP error answer has no body.
                if (response.body() == null) {
                    return;
                }
                for (DataRoute route : response.body().getDataRoute()) {
                    firstDecodedPath = PolyUtil.decode(route.getRoutePolyline().getPoints());
                }
            }

            @Override
            public void onFailure(Call<Routes> call, Throwable t) {
                Log.d(ROUTE_ERROR, "ERROR :: Loading Single Poly");
            }
        });


        // Walking route from the first stop to the last, passing every stop as a waypoint.
        Call<Routes> call = service.getRoutePolyline(origin, destination, waypoints, "walking");

        call.enqueue(new Callback<Routes>() {
            @Override
            public void onResponse(Call<Routes> call, Response<Routes> response) {
                Log.d("dev", "on response success! " + call.request().url() );
                // An HTTP error answer has no body; the spinner stays, as on a failure.
                if (response.body() == null) {
                    return;
                }
                // The card list and the map are only tied together after this response arrives,
                // because the scroll listeners are added here.
                for (DataRoute route : response.body().getDataRoute()) {
                    decodedPath = PolyUtil.decode(route.getRoutePolyline().getPoints());

                    // Each leg's start point is added in order, so index y is the start of leg y,
                    // the same index as card y.
                    List<LatLng> singlePoly = new ArrayList<>();
                    int pos = 0;
                    for (LegData leg : route.getLegsList()) {
                        LatLng marker = new LatLng(leg.getStartLocation().getLat(),
                                leg.getStartLocation().getLng());
                        singlePoly.add(marker);
                        Log.d("dev", "marker: " + marker.latitude + " " + marker.longitude);
                        pos++;
                        Log.d("dev", "position: " + pos);
                        // Each call gets its own one-element array, which its two scroll listeners
                        // share to pass the last dx from onScrolled to onScrollStateChanged.
                        int[] lastDx = {0};
                        // Called once per leg. Each call adds two more scroll listeners, all
                        // sharing singlePoly as it grows.
                        setScrollMovementEffects(lastDx, singlePoly);
                    }
                    // onMapReady shows the spinner again. If the map becomes ready after this
                    // response, the spinner stays until the next location update.
                    polyLoading.setVisibility(View.GONE);
                }
                Log.d("dev", "polyline: " + decodedPath);
            }
            @Override
            public void onFailure(Call<Routes> call, Throwable t) {
                Log.d(ROUTE_ERROR, "ERROR :: Loading Routes");
            }
        });

        //Get item click from recycler and show information about position
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter was built on markerList, so the adapter position indexes that list
                // directly.
                int position = detailRecycler.getChildAdapterPosition(v);
                Intent i = new Intent(getApplicationContext(), DialogInfoRoute.class);
                i.putExtra("NAME", markerList.get(position).getMarkerName());
                i.putExtra("CONTENT", markerList.get(position).getMarker_content());
                i.putExtra("IMG", markerList.get(position).getImage());
                startActivity(i);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // GPS updates stop before the activity is torn down.
        mGPSLocation.close();
        super.onDestroy();
        // The helper is released only if getHelper acquired it, keeping ORMLite's getHelper and
        // releaseHelper calls paired.
        if (ormDatabaseHelper != null) {
            OpenHelperManager.releaseHelper();
            ormDatabaseHelper = null;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The spinner stays until a route response or a location update hides it.
        polyLoading.setVisibility(View.VISIBLE);
        this.googleMap = googleMap;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int x = 1;
        // Pins are numbered from 1 in stop order; setCustomMarkers tags each one with its
        // zero-based card index.
        for (LatLng stopPosition : positionsList) {
            setCustomMarkers(x, stopPosition);
            x++;
        }

        // The density is cut to an integer, so 2.75 becomes 2 and the bottom padding is 300 px.
        // This leaves the map's content clear of the card strip.
        int scale = (int) getResources().getDisplayMetrics().density;

        googleMap.setPadding(0, 0, 0, 150 * scale);
        // Everything below, including the initial framing and the pin and map click handling, is
        // set up only when fine or coarse location permission is granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission
                (this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);

            BitmapDrawable bitmapDrawable = (BitmapDrawable) ContextCompat.getDrawable(this,
                    R.drawable.current_position_marker);

            currentPositionMarker = bitmapDrawable.getBitmap();
            // The pins are already drawn, so dropping the last stop here does not change them.
            positionsList.remove(positionsList.get(positionsList.size() - 1));

            // The camera waits for the map to load, because building the bounds update needs the
            // map's layout.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    LatLngBounds.Builder bound = LatLngBounds.builder();
                    bound.include(myPosition);
                    bound.include(myDestination);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bound.build(), 300, 200, 5));
                }
            });

            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Saves the tapped pin as the navigation target. Clearing animate stops the
                    // scroll that follows from moving the camera away from this pin.
                    naviLatLng = String.valueOf(marker.getPosition().latitude + "," + marker.getPosition().longitude);
                    animate = false;

                    final long start = SystemClock.uptimeMillis();
                    // Removing the pending bounce first stops two bounce runnables from animating
                    // pins at the same time.
                    handler.removeCallbacks(animation);
                    animation = new BounceMarkerAnimation(start, 1500, marker, handler);
                    handler.post(animation);

                    Log.d("marker", " " + marker.getTag().toString());
                    // The tag set in setCustomMarkers is the zero-based card index: pin 3 scrolls
                    // to card 2.
                    detailRecycler.smoothScrollToPosition(Integer.valueOf(marker.getTag().toString()));
                    naviCard.setVisibility(View.VISIBLE);
                    // Returning false keeps the map's default tap behaviour as well.
                    return false;
                }
            });
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    naviCard.setVisibility(View.GONE);
                }
            });
        }
    }

    public void initRecycler() {
        lm = new CustomLayoutManager(getApplicationContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        lm.setAutoMeasureEnabled(true);
        lm.setReverseLayout(false);
        detailRecycler.setLayoutManager(lm);
        detailRecycler.setItemAnimator(new DefaultItemAnimator());
        // The adapter shares markerList, so card order follows stop order.
        adapter = new DetailRecyclerAdapter(getApplicationContext(), markerList);
        detailRecycler.setAdapter(adapter);
        detailRecycler.setFocusable(true);
    }

    @Override
    public void onLastKnowLocationFetch(Location location) {
    }

    @Override
    public void onLocationUpdate(Location location) {
        // Distances use myPosition, read once in onCreate, not the location passed in.
        Location myLocation = new Location("my loc");
        Location markerLocation = new Location("nearby marker");
        myLocation.setLatitude(myPosition.latitude);
        myLocation.setLongitude(myPosition.longitude);

        // Iterating the DAO walks every stored marker again and keeps only those of this route,
        // using the same test as onCreate.
        for (RouteMarker rm : routeMarkerDao) {
            if (intent.getIntExtra("pos", 0) + 1 == rm.getRouteId()) {
                double lat = rm.getLat();
                double lng = rm.getLng();
                markerLocation.setLatitude(lat);
                markerLocation.setLongitude(lng);
                nearbyDistance.add((int) myLocation.distanceTo(markerLocation));
            }
        }
        Collections.sort(nearbyDistance);

        // An update can come before onMapReady has set googleMap; the next update draws the line.
        if (googleMap != null) {
            googleMap.addPolyline(new PolylineOptions().addAll(decodedPath));
        }
        polyLoading.setVisibility(View.GONE);

        // Clearing keeps the list from growing across updates.
        nearbyDistance.clear();
    }

    @Override
    public void onLocationPermissionDenied() {

    }

    @Override
    public void onLocationSettingsError() {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Creates the helper on first use and reuses it until onDestroy releases it.
     */
    public ORMDatabaseHelper getHelper() {
        if (ormDatabaseHelper == null) {
            ormDatabaseHelper = OpenHelperManager.getHelper(getApplicationContext(), ORMDatabaseHelper.class);
        }
        return ormDatabaseHelper;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // GPS is disconnected on every stop; onDestroy closes it.
        mGPSLocation.disconnect();
    }

    public void setCustomMarkers(int pos, LatLng marker) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        // Scale is the integer part of the density plus 1, so density 2.0 gives 3 and a 75×90 px
        // bitmap.
        int scale = (int) this.getResources().getDisplayMetrics().density + 1;

        int width = 25 * scale;
        int height = 30 * scale;

        Bitmap bmp = Bitmap.createBitmap(width, height, conf);
        Canvas canvas = new Canvas(bmp);
        Paint pText = new Paint();
        Paint pInnerCircle = new Paint();
        pInnerCircle.setAntiAlias(true);
        pInnerCircle.setDither(true);
        pInnerCircle.setFilterBitmap(true);
        Paint pOuterCircle = new Paint();
        pOuterCircle.setAntiAlias(true);
        pOuterCircle.setDither(true);
        pOuterCircle.setFilterBitmap(true);
        Paint pLine = new Paint();
        pLine.setColor(Color.BLACK);
        pLine.setStrokeWidth(2 * scale);

        pText.setColor(Color.BLACK);
        pText.setTextAlign(Paint.Align.CENTER);
        pText.setTextSize(13 * scale);

        pInnerCircle.setColor(Color.WHITE);
        // The outer paint has no colour set, so it draws in Paint's default black. The white inner
        // circle, 2×scale smaller in radius, leaves a black ring.
        canvas.drawCircle(12 * scale, 12 * scale, 12 * scale, pOuterCircle);
        canvas.drawCircle(12 * scale, 12 * scale, 10 * scale, pInnerCircle);
        // The pin number is centred horizontally on the circle.
        canvas.drawText(String.valueOf(pos), 12 * scale, 15 * scale, pText);
        // The stem runs from the bottom of the circle (24×scale) to the bitmap's bottom edge
        // (30×scale).
        canvas.drawLine(12 * scale, 12 * scale + 12 * scale, 12 * scale, 12 * scale + 18 * scale, pLine);

        BitmapDrawable bitmapdraw = (BitmapDrawable) ContextCompat.getDrawable(this,
                R.drawable.current_position_marker);
        bitmapdraw.getBitmap();

        // Anchor (0.5, 1.0) puts the stem's tip on the stop. The tag pos − 1 is the card index
        // used by the pin click listener.
        googleMap.addMarker(new MarkerOptions().position(marker)
                .icon(BitmapDescriptorFactory.fromBitmap(bmp))
                .anchor(0.5f, 1.0f)).setTag(pos - 1);
        Log.d("dev", "marker added: " + marker.latitude + " " + marker.longitude);
    }

    /**
     * lastDx[0] keeps the last horizontal dx. When a scroll starts settling, a positive dx zooms to 17
     * on the point after the last visible card; otherwise it zooms to 15 on the point after the
     * first visible card.
     */
    public void setScrollMovementEffects(final int[] lastDx, final List<LatLng> singlePoly) {

        detailRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Stores the latest horizontal dx, so the settling handler can tell a left swipe
                // from a right one.
                lastDx[0] = dx;
                animate = true;
            }
        });

        detailRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The camera acts once per fling, when the scroll starts settling, not on every
                // pixel of movement.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (lastDx[0] > 0) {
                        for (int y = 0; y < singlePoly.size(); y++) {
                            // Comparing the string forms is the same as comparing y with the
                            // index. If the last visible card is 2, the camera zooms to 17 on leg
                            // start 3. Nothing moves if that index is past the end of singlePoly.
                            if (String.valueOf(lm.findLastVisibleItemPosition() + 1).equals(String.valueOf(y)) && animate) {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(singlePoly.get(y), 17.0f));
                            }
                        }
                    } else if (lastDx[0] < 1) {
                        // Any dx below 1, including 0, takes this branch. If the first visible
                        // card is 0, the camera zooms to 15 on leg start 1.
                        for (int y = 0; y < singlePoly.size(); y++) {
                            if (String.valueOf(lm.findFirstVisibleItemPosition() + 1).equals(String.valueOf(y)) && animate) {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(singlePoly.get(y), 15.0f));
                            }
                        }
                    }
                }
            }
        });
    }
}
