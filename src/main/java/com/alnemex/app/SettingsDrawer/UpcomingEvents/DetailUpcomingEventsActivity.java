/*
 * Shows one upcoming event whose data arrive entirely as launch extras: title, HTML description
 * and contact, start and end in seconds, distance, image URL, coordinates and a museum ID.
 * onCreate binds the views with ButterKnife, fills them through setDetailData and asks the map
 * fragment for its map, which onMapReady marks and centers on the event's coordinates. onResume
 * looks up the museum whose source_id matches the ID extra, so the museum button can open its
 * welcome screen. The calendar button checks the device calendar for an instance with the same
 * title in the event's range, then either opens an insert screen or offers to open the calendar at
 * the start time. The database helper is obtained lazily by getHelper and released in onDestroy.
 */
package com.alnemex.app.SettingsDrawer.UpcomingEvents;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.FontsTextViews.RobotoRegularTextView;
import com.alnemex.app.MuseumWelcomeScreen.MuseumWelcomeScreen;
import com.alnemex.app.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Detail activity for Upcoming events
 *
 */

public class DetailUpcomingEventsActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * These views are assigned by ButterKnife.bind in onCreate and stay null until that call.
     */
    @BindView(R.id.back)
    TextView backView;
    @BindView(R.id.detailTitle)
    RobotoRegularTextView detailTitle;
    @BindView(R.id.detailDescription)
    RobotoRegularTextView detailDescription;
    @BindView(R.id.detailContact)
    RobotoRegularTextView detailContact;
    @BindView(R.id.detailDate)
    RobotoRegularTextView detailDate;
    @BindView(R.id.detailDistance)
    RobotoRegularTextView detailDistance;
    @BindView(R.id.detailImage)
    ImageView detailImage;
    @BindView(R.id.calendarBtnn)
    FloatingActionButton calendarBtn;
    @BindView(R.id.museumBtn)
    FloatingActionButton museumBtn;
    @BindView(R.id.upcomingDetailLayout)
    LinearLayout upcomingDetailLayout;

    /**
     * Holds the launch intent at the start of setCalendarEvent but is then replaced by the
     * outgoing calendar intents, so it is re-read from getIntent on every tap.
     */
    Intent intent;
    /**
     * Once any matching instance is found this stays non-null for the life of the activity.
     */
    String matchedTitle = null;
    /**
     * startMillis and endMillis stay 0 until the calendar permission is granted and the times are
     * computed.
     */
    long startMillis = 0;
    long endMillis = 0;
    Cursor cur = null;
    GoogleMap mGoogleMap;
    SupportMapFragment mapFragment;
    Bitmap museumMarker;
    /**
     * Set in onResume from the database and null until a match is found.
     */
    Museum museum;

    ORMDatabaseHelper ormDatabaseHelper;
    Dao<Museum, Integer> museumIntegerDao = null;
    /**
     * Scratch list for the museum query, cleared once the first row has been taken.
     */
    List<Museum> museumList = new ArrayList<>();

    /**
     * museum is assigned in onResume, from the first row whose source_id equals the "ID" extra.
     * With no such row there is no museum to open.
     */
    @OnClick(R.id.museumBtn)
    public void openMuseum(){
        if (museum == null) {
            return;
        }
        Intent i = new Intent(this, MuseumWelcomeScreen.class);
        // Passes the Museum object itself as the "m" extra to the welcome screen.
        i.putExtra("m",museum);
        startActivity(i);
    }

    @OnClick(R.id.calendarBtnn)
    public void setCalendarEvent() {
        intent = getIntent();
        String title = intent.getStringExtra("TITLE");
        String description = intent.getStringExtra("DESCRIPTION");

        // The extra holds seconds. The offsets follow the "a mm:HH/dd/MM/yyyy" layout with the
        // US two-character marker and ASCII digits: [3,5) minutes, [6,8) hour, [9,11) day,
        // [12,14) month, [15,19) year. For example "PM 30:14/..." gives minute 30 and hour 14.
        String startDate = getCalendarDate(Long.valueOf(intent.getIntExtra("EVENT_START", 0)));
        // Each field is parsed back from fixed positions of the formatted string. If
        // getCalendarDate fell back to "xx", substring throws here, before any permission check.
        int startHour = Integer.valueOf(startDate.substring(6, 8));
        int startMinute = Integer.valueOf(startDate.substring(3, 5));

        int startDay = Integer.valueOf(startDate.substring(9, 11));
        int startMonth = Integer.valueOf(startDate.substring(12, 14));
        int startYear = Integer.valueOf(startDate.substring(15, 19));

        String endDate = getCalendarDate(Long.valueOf(intent.getIntExtra("EVENT_END", 0)));
        int endHour = Integer.valueOf(endDate.substring(6, 8));
        int endMinute = Integer.valueOf(endDate.substring(3, 5));

        int endDay = Integer.valueOf(endDate.substring(9, 11));
        int endMonth = Integer.valueOf(endDate.substring(12, 14));
        int endYear = Integer.valueOf(endDate.substring(15, 19));

        // Without WRITE_CALENDAR this tap only requests both calendar permissions and adds
        // nothing.
        if(ActivityCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.WRITE_CALENDAR)!=PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(DetailUpcomingEventsActivity.this, new String[]{Manifest.permission.WRITE_CALENDAR,Manifest.permission.READ_CALENDAR},13333);
        }
        else {
            try
            {
                Calendar beginTime = Calendar.getInstance();
                // Calendar months start at zero, so month 3 (March) becomes 2. Seconds and
                // milliseconds keep the values from getInstance, because set leaves them
                // untouched.
                beginTime.set(startYear, (startMonth - 1), startDay, startHour, startMinute);
                startMillis = beginTime.getTimeInMillis();

                Calendar endTime = Calendar.getInstance();
                endTime.set(endYear, (endMonth - 1), endDay, endHour, endMinute);
                endMillis = endTime.getTimeInMillis();

                // Only the title column is read, since the check needs nothing else.
                String[] INSTANCE_PROJECTION = new String[] {CalendarContract.Instances.TITLE};

                ContentResolver cr = getContentResolver();
                // The title is passed as a bound argument, so quotes in it cannot change the
                // selection.
                String selection = CalendarContract.Instances.TITLE + " = ?";
                String[] selectionArgs = new String[] { title };

                // The Instances URI needs the range start and end appended as path segments, in
                // that order.
                Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
                ContentUris.appendId(builder, startMillis);
                ContentUris.appendId(builder, endMillis);

                // Looks for an instance with the same title inside the range, and matchedTitle
                // ends up holding the last match. matchedTitle is a field, so once set it stays set
                // for this activity instance.
                cur = cr.query(builder.build(), INSTANCE_PROJECTION, selection, selectionArgs,null);
                while (cur.moveToNext()) {
                    matchedTitle = cur.getString(0);
                }
                cur.close();
            }
            catch (Exception e)
            {
                e.getMessage();
            }
            // With no matching instance the device calendar's insert screen opens, prefilled as an
            // all-day event with this range, and this activity closes.
            if(matchedTitle == null) {
                intent = new Intent(Intent.ACTION_INSERT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra(CalendarContract.Events.TITLE, title);
                intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
                startActivity(intent);
                finish();
            }
            else
            {
                // Copies the start time into a local so the Snackbar action uses this tap's value.
                final long finalStartMillis = startMillis;
                Snackbar.make(upcomingDetailLayout, getResources().getString(R.string.event_in_calendar), Snackbar.LENGTH_SHORT)
                    .setAction(getResources().getString(R.string.open), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the calendar "time/<millis>" URI, which opens the calendar app at
                        // that moment.
                        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                        builder.appendPath("time");
                        ContentUris.appendId(builder, finalStartMillis);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(builder.build());
                        startActivity(intent);
                        finish();
                    }
                }).setActionTextColor(getResources().getColor(R.color.guides_orange)).show();
            }
        }
    }


    @OnClick(R.id.back)
    public void setBackView() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_upcoming_events);
        // bind has to follow setContentView, because it looks the views up in the inflated layout.
        ButterKnife.bind(this);
        getSupportActionBar().hide();
        Intent i = getIntent();

        // The map arrives later through onMapReady; the fragment has to be declared in this layout
        // or the lookup returns null.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.upcomingEventMap);
        mapFragment.getMapAsync(this);

        setDetailData(i);



    }

    @Override
    protected void onResume() {
        super.onResume();

        // -1 is used when no ID extra is given, and the query then finds a row only if one has
        // that source_id.
        int museum_id = getIntent().getIntExtra("ID",-1);

        try {
            museumIntegerDao = getHelper().getMuseumDAO();
            // Re-runs on every resume, so the museum is refreshed each time the screen comes back.
            museumList = museumIntegerDao.queryBuilder().where().eq("source_id",museum_id).query();
            // No stored museum with this ID (or no ID extra): museum stays unset.
            if (!museumList.isEmpty()) {
                museum = museumList.get(0);
                Log.d("quinn","name: "+museum.getMuseum_name());
            }
            museumList.clear();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /*SET GIVEN DATA TO DETAIL VIEW*/
    public void setDetailData(Intent i) {
        detailTitle.setText(i.getStringExtra("TITLE"));
        // Description and contact are HTML; the contact is set twice, and the second call, after
        // LinkMovementMethod is set, makes its links clickable.
        detailDescription.setText(Html.fromHtml(i.getStringExtra("DESCRIPTION")));
        detailContact.setText(i.getStringExtra("CONTACT"));
        // Both ends are seconds, widened from int extras and formatted as dd/MM/yyyy in the
        // device's default locale and time zone.
        detailDate.setText(getDate(i.getIntExtra("EVENT_START", 0)) + " - " + getDate(i.getIntExtra("EVENT_END", 0)));
        detailDistance.setText(String.valueOf(i.getDoubleExtra("DISTANCE", 0)) + " km");
        detailContact.setMovementMethod(LinkMovementMethod.getInstance());
        detailContact.setText(Html.fromHtml(i.getStringExtra("CONTACT")));

        // The image view becomes visible only in one of the two callbacks: with the loaded bitmap,
        // or with the no_image_box bitmap if the load fails.
        Glide.with(this)
                .load(i.getStringExtra("IMAGE"))
                .asBitmap()
                .fitCenter()
                .error(R.drawable.no_image_box)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        detailImage.setImageBitmap(resource);
                        detailImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.no_image_box);
                        detailImage.setImageBitmap(bitmap);
                        detailImage.setVisibility(View.VISIBLE);
                    }
                });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // The cast assumes museum_marker is a bitmap drawable; a vector or shape resource would
        // throw here.
        BitmapDrawable bitmapDraw = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.museum_marker);
        museumMarker = bitmapDraw.getBitmap();

        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Missing coordinates default to 0,0, so the marker is still placed.
        LatLng museumPosition = new LatLng(getIntent().getDoubleExtra("LAT", 0), getIntent().getDoubleExtra("LNG", 0));
        googleMap.addMarker(new MarkerOptions()
                    .title(getIntent().getStringExtra("TITLE"))
                    .position(museumPosition)
                    .icon(BitmapDescriptorFactory.fromBitmap(museumMarker)));

        // Zoom level 14 centers the camera on the marker at street scale.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(museumPosition, 14);
        googleMap.moveCamera(cameraUpdate);
    }

    /**
     * Minute comes before hour in this pattern, and setCalendarEvent reads fixed offsets from it.
     * Input is seconds, formatted in the default time zone and the US locale, whatever the
     * device's, so the offsets hold. Returns "xx" if formatting throws.
     */
    public static String getCalendarDate(long timestamp) {
        // "xx" is returned only when formatting throws.
        String s = "xx";
        try {
            DateFormat sdf = new SimpleDateFormat("a mm:HH/dd/MM/yyyy", Locale.US);
            Date netDate = (new Date(timestamp * 1000));
            s = sdf.format(netDate);
        } catch (Exception e) {
        }
        return s;
    }

    public static String getDate(long timestamp) {
        String s = "xx";
        try {
            // No locale is given, so the default locale decides the digits. For example, 86400
            // seconds is 02/01/1970 in UTC.
            DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date netDate = (new Date(timestamp * 1000));
            s = sdf.format(netDate);
        } catch (Exception e) {
        }
        return s;
    }

    public ORMDatabaseHelper getHelper() {
        if (ormDatabaseHelper == null) {
            // Uses the application context, so the helper does not hold on to this activity.
            ormDatabaseHelper = OpenHelperManager.getHelper(getApplicationContext(),
                    ORMDatabaseHelper.class);

        }

        return ormDatabaseHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released only if getHelper was called, and the field is cleared so the release runs at
        // most once per acquisition.
        if (ormDatabaseHelper != null) {
            OpenHelperManager.releaseHelper();
            ormDatabaseHelper = null;
        }
    }
}
