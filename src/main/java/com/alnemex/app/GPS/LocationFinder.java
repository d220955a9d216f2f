/*
 * Lets the user choose a location on a map and hands it to the main screen. onCreate builds the
 * layout, asks for the map asynchronously and starts a GPSLocation helper whose callbacks feed
 * fixes back here. The first fix, or a fixed point chosen by the device locale when no fix has
 * arrived, centres the camera. A marker is redrawn at the camera centre on every move, so the
 * confirm button sends wherever the user panned or searched to. The helper's connect/disconnect
 * and start/stop calls are paired across the lifecycle, and a usage log is sent on each pause.
 */
package com.alnemex.app.GPS;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alnemex.app.HandlersAndHelpers.InternetConnection;
import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.app.Logs.ApiLogEnvelope;
import com.alnemex.app.Logs.AppLog;
import com.alnemex.app.Logs.LogHelper;
import com.alnemex.app.MainScreen.MainActivity;
import com.alnemex.app.QrScanner.QrScanner;
import com.alnemex.app.R;
import com.alnemex.app.SettingsDrawer.Settings.LocaleHelper;

import java.util.Locale;

public class LocationFinder extends AppCompatActivity implements GPSLocation.LocationCallback, OnMapReadyCallback {

	/**
	 * Milliseconds the spinner waits for a first fix before giving up (10000 = 10 s).
	 */
	private static int GPSLOADINGTIME = 10000;

	/**
	 * Null until onMapReady runs, which is why onLocationUpdate checks it before moving the
	 * camera.
	 */
	private GoogleMap mMap;

	String language;

	private GPSLocation mGPSLocation;

	private static final String TAG = "devuser";

	/**
	 * Set from the first fix, then overwritten with the marker position when the user confirms.
	 */
	private LatLng currentPosition;

	private LatLng placePosition;

	private static final int NO_SOURCE_ID = -1;

	Button confirmLocalizationButton;

	Bitmap markerBitmap;

	/**
	 * Rebuilt on every camera move, so its position is always the current map centre; the confirm
	 * button reads it.
	 */
	MarkerOptions markerOptions;

	ProgressDialog progress;

	ImageButton qrCodeButton;

	ApiLogEnvelope logList;

	/**
	 * Timestamp of the resume log entry; onPause finds that entry by it to record how long the
	 * screen was shown.
	 */
	Long objectTimestamp;

	/**
	 * True once the first fix has been taken, or once permission or settings failed; it stops
	 * later fixes from moving the camera and stops null updates from starting the spinner.
	 */
	boolean isSet = false;

	/**
	 * True after any non-null fix; it decides whether the timeout acts and where onMapReady
	 * centres the map.
	 */
	boolean isFirstLocationEnabled = false;

	PlaceAutocompleteFragment autocompleteFragment = null;

	Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logList = new ApiLogEnvelope();

		// The window feature has to be requested before setContentView or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_maps);
		getSupportActionBar().hide();
		checkInternetStatus();

		typeface =
				Typeface.createFromAsset(getAssets(), "fonts/fontawesome" +
						"-webfont.ttf");

		progress = new ProgressDialog(this);

		BitmapDrawable bitmapdraw =
				(BitmapDrawable) ContextCompat.getDrawable(this,
						R.drawable.current_position_marker);
		// One bitmap is pulled out here and reused for every marker the map redraws.
		markerBitmap = bitmapdraw.getBitmap();

		mapInit();

		buttonInit();

		// Snapshot of the locale tag; onStart compares against it to notice a language change made
		// while the screen was away.
		language = Locale.getDefault().getLanguage() + "-" + Locale
				.getDefault().getCountry();

		// Instantiate and configure the location helper.
		mGPSLocation = new GPSLocation(this, this, this);
		// Initialize the location helper.
		mGPSLocation.init();

		setPlaceAutocomplete();

	}

	private void setPlaceAutocomplete() {

		autocompleteFragment = (PlaceAutocompleteFragment) getFragmentManager()
				.findFragmentById(R.id.place_autocomplete_fragment);

		autocompleteFragment
				.setOnPlaceSelectedListener(new PlaceSelectionListener() {
					@Override
					public void onPlaceSelected(Place place) {
						// A picked place only recentres the camera at zoom 15; the location is
						// taken when the confirm button is pressed.
						placePosition = place.getLatLng();
						googleCameraOperation(placePosition, 15);

					}

					@Override
					public void onError(Status status) {
					}
				});
	}

	private void buttonInit() {

		confirmLocalizationButton = findViewById(R.id.confirm_location);

		confirmLocalizationButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// The marker follows the camera, so this is the spot the user panned, searched or
				// was located to.
				currentPosition = markerOptions.getPosition();

				if (currentPosition != null) {
					logList.addToData(LogHelper.createButtonClickLog(
							LocationFinder.this, "goToMuseumListScreenRequest",
							NO_SOURCE_ID, "confirmLocationButtonClick"));

					Intent i = new Intent(LocationFinder.this,
							MainActivity.class);
					i.putExtra("coordinates", currentPosition);
					// SINGLE_TOP with CLEAR_TOP brings an existing MainActivity forward and drops
					// activities above it instead of stacking a new one.
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
							Intent.FLAG_ACTIVITY_CLEAR_TOP);

					startActivity(i);
				}
				// Saving and clearing the search box run after the branch, whether or not an
				// intent was started.
				PreferenceHelper.saveLocation(LocationFinder.this, currentPosition);
				autocompleteFragment.setText("");
			}

		});

		qrCodeButton = findViewById(R.id.qrScannerButton);

		qrCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(LocationFinder.this,
						QrScanner.class);
				startActivity(i);
			}
		});

	}

	/**
	 * Only live updates position the map, so the last known location is ignored.
	 */
	@Override
	public void onLastKnowLocationFetch(Location location) {
	}

	/**
	 * Shows the spinner and checks back after GPSLOADINGTIME on the main thread; a fix arriving
	 * meanwhile dismisses it in onLocationUpdate.
	 */
	public void waitForGPSSignal() {

		progressDialog();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only when no fix has come does the timeout close the spinner and fall back to
				// the connection warning.
				if (!isFirstLocationEnabled) {
					progress.dismiss();
					checkInternetStatus();
				}

			}
		}, GPSLOADINGTIME);

	}

	private void progressDialog() {

		progress.setMessage(getString(R.string.looking_for_your_location));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.show();
	}

	@Override
	public void onLocationUpdate(Location location) {

		// A null update before any fix, while nothing has settled the position, starts a wait;
		// each such update starts another spinner and timer.
		if (location == null & !isFirstLocationEnabled & !isSet) {
			waitForGPSSignal();
		}
		if (location != null) {

			isFirstLocationEnabled = true;
			// A fix ends the wait for it.
			progress.dismiss();
			// Only the first fix moves the camera, so later fixes never drag the map away from
			// where the user panned.
			if (!isSet) {

				currentPosition = new LatLng(location.getLatitude(), location
						.getLongitude());
				isSet = true;
				// Before the map is ready, onMapReady moves the camera to this fix.
				if (mMap != null) {
					googleCameraOperation(currentPosition, 15);
				}
			}

		}
	}

	@Override
	public void onLocationPermissionDenied() {
		// Marks the position as settled so null updates no longer start the spinner.
		isSet = true;
	}

	@Override
	public void onLocationSettingsError() {
		isSet = true;
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Paired with disconnect in onStop.
		mGPSLocation.connect();

		// If the locale changed while stopped, the saved language and country are reapplied and
		// the activity is recreated to reload resources.
		if (!language.equals(Locale.getDefault().getLanguage() + "-" +
				Locale.getDefault().getCountry())) {

			LocaleHelper.updateResources(this, LocaleHelper
					.getLanguage(this), LocaleHelper.getCountryCodeData(this));
			recreate();
		}

	}


	@Override
	public void onResume() {
		super.onResume();

		// Paired with stopLocationUpdates in onPause.
		mGPSLocation.startLocationUpdates();

		AppLog log = LogHelper.createOnResumeLog(this, NO_SOURCE_ID,
				"findLocationScreen");
		objectTimestamp = log.getTimestamp();
		logList.addToData(log);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGPSLocation.stopLocationUpdates();

		// Time shown is seconds now minus the resume timestamp, e.g. resumed at 1000 s and paused
		// at 1045 s gives 45.
		for (AppLog l : logList.getData()) {
			if (objectTimestamp.longValue() == l.getTimestamp()) {
				l.setTimeSinceLastAction(System.currentTimeMillis() / 1000 -
						objectTimestamp);
			}
		}
		// The whole accumulated envelope is sent on every pause.
		LogHelper.sendLog(this, logList);
	}

	@Override
	protected void onStop() {
		mGPSLocation.disconnect();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mGPSLocation.close();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[]
			permissions,
	                                       int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		// Only the helper's own request code is forwarded; other codes reach just the superclass.
		switch (requestCode) {
			case GPSLocation.PERMISSION_REQUEST_CODE:
				mGPSLocation.onRequestPermissionsResult(requestCode,
						permissions, grantResults);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent
			returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		// Only the helper's settings request result is forwarded to it.
		switch (requestCode) {
			case GPSLocation.SETTINGS_REQUEST_CODE:
				mGPSLocation.onActivityResult(requestCode, resultCode,
						returnedIntent);
		}

	}

	/**
	 * Moves the camera, then clears all map overlays so exactly one marker remains, and replaces
	 * any earlier camera-move listener.
	 */
	private void googleCameraOperation(LatLng latLng, int zoom) {
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));

		markerOptions = new MarkerOptions().position(latLng).icon
				(BitmapDescriptorFactory.fromBitmap(markerBitmap));

		mMap.clear();
		mMap.addMarker(markerOptions);

		mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
			@Override
			public void onCameraMove() {
				// While the user drags, each move rebuilds the marker at the new camera target,
				// keeping it centred and keeping markerOptions current for the confirm button.
				markerOptions = new MarkerOptions().position(mMap
						.getCameraPosition().target).icon(BitmapDescriptorFactory
						.fromBitmap(markerBitmap));
				mMap.clear();
				mMap.addMarker(markerOptions);
			}
		});
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		mMap = googleMap;
		googleMap.getUiSettings().setMyLocationButtonEnabled(true);

		// The my-location layer, map tap handling and controls are set up only when fine or coarse
		// location permission is held.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest
				.permission
				.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, android.Manifest
				.permission.ACCESS_COARSE_LOCATION) == PackageManager
				.PERMISSION_GRANTED) {

			googleMap.setMyLocationEnabled(true);
			// Pads the map by 250 px at the top and 200 px at the bottom, which also shifts the
			// point treated as the camera centre.
			mMap.setPadding(0, 250, 0, 200);
			mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {

					// Tapping the map while the spinner shows ends the wait early, with the same
					// fallback as the timeout.
					if (progress.isShowing()) {
						progress.dismiss();
						checkInternetStatus();
					}
				}
			});

			googleMap.getUiSettings().setCompassEnabled(true);
			googleMap.getUiSettings().setZoomControlsEnabled(true);
		}

			// A GPS fix is not overwritten by the locale default; one that came before the map is
			// shown now.
			if (!isFirstLocationEnabled) {

				// Zoom 11 gives a wider view for the locale default than the 15 used for a real
				// fix.
				googleCameraOperation(getCoordinatesByLanguage(), 11);
			} else if (currentPosition != null) {
				googleCameraOperation(currentPosition, 15);
			}


	}

	/**
	 * Builds a tag such as "pl-PL" and maps it to a fixed point; any tag not listed, such as
	 * "en-CA", gets the default.
	 */
	private LatLng getCoordinatesByLanguage() {
		String localLanguage = Locale.getDefault().getLanguage() +
				"-"
				+
				Locale.getDefault().getCountry();

		LatLng coordinates;
		switch (localLanguage) {
			case "en-US":
				coordinates = new LatLng(30.4300, -84.2800);
				break;
			case "en-GB":
				coordinates = new LatLng(51.5, -0.11);
				break;
			case "pl-PL":
				coordinates = new LatLng(50.06465, 19.9449);
				break;
			case "de-DE":
				coordinates = new LatLng(52.5100, 13.3700);
				break;
			case "ru-RU":
				coordinates = new LatLng(55.7500, 37.6100);
				break;
			case "uk-UA":
				coordinates = new LatLng(50.4400, 30.5300);
				break;
			case "fr-FR":
				coordinates = new LatLng(48.8500, 2.2900);
				break;
			case "it-IT":
				coordinates = new LatLng(41.8900, 12.4900);
				break;
			case "es-ES":
				coordinates = new LatLng(41.3900, 2.1500);
				break;
			default:
				coordinates = new LatLng(51.47, 0.0000);
				break;
		}
		return coordinates;
	}

	private void mapInit() {

		SupportMapFragment mapFragment = (SupportMapFragment)
				getSupportFragmentManager().findFragmentById(R.id.map);

		// onMapReady is called back later, so mMap stays null until then.
		mapFragment.getMapAsync(this);
	}

	private void checkInternetStatus() {
		// The warning only concerns a connection that has mobile data and no Wi-Fi.
		if (InternetConnection.isOnlyMobileEnabled(this)) {
			long timestamp = System.currentTimeMillis() / 1000;

			// Warn about mobile data at most once per hour.
			if (timestamp - PreferenceHelper.getNoWifiTimestamp(this) > 3600) {
				// Stored before showing, so the hour counts from this warning; with the last one
				// at 10000 s, a check at 13000 s is skipped and one at 13601 s shows.
				PreferenceHelper.saveWifiTimestamp(this, timestamp);

				new AlertDialog.Builder(this)
						.setMessage(getString(R.string.using_3g))
						.setCancelable(true)
						.setPositiveButton(
								getString(R.string.know_what_im_doing),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								})

						.setNeutralButton(
								getString(R.string.you_are_right_enable_wifi),

								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {

										WifiManager wifi =
												(WifiManager)
														getApplicationContext()
																.getSystemService(Context.WIFI_SERVICE);
										// The neutral button switches Wi-Fi on through the system
										// WifiManager before closing the dialog.
										wifi.setWifiEnabled(true);
										dialog.cancel();
									}
								}

						).show();
			}
		}
	}
}
