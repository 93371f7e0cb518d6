/*
 * Runs a single map screen around one draggable marker whose coordinates, kept in the static
 * latitude and longitude, are the centre of address search, nearby-place queries, Street View and
 * routes. onCreate wires the views and listeners, and onMapReady later supplies the map, the
 * marker and the first geocoder, so the static helpers depend on both having run. Location access
 * starts in onMapReady or the GPS and speed buttons and goes through enableGPS_Settings to either
 * onRequestPermissionsResult or displayLocationSettingsRequest and onActivityResult; those results
 * move the marker to a GPSTracker fix. Typed text starts place searches and history suggestions,
 * and a submitted or chosen query is geocoded by updateMarkerPosition, which falls back to the
 * last place search. Shown place categories are tracked by static flags and requested again, with
 * a radius taken from the visible map, each time the camera stops.
 */
package com.android.mapsnmore;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for its own map, search field, buttons, info windows and the two fragments;
 * each callback below reads or updates the static state declared next, so the order in which the
 * views and the map become ready matters.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraMoveListener,
        SearchView.OnQueryTextListener, SearchView.OnSuggestionListener, View.OnClickListener,
        RDVelhoLocationFragment.OnFragmentInteractionListener, HowToUseFragment.OnFragmentInteractionListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraIdleListener {

    /**
     * The map handed over in onMapReady; it stays null until then, and every path that draws
     * markers, moves the camera or builds nearby-place requests reads it.
     */
    public static GoogleMap mMap;
    /**
     * Coordinates of the draggable marker; search, the GPS button, drags and the permission and
     * settings results write them, while nearby-place URLs, Street View and getMarkerPosition read
     * them.
     */
    public static double latitude, longitude;
    /**
     * The single draggable marker created in onMapReady; updateMarkerPosition, the Street View
     * change listener and the GPS button move it.
     */
    public static Marker marker;
    /**
     * Provider states, read again from LocationManager just before each check instead of being
     * kept from an earlier read.
     */
    static boolean isGPSEnabled;
    static boolean isNetworkEnabled;
    public MarkerOptions marker_options;
    /**
     * Inverted meaning: true means the next press of the GPS button turns tracking on, false means
     * the next press turns it off.
     */
    public volatile boolean locationIsEnabled = true;
    /**
     * Pixel size of the marker icon, chosen by setResponsiveIcon in onCreate and used by
     * onMapReady to scale the bitmap, so it must be set before the map is ready.
     */
    public static int icon_width, icon_height;
    public static ProgressBarCircularIndeterminate progressBarCircularIndeterminate;
    /**
     * Latest place search started by searchPlaceByText; updateMarkerPosition reads its placesArray
     * when the geocoder finds nothing for a name.
     */
    public static searchPlacesAPI searchPlacesAPI;
    public static StreetViewPanoramaView paronamaStreetView;
    public static TextView currentSpeed, gps_accuracy, avg_speed, distance;
    /**
     * Route pane, toggled between GONE and VISIBLE by onInfoWindowClick, the close button and map
     * taps.
     */
    @SuppressLint("StaticFieldLeak")
    public static View directionPane;
    @SuppressLint("StaticFieldLeak")
    public static ListView list_view;
    @SuppressLint("StaticFieldLeak")
    public static TextView directionPane_title, destinationAddress;
    @SuppressLint("StaticFieldLeak")
    private static GPSTracker gpsTracker;
    /**
     * This activity, stored by onCreate; the static helpers cast it to Activity for permission
     * requests, the settings dialog and window metrics.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context mContext;
    /**
     * The SearchView; the search callbacks and the auto-hide timer change its visibility.
     */
    @SuppressLint("StaticFieldLeak")
    public static SearchView osoiteHakuKentta;
    /**
     * Shared geocoder, replaced by updateMarkerTitle, getLocationInfo and searchPlaceByText;
     * updateMarkerPosition uses whichever instance was created last, so one of those must have run
     * first, which onMapReady does through updateMarkerTitle.
     */
    private static Geocoder geocoder;
    /**
     * Last geocoder result list, overwritten by every lookup.
     */
    private static List<Address> addresses;
    /**
     * Replaced with a fresh instance before each removePolyLines call.
     */
    private static GetDirectionsData getDirectionsData;
    /**
     * Panorama delivered to initStreetView's callback; showStreetView returns at once while it is
     * still null.
     */
    private static StreetViewPanorama mPanorama;
    /**
     * Counts runs of the search-field auto-hide task; it is static and is not reset when a new
     * timer starts, so its value carries over between openings of the field.
     */
    private static int searchFieldTimerRuns = 0;
    /**
     * One flag per nearby-place category, true while its markers are on the map; onClick toggles
     * them, hideLocationMarkers clears them and updateNearbyPlaces requests each set one again.
     */
    static boolean storeShowed, hosptShowed, restuShowed, parkShowed, gasShowed, airShowed;
    /**
     * Request code for the location-settings dialog, matched in onActivityResult.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Local history of submitted queries, read for suggestions once three characters are typed.
     */
    public static SuggestionsDatabase database;
    /**
     * Where the Google Maps web services (Places nearby search, Places autocomplete, Directions)
     * are reached. The three URL builders read it.
     */
    public static String mapsApiUrl = "https://maps.googleapis.com";
    /**
     * Builds a new LatLng from the shared fields on each call, so callers get the current marker
     * coordinates as a value.
     */
    public static LatLng getMarkerPosition() {
        return new LatLng(latitude, longitude);
    }
    /**
     * First-run popup, shown by displayFirstRunPopup and faded out by the continue button.
     */
    private View firstUsePopup;
    /**
     * Auto-hide timer for the search field; it is created only when the field is opened through
     * the search button and is cancelled when the field is closed or the user starts typing.
     */
    protected Timer timer;
    /**
     * Search radius in metres sent with nearby-place requests; it starts at 30000 and is replaced
     * by the visible map span on every camera move.
     */
    float PROXIMITY_RADIUS = 30000;
    /**
     * Animation last built by slideAnimation; one instance is shared by both views it may animate
     * in a single call.
     */
    Animation slide;

    /**
     * Wires views and listeners once. mContext is set before setResponsiveIcon because that method
     * reads it, and the map itself arrives later through getMapAsync, so nothing here touches mMap
     * or the marker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // getMapAsync calls onMapReady later on the main thread; until then mMap and marker stay
        // null.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        mContext = MapsActivity.this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setResponsiveIcon();

        osoiteHakuKentta = (SearchView) findViewById(R.id.osoiteHakuKentta);
        osoiteHakuKentta.setOnQueryTextListener(this);
        osoiteHakuKentta.setSubmitButtonEnabled(true);
        osoiteHakuKentta.setOnSuggestionListener(this);

        list_view = (ListView) findViewById(R.id.address_listview);
        database = new SuggestionsDatabase(this);

        findViewById(R.id.display_search).setOnClickListener(this);
        findViewById(R.id.street_view_btn).setOnClickListener(this);
        findViewById(R.id.display_locations_dialog).setOnClickListener(this);
        findViewById(R.id.close_locations_dialog).setOnClickListener(this);
        findViewById(R.id.close_direction_dialog).setOnClickListener(this);

        findViewById(R.id.display_shops).setOnClickListener(this);
        findViewById(R.id.display_restaurants).setOnClickListener(this);
        findViewById(R.id.display_hospitals).setOnClickListener(this);
        findViewById(R.id.display_parking).setOnClickListener(this);
        findViewById(R.id.display_gas_station).setOnClickListener(this);
        findViewById(R.id.display_airport).setOnClickListener(this);
        findViewById(R.id.change_theme).setOnClickListener(this);
        findViewById(R.id.gps_on).setOnClickListener(this);

        findViewById(R.id.view_speed).setOnClickListener(this);

        findViewById(R.id.navigate_walking).setOnClickListener(this);
        findViewById(R.id.navigate_driving).setOnClickListener(this);
        findViewById(R.id.navigate_bicycling).setOnClickListener(this);

        findViewById(R.id.display_rdvelho_locations).setOnClickListener(this);
        findViewById(R.id.display_guide).setOnClickListener(this);
        findViewById(R.id.theme1).setOnClickListener(this);
        findViewById(R.id.theme2).setOnClickListener(this);
        findViewById(R.id.theme3).setOnClickListener(this);
        findViewById(R.id.theme4).setOnClickListener(this);
        findViewById(R.id.continue_btn).setOnClickListener(this);

        paronamaStreetView = (StreetViewPanoramaView) findViewById(R.id.steet_view_panorama);
        // StreetViewPanoramaView needs the activity lifecycle forwarded to it, starting with
        // onCreate here.
        paronamaStreetView.onCreate(savedInstanceState);

        currentSpeed = (TextView) findViewById(R.id.currentSpeed);
        gps_accuracy = (TextView) findViewById(R.id.accuracy);
        avg_speed = (TextView) findViewById(R.id.avgSpeed);
        distance = (TextView) findViewById(R.id.distance);
        progressBarCircularIndeterminate = (ProgressBarCircularIndeterminate) findViewById(R.id.progressBarCircularIndeterminate);

        directionPane = findViewById(R.id.directionPane);
        directionPane_title = (TextView) findViewById(R.id.directionPane_title);
        destinationAddress = (TextView) findViewById(R.id.destinationAddress);

        firstUsePopup = findViewById(R.id.first_use_popup);
        // Shown at most once per install, because displayFirstRunPopup stores the first-launch
        // flag as false.
        displayFirstRunPopup();
    }

    /**
     * Dispatches every button on the screen by view id. The helper objects are built before the
     * switch on each click, so every case works with fresh showNearbyPlaces and GetDirectionsData
     * instances rather than ones kept from earlier clicks.
     */
    @Override
    public void onClick(View view) {
        final LinearLayout locations_dialog = (LinearLayout) findViewById(R.id.locations_dialog);
        RadioGroup themeOpt = (RadioGroup) findViewById(R.id.themeOptions);
        RelativeLayout toolbarSpeed = (RelativeLayout) findViewById(R.id.toolbarSpeed);
        RelativeLayout toolbarSpeedStatic = (RelativeLayout) findViewById(R.id.toolbarSpeedStatic);
        showNearbyPlaces showNearbyPlaces = new showNearbyPlaces();
        // Two slots handed to showNearbyPlaces.execute: the map at index 0 and the request URL at
        // index 1.
        Object dataTransfer[] = new Object[2];
        getDirectionsData = new GetDirectionsData();

        switch (view.getId()) {
            // The fragment replaces the whole activity_maps container and the transaction is added
            // to the back stack, so Back pops it and returns to the map.
            case R.id.display_rdvelho_locations:
                RDVelhoLocationFragment locationsFragment = new RDVelhoLocationFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.exit_to_right);
                transaction.replace(R.id.activity_maps, locationsFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            // The theme radio group slides in when it is GONE and out otherwise; slideAnimation
            // sets its visibility itself.
            case R.id.change_theme:
                if (themeOpt.getVisibility() == View.GONE) {
                    slideAnimation(true, null, themeOpt);
                } else
                    slideAnimation(false, null, themeOpt);
                break;

            // Each theme button loads a raw JSON style resource into the map through changeTheme.
            case R.id.theme1:
                changeTheme(R.raw.map_style_standard);
                break;

            case R.id.theme2:
                changeTheme(R.raw.map_style_retro);
                break;

            case R.id.theme3:
                changeTheme(R.raw.map_style_silver);
                break;

            case R.id.theme4:
                changeTheme(R.raw.map_style_night);
                break;

            case R.id.display_guide:
                HowToUseFragment guideFragment = new HowToUseFragment();
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.exit_to_right);
                transaction.replace(R.id.activity_maps, guideFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            // Fades the first-run popup out and sets it GONE only when the animation ends, so it
            // stays on screen for the length of the fade.
            case R.id.continue_btn:
                if (firstUsePopup.getVisibility() == View.VISIBLE) {
                    firstUsePopup.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            firstUsePopup.setVisibility(View.GONE);
                        }
                    });
                }
                break;

            // Toggles the search field; opening it hides the locations dialog so the two panels do
            // not overlap.
            case R.id.display_search:
                if (osoiteHakuKentta.getVisibility() == View.GONE) {
                    if (locations_dialog.getVisibility() == View.VISIBLE) {
                        locations_dialog.setVisibility(View.INVISIBLE);
                    }
                    osoiteHakuKentta.setVisibility(View.VISIBLE);
                    // Hide the search field again after a while
                    timer = new Timer();
                    // Fires first after 8000 ms and then every 1 ms. Starting from a count of 0,
                    // the first run makes it 1 and posts the hide; the second makes it 2, cancels
                    // the timer and still posts the hide. The hide goes through runOnUiThread
                    // because a TimerTask runs on the timer's own thread, and views may only be
                    // changed on the UI thread.
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            searchFieldTimerRuns++;
                            if (searchFieldTimerRuns > 1) {
                                timer.cancel();
                                timer.purge();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    osoiteHakuKentta.setVisibility(View.GONE);
                                }
                            });
                        }
                    }, 8000, 1);
                    // Collapses the field to its search icon, so the user taps it to open the text
                    // box.
                    osoiteHakuKentta.setIconified(true);
                    osoiteHakuKentta.setFocusable(true);
                } else {
                    // Closing by hand also stops the pending auto-hide; this branch relies on the
                    // timer created when the field was opened.
                    osoiteHakuKentta.setVisibility(View.GONE);
                    timer.cancel();
                    timer.purge();
                }
                break;

            case R.id.display_locations_dialog:

                // The dialog toggles between INVISIBLE and VISIBLE; the address list is hidden
                // first so it does not show over the dialog.
                if (locations_dialog.getVisibility() == View.INVISIBLE) {
                    if (list_view.getVisibility() == View.VISIBLE) {
                        list_view.setVisibility(View.GONE);
                    }
                    locations_dialog.setVisibility(View.VISIBLE);
                    locations_dialog.setAlpha(0.0f);

                    // Starts from alpha 0 and slides 250 px down while fading in; the listener is
                    // cleared because a ViewPropertyAnimator keeps its listener, and the one left
                    // by an earlier close would otherwise set the dialog INVISIBLE at the end.
                    locations_dialog.animate()
                            .translationY(250)
                            .alpha(1.0f)
                            .setListener(null);
                } else {

                    // Fades back to the original position and makes the dialog INVISIBLE only
                    // after the animation ends.
                    locations_dialog.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            locations_dialog.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                break;

            // Every category case follows the same pattern: if its flag is false, build a
            // nearby-search URL around the marker with the current radius, pass map and URL to
            // showNearbyPlaces, toast the area name and set the flag; otherwise remove that
            // category's markers by its tag and clear the flag.
            case R.id.display_shops:
                if (!storeShowed) {
                    String store = "store";
                    String url = getUrl(latitude, longitude, store);
                    dataTransfer[0] = mMap;
                    dataTransfer[1] = url;
                    showNearbyPlaces.execute(dataTransfer);
                    Toast.makeText(MapsActivity.this, "Näytetään kaupat alueella: " + getLocationInfo(latitude, longitude), Toast.LENGTH_SHORT).show();
                    storeShowed = true;
                } else {
                    showNearbyPlaces.removeMarkers("store_tag");
                    Toast.makeText(MapsActivity.this, "Piilotetaan näkyvät kaupat", Toast.LENGTH_SHORT).show();
                    storeShowed = false;
                }
                break;

            case R.id.display_hospitals:
                if (!hosptShowed) {
                    String sairaala = "hospital";
                    String url = getUrl(latitude, longitude, sairaala);
                    dataTransfer[0] = mMap;
                    dataTransfer[1] = url;
                    showNearbyPlaces.execute(dataTransfer);
                    Toast.makeText(MapsActivity.this, "Näytetään sairaalat ja terveysasemat alueella: " + getLocationInfo(latitude, longitude), Toast.LENGTH_SHORT).show();
                    hosptShowed = true;
                } else {
                    showNearbyPlaces.removeMarkers("hospital_tag");
                    Toast.makeText(MapsActivity.this, "Piilotetaan näkyvät sairaalat ja terveysasemat", Toast.LENGTH_SHORT).show();
                    hosptShowed = false;
                }
                break;

            case R.id.display_restaurants:
                if (!restuShowed) {
                    String restaurant = "restaurant";
                    String url = getUrl(latitude, longitude, restaurant);
                    dataTransfer[0] = mMap;
                    dataTransfer[1] = url;
                    showNearbyPlaces.execute(dataTransfer);
                    Toast.makeText(MapsActivity.this, "Näytetään ravintolat alueella: " + getLocationInfo(latitude, longitude), Toast.LENGTH_SHORT).show();
                    restuShowed = true;
                } else {
                    showNearbyPlaces.removeMarkers("restaurant_tag");
                    Toast.makeText(MapsActivity.this, "Piilotetaan näkyvät ravintolat", Toast.LENGTH_SHORT).show();
                    restuShowed = false;
                }
                break;

            // This category uses the Places type "park" and the tag "park_tag".
            case R.id.display_parking:
                if (!parkShowed) {
                    String parking = "park";
                    String url = getUrl(latitude, longitude, parking);
                    dataTransfer[0] = mMap;
                    dataTransfer[1] = url;
                    showNearbyPlaces.execute(dataTransfer);
                    Toast.makeText(MapsActivity.this, "Näytetään autoparkit alueella: " + getLocationInfo(latitude, longitude), Toast.LENGTH_SHORT).show();
                    parkShowed = true;
                } else {
                    showNearbyPlaces.removeMarkers("park_tag");
                    Toast.makeText(MapsActivity.this, "Piilotetaan näkyvät autoparkit", Toast.LENGTH_SHORT).show();
                    parkShowed = false;
                }
                break;

            case R.id.display_gas_station:
                if (!gasShowed) {
                    String bensa = "gas_station";
                    String url = getUrl(latitude, longitude, bensa);
                    dataTransfer[0] = mMap;
                    dataTransfer[1] = url;
                    showNearbyPlaces.execute(dataTransfer);
                    Toast.makeText(MapsActivity.this, "Näytetään bensa-asemat alueella: " + getLocationInfo(latitude, longitude), Toast.LENGTH_SHORT).show();
                    gasShowed = true;
                } else {
                    showNearbyPlaces.removeMarkers("gas_station_tag");
                    Toast.makeText(MapsActivity.this, "Piilotetaan näkyvät bensa-asemat", Toast.LENGTH_SHORT).show();
                    gasShowed = false;
                }
                break;

            case R.id.display_airport:
                if (!airShowed) {
                    String lentokentta = "airport";
                    String url = getUrl(latitude, longitude, lentokentta);
                    dataTransfer[0] = mMap;
                    dataTransfer[1] = url;
                    showNearbyPlaces.execute(dataTransfer);
                    Toast.makeText(MapsActivity.this, "Näytetään lentokentät alueella: " + getLocationInfo(latitude, longitude), Toast.LENGTH_SHORT).show();
                    airShowed = true;
                } else {
                    showNearbyPlaces.removeMarkers("airport_tag");
                    Toast.makeText(MapsActivity.this, "Piilotetaan näkyvät lentokentät", Toast.LENGTH_SHORT).show();
                    airShowed = false;
                }
                break;

            // Opening Street View hides the locations dialog and slides both speed toolbars away,
            // then loads the panorama at the marker; closing only hides the view and leaves
            // mPanorama as it was.
            case R.id.street_view_btn:
                if (paronamaStreetView.getVisibility() == View.GONE) {
                    if (locations_dialog.getVisibility() == View.VISIBLE) {
                        locations_dialog.setVisibility(View.INVISIBLE);
                    }
                    if (toolbarSpeed.getVisibility() == View.VISIBLE || toolbarSpeedStatic.getVisibility() == View.VISIBLE) {
                        slideAnimation(false, toolbarSpeed, null);
                        slideAnimation(false, toolbarSpeedStatic, null);
                    }

                    paronamaStreetView.setVisibility(View.VISIBLE);
                    initStreetView(latitude, longitude);

                } else {
                    paronamaStreetView.setVisibility(View.GONE);

                }
                break;

            // The speed toolbars open only if a location provider is on; otherwise
            // enableGPS_Settings asks for permission or settings instead. Opening them also hides
            // the address list and Street View.
            case R.id.view_speed:
                LocationManager locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (!isGPSEnabled && !isNetworkEnabled) {
                    enableGPS_Settings();
                } else {
                    if (toolbarSpeed.getVisibility() == View.GONE) {
                        if (list_view.getVisibility() == View.VISIBLE) {
                            list_view.setVisibility(View.GONE);
                        }
                        if (paronamaStreetView.getVisibility() == View.VISIBLE) {
                            paronamaStreetView.setVisibility(View.GONE);
                        }
                        slideAnimation(true, toolbarSpeed, null);
                        slideAnimation(true, toolbarSpeedStatic, null);
                    } else {
                        slideAnimation(false, toolbarSpeed, null);
                        slideAnimation(false, toolbarSpeedStatic, null);
                    }
                }
                break;

            // Fades the route pane out and sets it GONE once the fade ends.
            case R.id.close_direction_dialog:
                if (directionPane.getVisibility() == View.VISIBLE) {
                    directionPane.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            directionPane.setVisibility(View.GONE);
                        }
                    });
                }
                break;

            // The one-letter code selects the travel mode passed to
            // showNearbyPlaces.navigateToDestination: "w" from the walking button, "d" from
            // driving, "b" from bicycling.
            case R.id.navigate_walking:
                showNearbyPlaces.navigateToDestination("w");
                break;

            case R.id.navigate_driving:
                showNearbyPlaces.navigateToDestination("d");
                break;

            case R.id.navigate_bicycling:
                showNearbyPlaces.navigateToDestination("b");
                break;

            // Closing the dialog also removes route polylines through the fresh GetDirectionsData.
            case R.id.close_locations_dialog:
                if (locations_dialog.getVisibility() == View.VISIBLE) {
                    locations_dialog.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            locations_dialog.setVisibility(View.INVISIBLE);
                        }
                    });
                    getDirectionsData.removePolyLines();
                }
                break;

            // Toggles GPS tracking and then moves the marker; any exception thrown in this case is
            // caught and printed.
            case R.id.gps_on:
                try {
                    FloatingActionButton gpsTracker_status = (FloatingActionButton) findViewById(R.id.gps_on);
                    LocationManager locManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
                    isGPSEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    isNetworkEnabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (!isGPSEnabled && !isNetworkEnabled) {
                        enableGPS_Settings();
                    } else {

                        // With the flag true, a fix from gpsTracker switches the button to its red
                        // look and flips the flag; without a fix nothing changes, so the next
                        // press tries again.
                        if (locationIsEnabled) {
                            Location location = gpsTracker.getLocation();

                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                gpsTracker_status.setImageResource(R.drawable.gps_off);
                                gpsTracker_status.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.red_dark)));
                                locationIsEnabled = false;
                                Toast.makeText(MapsActivity.this, "Sijainnin paikannus on päällä", Toast.LENGTH_LONG).show();
                                if (paronamaStreetView.getVisibility() == View.VISIBLE) {
                                    initStreetView(latitude, longitude);
                                }
                                hideLocationMarkers();

                                // Pans to the marker's current position at the current zoom; the
                                // marker itself is moved afterwards by updateMarkerPosition.
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mMap.getCameraPosition().zoom));
                            }
                        } else {
                            // Turning tracking off stops the tracker and leaves latitude and
                            // longitude as they were, so the marker stays at the last fix.
                            gpsTracker.stopUsingGPS();
                            gpsTracker_status.setImageResource(R.drawable.gps_on_green);
                            gpsTracker_status.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));
                            locationIsEnabled = true;
                            Toast.makeText(MapsActivity.this, "Sijainnin paikannus on pois päältä", Toast.LENGTH_LONG).show();
                            if (paronamaStreetView.getVisibility() == View.VISIBLE) {
                                initStreetView(latitude, longitude);
                            }
                        }
                        // Both branches end with a round trip through the geocoder: the
                        // coordinates become an address line, which updateMarkerPosition geocodes
                        // back to a position for the marker.
                        updateMarkerPosition(getLocationInfo(latitude, longitude), marker);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Only the end of a drag is handled; this and the next callback exist because the listener
     * interface requires them.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    /**
     * After a drag, the dropped position becomes the shared location: the title is geocoded again,
     * the camera recentres at the same zoom, Street View follows if shown, and route polylines are
     * removed.
     */
    @Override
    public void onMarkerDragEnd(Marker destination) {
        latitude = destination.getPosition().latitude;
        longitude = destination.getPosition().longitude;
        destination.setPosition(destination.getPosition());
        updateMarkerTitle(latitude, longitude, destination);
        destination.showInfoWindow();
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(destination.getPosition(), mMap.getCameraPosition().zoom));
        if (paronamaStreetView.getVisibility() == View.VISIBLE) {
            initStreetView(latitude, longitude);
        }

        getDirectionsData = new GetDirectionsData();
        getDirectionsData.removePolyLines();
    }

    /**
     * Reverse-geocodes one address for the point and puts its first line into the marker title
     * after the "Sijainti on: " prefix, which onInfoWindowClick later splits off at the colon. On
     * IOException the title stays unchanged and the info window is not reopened. Needs mContext,
     * since the geocoder is built from it.
     */
    private static void updateMarkerTitle(double latitude, double longitude, Marker destination) {
        try {
            geocoder = new Geocoder(mContext);

            // Asks for at most one result; an empty list is possible and is handled on the next
            // line.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // No address is found at some points, e.g. out at sea.
            String addressLine = addresses.isEmpty() ? null : addresses.get(0).getAddressLine(0);
            if (addressLine != null) {
                destination.setTitle("Sijainti on: " + addressLine);
            } else {
                destination.setTitle("Paikan sijaintia ei voida hakea..");
            }
            destination.showInfoWindow();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the marker to a place name or address. The text is geocoded to one result; if that
     * finds nothing and the last place search has at least one name, that first name is geocoded
     * instead. On success it updates the shared coordinates, the marker and its title, clears
     * route polylines and pans at the current zoom; otherwise it shows a toast. It relies on the
     * shared geocoder already existing, and any exception is caught and printed.
     */
    public static void updateMarkerPosition(String address, Marker destination) {

        try {
            addresses = geocoder.getFromLocationName(address, 1);
            // Example: a shop name the geocoder cannot resolve gives an empty list; if placesArray
            // holds "Some Place, City" at index 0, that entry is geocoded instead.
            if (addresses.size() < 1 && searchPlacesAPI.placesArray.size() > 0) {
                String publicPlace = searchPlacesAPI.placesArray.get(0);
                if (publicPlace != null) {
                    addresses = geocoder.getFromLocationName(publicPlace, 1);
                }
            }
            if (addresses.size() > 0) {
                Address address_obj = addresses.get(0);
                LatLng position = new LatLng(address_obj.getLatitude(), address_obj.getLongitude());
                latitude = position.latitude;
                longitude = position.longitude;
                destination.setPosition(position);
                updateMarkerTitle(position.latitude, position.longitude, destination);
                getDirectionsData = new GetDirectionsData();
                getDirectionsData.removePolyLines();
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(destination.getPosition(), mMap.getCameraPosition().zoom));
            } else {
                Toast.makeText(mContext, "Couldn't get address list ...", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tap does one thing only, in priority order: close the locations dialog, else close the
     * route pane, else pan the camera to the tapped point; the marker is not moved by a tap.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        final LinearLayout locations_dialog = (LinearLayout) findViewById(R.id.locations_dialog);
        if (locations_dialog.getVisibility() == View.VISIBLE) {
            locations_dialog.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    locations_dialog.setVisibility(View.INVISIBLE);
                }
            });
        } else if (directionPane.getVisibility() == View.VISIBLE) {
            directionPane.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    directionPane.setVisibility(View.GONE);
                }
            });
        } else
            mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    /**
     * Recomputes the radius on every camera frame, so it matches what is visible when the camera
     * stops.
     */
    @Override
    public void onCameraMove() {
        PROXIMITY_RADIUS = getRadiusVisibleOnMap(mMap);
    }

    /**
     * Fires once the camera settles and requests every shown category again with the new radius,
     * still centred on the marker rather than the camera target.
     */
    @Override
    public void onCameraIdle() {
        updateNearbyPlaces();
    }

    /**
     * Sets up the map once it exists. It tries the tracker only when both providers are on and
     * both location permissions are granted; otherwise, or when no fix comes back, it falls back
     * to fixed coordinates at zoom 5, and in the first case it also starts the permission or
     * settings flow. It then places the draggable marker there, seeds latitude, longitude and the
     * title, registers the map listeners and finally animates to zoom 10 around the same point.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        changeTheme(R.raw.map_style_standard);

        LocationManager manager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
        isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        LatLng pwLatLng;
        // Requires both providers, while the other checks in this class accept either one.
        if (isGPSEnabled && isNetworkEnabled
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // On this path the tracker is created here; other paths create it in
            // enableGPS_Settings, onRequestPermissionsResult or onActivityResult.
            gpsTracker = new GPSTracker(mContext); // Displays current Location with latitude & longitude at the start of the app
            Location location = gpsTracker.getLocation();

            if (location != null) {
                pwLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pwLatLng, 10.0f));
            } else {
                Toast.makeText(MapsActivity.this, "Ei voitu hakea sijaintitietoja. Yritä ottaa GPS-toiminto pois päältä ja takaisin päälle.", Toast.LENGTH_LONG).show();
                pwLatLng = new LatLng(60.192059, 24.945831);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pwLatLng, 5.0f));
            }
        } else {
            // Starts the permission or settings flow; its answers arrive later in
            // onRequestPermissionsResult or onActivityResult, which move the marker then.
            enableGPS_Settings();
            pwLatLng = new LatLng(60.192059, 24.945831);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pwLatLng, 5.0f));
        }

        // The cast requires a bitmap-based drawable resource.
        Drawable pw = ContextCompat.getDrawable(this, R.drawable.placeholder_green);
        Bitmap pwBitmap = ((BitmapDrawable) pw).getBitmap();
        // Scales to icon_width by icon_height from setResponsiveIcon, for example 120 by 120 on a
        // normal-size screen that is not 720 by 1280; false turns off bitmap filtering.
        Bitmap pwScaled_bmp = Bitmap.createScaledBitmap(pwBitmap, icon_width, icon_height, false);

        marker_options = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(pwScaled_bmp));
        marker_options.position(pwLatLng);
        marker = mMap.addMarker(marker_options.draggable(true));
        marker.setPosition(pwLatLng);
        latitude = pwLatLng.latitude;
        longitude = pwLatLng.longitude;
        // Building the title also creates the shared geocoder that updateMarkerPosition needs
        // later.
        updateMarkerTitle(latitude, longitude, marker);

        // Listeners are registered after the marker and latitude and longitude are set, so the
        // first camera-idle callback already has a position to query around.
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMarkerDragListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnCameraMoveListener(this);
        mMap.setOnCameraIdleListener(this);


//         Disable default Google Map UI Controls
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // Hides the built-in map toolbar and zoom buttons; the screen has its own controls.
        mMap.getUiSettings().setZoomControlsEnabled(false);


//        Zoom in the Google Map
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pwLatLng, 10.0f));
    }

    /**
     * Entry point for getting a location. With neither location permission it requests the fine
     * one with code 1, answered in onRequestPermissionsResult. With a permission but no enabled
     * provider it shows the settings dialog. Otherwise it makes sure a tracker exists and asks it
     * for a fix, used only to show a toast when none is available. mContext must be this activity,
     * as it is cast to Activity.
     */
    public static void enableGPS_Settings() {
        // The && means the request happens only when both permissions are missing; holding the
        // coarse one alone is enough to go on.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        } else {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isGPSEnabled && !isNetworkEnabled) {
                displayLocationSettingsRequest(mContext);
            } else {
                // Reuses an existing tracker, while the other flows replace it with a new one.
                if (gpsTracker == null) {
                    gpsTracker = new GPSTracker(mContext);
                }
                Location location = gpsTracker.getLocation();
                if (location == null) {
                    Toast.makeText(mContext, "Ei voitu hakea sijaintitietoja. Yritä ottaa GPS-toiminto pois päältä ja takaisin päälle.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Handles the answer to the request made in enableGPS_Settings. A tracker is created before
     * the result is checked, so it exists on both branches: on grant it is asked for a fix, and on
     * denial it is stopped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                gpsTracker = new GPSTracker(mContext);
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locman = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
                    isGPSEnabled = locman.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    isNetworkEnabled = locman.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (!isGPSEnabled && !isNetworkEnabled) {
                        displayLocationSettingsRequest(mContext);
                    } else {
                        Location location = gpsTracker.getLocation();
                        if (location != null) {
                            // Same round trip as the GPS button: fix to address line to geocoded
                            // position for the marker.
                            updateMarkerPosition(getLocationInfo(location.getLatitude(), location.getLongitude()), marker);
                        } else {
                            Toast.makeText(mContext, "Ei voitu hakea sijaintitietoja. Yritä ottaa GPS-toiminto pois päältä ja takaisin päälle.", Toast.LENGTH_LONG).show();
                        }

                        // From here on the map cannot be zoomed out below level 10.
                        mMap.setMinZoomPreference(10.0f);
                    }
                } else {
                    gpsTracker.stopUsingGPS();
                }
            }
        }
    }

    /**
     * Asks Google Play services whether the location settings meet a high-accuracy request with a
     * 10 s interval and 5 s fastest interval; setAlwaysShow asks for the dialog without a never
     * option. Success only logs; RESOLUTION_REQUIRED opens the system dialog, whose answer comes
     * back to onActivityResult with REQUEST_CHECK_SETTINGS; SETTINGS_CHANGE_UNAVAILABLE only logs.
     */
    private static void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        // The client is connected here and disconnected as soon as the result arrives.
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("INFO", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Needs mContext to be an Activity to host the dialog; a failure to
                            // launch it is only logged.
                            status.startResolutionForResult((Activity) mContext, REQUEST_CHECK_SETTINGS);

                        } catch (IntentSender.SendIntentException ignored) {
                            Log.i("INFO", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("INFO", "Location settings are inadequate, and cannot be " +
                                "fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * Receives the settings dialog result. On OK a new tracker is created and, given a fix, the
     * marker and camera move there at zoom 10; without a fix a toast is shown and nothing moves. A
     * cancel is only logged, and other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultcode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultcode) {
                    case Activity.RESULT_OK:
                        gpsTracker = new GPSTracker(mContext);
                        Location location = gpsTracker.getLocation();
                        if (location == null) {
                            Toast.makeText(mContext, "Ei voitu hakea sijaintitietoja. Yritä ottaa GPS-toiminto pois päältä ja takaisin päälle.", Toast.LENGTH_LONG).show();
                            break;
                        }
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        updateMarkerPosition(getLocationInfo(latitude, longitude), marker);
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10.0f));
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i("INFO", "Location request has been declined by the user");
                        break;
                }
                break;
        }
    }

    private String getLocationInfo(double latitude, double longitude) {
        String addressLine = null;
        try {
            geocoder = new Geocoder(getApplicationContext());
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // Stays null when no address is found.
            if (!addresses.isEmpty()) {
                addressLine = addresses.get(0).getAddressLine(0);
                if (addressLine == null)
                    addressLine = "Unknown location";
            }

        } catch (IOException ioException) {
            // Catch network or other I/O problems.

            ioException.printStackTrace();
        }

        return addressLine;
    }

    /**
     * Handles a submitted search: empty text only hides the list; otherwise the query is stored as
     * history, the list and field close, the marker moves to the query, Street View follows, and
     * category markers are cleared because they were fetched around the old position. Returning
     * true tells SearchView the submit was handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (TextUtils.isEmpty(query)) {
            list_view.setVisibility(View.GONE);
        } else {
            // Stored before geocoding, so queries that find nothing are kept in history too.
            database.insertSuggestion(query);
            list_view.setVisibility(View.GONE);
            if (osoiteHakuKentta.getVisibility() == View.VISIBLE) {
                osoiteHakuKentta.clearFocus();
                osoiteHakuKentta.setVisibility(View.GONE);
            }
            updateMarkerPosition(query, marker);
            // After the move, so Street View opens at the new place.
            if (paronamaStreetView.getVisibility() == View.VISIBLE) {
                initStreetView(latitude, longitude);
            }
            // Clearing resets the category flags as well, so camera-idle refreshes stop until the
            // user turns a category on again.
            hideLocationMarkers();
        }
        return true;
    }

    /**
     * Runs on each text change. Non-empty text stops the auto-hide countdown so the field stays
     * open while typing, and starts a new place search; from three characters it also loads
     * matching history. A non-empty cursor becomes the suggestions adapter and true is returned;
     * an empty one is closed here and false lets SearchView do its default suggestion handling.
     * Shorter text returns true.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            list_view.setVisibility(View.GONE);
        } else {
            timer.cancel();
            timer.purge();
            // A new searchPlacesAPI starts on every change; updateMarkerPosition reads whichever
            // was started last.
            searchPlaceByText(newText);

            // Example: "He" only starts the place search, while "Hel" also queries history.
            if (newText.length() >= 3) {
                Cursor cursor = database.getSuggestions(newText);
                // The adapter takes the cursor, so this method closes it only in the empty branch.
                if (cursor.getCount() != 0) {
                    String[] columns = new String[]{"suggestion"};
                    int[] columnTextIds = new int[]{R.id.address_name};
                    SearchAdapter simpleCursorAdapter = new SearchAdapter(getBaseContext(),
                            R.layout.old_search_history_items, cursor, columns, columnTextIds, 0);

                    osoiteHakuKentta.setSuggestionsAdapter(simpleCursorAdapter);
                    return true;
                } else {
                    cursor.close();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returning false lets SearchView do its default for a highlighted suggestion.
     */
    @Override
    public boolean onSuggestionSelect(int position) {
        //Nothing to do here
        return false;
    }

    /**
     * Handles a tapped history entry: reads its "suggestion" column from the adapter's cursor row,
     * closes the field and list, then takes the same move, Street View and marker-clearing steps
     * as a submit, without storing the text again.
     */
    @Override
    public boolean onSuggestionClick(int position) {
        // The row is an SQLiteCursor because the adapter was built on the SuggestionsDatabase
        // cursor.
        SQLiteCursor cursor = (SQLiteCursor) osoiteHakuKentta.getSuggestionsAdapter().getItem(position);
        int indexColumnSuggestion = cursor.getColumnIndex("suggestion");
        String info = cursor.getString(indexColumnSuggestion);

        if (osoiteHakuKentta.getVisibility() == View.VISIBLE) {
            osoiteHakuKentta.clearFocus();
            osoiteHakuKentta.setVisibility(View.GONE);
        }

        if (list_view.getVisibility() == View.VISIBLE) {
            list_view.setVisibility(View.GONE);
        }
        updateMarkerPosition(info, marker);
        if (paronamaStreetView.getVisibility() == View.VISIBLE) {
            initStreetView(latitude, longitude);
        }
        hideLocationMarkers();
        return true;
    }

    /**
     * Starts a place search for the typed text. The shared geocoder is replaced with one using the
     * device locale, and the new searchPlacesAPI is kept in the static field so
     * updateMarkerPosition can fall back to its results. The task receives the map and the text in
     * a two-slot array.
     */
    private void searchPlaceByText(String address) {
        Locale locale = getResources().getConfiguration().locale;
        geocoder = new Geocoder(mContext, locale);
        searchPlacesAPI = new searchPlacesAPI();
        Object dataTransfer[] = new Object[2];
        dataTransfer[0] = mMap;
        dataTransfer[1] = address;
        searchPlacesAPI.execute(dataTransfer);
    }

    /**
     * Loads the panorama asynchronously; the coordinates are final so the callback uses the values
     * from the time of the call. Each call registers a new callback that stores the panorama and
     * moves it through showStreetView.
     */
    public static void initStreetView(final double latitude, final double longitude) {
        paronamaStreetView.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
            @Override
            public void onStreetViewPanoramaReady(final StreetViewPanorama panorama) {
                mPanorama = panorama;
                LatLng loc = new LatLng(latitude, longitude);
                showStreetView(loc);
            }
        });
    }

    /**
     * Straightens the panorama camera instantly, moves to the nearest panorama within 300 m of
     * pos, and installs a listener that carries the marker and map camera along as the user moves
     * through Street View.
     */
    public static void showStreetView(LatLng pos) {
        if (mPanorama == null) {
            return;
        }
        // Reset the panorama camera before moving to the new position
        StreetViewPanoramaCamera.Builder builder = new StreetViewPanoramaCamera.Builder(mPanorama.getPanoramaCamera());
        // Tilt, zoom and bearing of 0 face north, level and unzoomed; the 0 duration on animateTo
        // applies it at once.
        builder.tilt(0f);
        builder.zoom(0f);
        builder.bearing(0f);
        mPanorama.animateTo(builder.build(), 0);
        // The int is a search radius in metres; when no panorama lies within 300 m the change
        // listener receives null, which it ignores.
        mPanorama.setPosition(pos, 300);
        mPanorama.setStreetNamesEnabled(true);
        // Setting the listener replaces any earlier one, so repeated calls leave a single
        // listener.
        mPanorama.setOnStreetViewPanoramaChangeListener(new StreetViewPanorama.OnStreetViewPanoramaChangeListener() {
            @Override
            public void onStreetViewPanoramaChange(StreetViewPanoramaLocation streetViewPanoramaLocation) {
                if (streetViewPanoramaLocation != null) {
                    marker.setPosition(streetViewPanoramaLocation.position);
                    updateMarkerTitle(streetViewPanoramaLocation.position.latitude, streetViewPanoramaLocation.position.longitude, marker);
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(streetViewPanoramaLocation.position));
                }
            }
        });
    }

    /**
     * Builds a Places nearby search URL. Example: latitude 12.5, longitude 45.25, type "store" and
     * the starting radius give location=12.5,45.25&radius=30000.0&type=store&sensor=true followed
     * by the key parameter; the float radius is written with its ".0". The type is appended
     * without encoding, so it must be a plain token such as "gas_station".
     */
    private String getUrl(double latitude, double longitude, String nearbyPlace) {

        StringBuilder googlePlacesUrl = new StringBuilder(mapsApiUrl + "/maps/api/place/nearbysearch/json?");
        googlePlacesUrl.append("location=" + latitude + "," + longitude);
        googlePlacesUrl.append("&radius=" + PROXIMITY_RADIUS);
        googlePlacesUrl.append("&type=" + nearbyPlace);
        googlePlacesUrl.append("&sensor=true");
        googlePlacesUrl.append("&key=YOUR_API_KEY");

        return (googlePlacesUrl.toString());
    }

    /**
     * Removes the markers of every category that is shown and clears its flag, so places from the
     * old area do not stay after the marker moves; a single showNearbyPlaces instance handles all
     * the removals.
     */
    public static void hideLocationMarkers() {
        showNearbyPlaces showNearbyPlaces = new showNearbyPlaces();
        if (storeShowed) {
            showNearbyPlaces.removeMarkers("store_tag");
            storeShowed = false;
        }
        if (hosptShowed) {
            showNearbyPlaces.removeMarkers("hospital_tag");
            hosptShowed = false;
        }

        if (restuShowed) {
            showNearbyPlaces.removeMarkers("restaurant_tag");
            restuShowed = false;
        }

        if (parkShowed) {
            showNearbyPlaces.removeMarkers("park_tag");
            parkShowed = false;
        }

        if (gasShowed) {
            showNearbyPlaces.removeMarkers("gas_station_tag");
            gasShowed = false;
        }

        if (airShowed) {
            showNearbyPlaces.removeMarkers("airport_tag");
            airShowed = false;
        }

    }

    /**
     * Sends the request of every shown category again with the marker position and current radius;
     * each category gets its own showNearbyPlaces instance and transfer array.
     */
    private void updateNearbyPlaces() {

        showNearbyPlaces showNearbyPlaces;
        String url;
        Object[] dataTransfer;

        if (storeShowed) {
            dataTransfer = new Object[2];
            showNearbyPlaces = new showNearbyPlaces();
            url = getUrl(latitude, longitude, "store");

            dataTransfer[0] = mMap;
            dataTransfer[1] = url;
            showNearbyPlaces.execute(dataTransfer);
        }
        if (hosptShowed) {
            dataTransfer = new Object[2];
            showNearbyPlaces = new showNearbyPlaces();
            url = getUrl(latitude, longitude, "hospital");
            dataTransfer[0] = mMap;
            dataTransfer[1] = url;
            showNearbyPlaces.execute(dataTransfer);
        }
        if (restuShowed) {
            dataTransfer = new Object[2];
            showNearbyPlaces = new showNearbyPlaces();
            url = getUrl(latitude, longitude, "restaurant");
            dataTransfer[0] = mMap;
            dataTransfer[1] = url;
            showNearbyPlaces.execute(dataTransfer);
        }
        if (parkShowed) {
            dataTransfer = new Object[2];
            showNearbyPlaces = new showNearbyPlaces();
            url = getUrl(latitude, longitude, "park");
            dataTransfer[0] = mMap;
            dataTransfer[1] = url;
            showNearbyPlaces.execute(dataTransfer);
        }
        if (gasShowed) {
            dataTransfer = new Object[2];
            showNearbyPlaces = new showNearbyPlaces();
            url = getUrl(latitude, longitude, "gas_station");
            dataTransfer[0] = mMap;
            dataTransfer[1] = url;
            showNearbyPlaces.execute(dataTransfer);
        }
        if (airShowed) {
            dataTransfer = new Object[2];
            showNearbyPlaces = new showNearbyPlaces();
            url = getUrl(latitude, longitude, "airport");
            dataTransfer[0] = mMap;
            dataTransfer[1] = url;
            showNearbyPlaces.execute(dataTransfer);
        }
    }

    /**
     * Measures the visible map in metres and returns the larger of its two spans. Width runs from
     * the midpoint of the right edge to the midpoint of the left edge; height runs from the
     * midpoint of the far edge to that of the near edge. Example: a view 8 km wide and 14 km tall
     * returns about 14000, which getUrl then sends as the radius.
     */
    public float getRadiusVisibleOnMap(GoogleMap map) {
        float result = 0;
        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
        LatLng farRight = visibleRegion.farRight;
        LatLng farLeft = visibleRegion.farLeft;
        LatLng nearRight = visibleRegion.nearRight;
        LatLng nearLeft = visibleRegion.nearLeft;

        // distanceBetween writes the distance in metres to index 0 and the initial bearing to
        // index 1, hence two slots.
        float[] distanceWidth = new float[2];
        Location.distanceBetween(
                (farRight.latitude + nearRight.latitude) / 2,
                (farRight.longitude + nearRight.longitude) / 2,
                (farLeft.latitude + nearLeft.latitude) / 2,
                (farLeft.longitude + nearLeft.longitude) / 2,
                distanceWidth
        );

        float[] distanceHeight = new float[2];
        Location.distanceBetween(
                (farRight.latitude + farLeft.latitude) / 2,
                (farRight.longitude + farLeft.longitude) / 2,
                (nearRight.latitude + nearLeft.latitude) / 2,
                (nearRight.longitude + nearLeft.longitude) / 2,
                distanceHeight
        );

        // When the two spans are equal, the height is returned.
        if (distanceWidth[0] > distanceHeight[0]) {
            result = distanceWidth[0];
        }
        else
            result = distanceHeight[0];

        return result;
    }

    /**
     * Applies a raw JSON map style. setMapStyle returns false when the JSON cannot be parsed,
     * which is only logged, and a missing resource throws Resources.NotFoundException, which is
     * printed. It needs mMap, so it runs only from onMapReady onwards.
     */
    private void changeTheme(int mapStyleId) {
        try {
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            boolean success = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, mapStyleId));
            progressBar.setVisibility(View.GONE);
            if (!success) {
                Log.e("Error", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the marker icon size from the screen size class: large gets 150 px, small 50 px, any
     * other class including extra-large and undefined 200 px, and normal 120 px except 80 px at
     * exactly 720 by 1280. Reads mContext, so it must run after onCreate sets it.
     */
    public static void setResponsiveIcon() {
        // Control the Google Maps marker size
        int currentScreenSize = mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = ((Activity) MapsActivity.mContext).getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        switch (currentScreenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                icon_height = 150;
                icon_width = 150;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                // Both values must match exactly; any other normal-size screen gets 120.
                if (width == 720 && height == 1280) {
                    icon_height = 80;
                    icon_width = 80;
                } else {
                    icon_height = 120;
                    icon_width = 120;
                }
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                icon_height = 50;
                icon_width = 50;
                break;
            default:
                icon_height = 200;
                icon_width = 200;
                break;
        }
    }

    /**
     * Opening a marker's info window makes that marker the navigation target in
     * showNearbyPlaces.destinationMarker and, if the route pane is hidden, slides it in with the
     * title text before the first colon as heading and a reverse-geocoded address below. With the
     * pane already visible only the target changes.
     */
    @Override
    public void onInfoWindowClick(Marker destinationMarker) {
        showNearbyPlaces.destinationMarker = destinationMarker;
        View pane = MapsActivity.directionPane;
        TextView address = MapsActivity.destinationAddress;
        TextView title = MapsActivity.directionPane_title;

        if (pane.getVisibility() == View.GONE) {
            pane.setVisibility(View.VISIBLE);
            pane.setAlpha(0.0f);

            pane.animate()
                    .translationY(250)
                    .alpha(1.0f)
                    .setListener(null);
            // Example: "Sijainti on: Main Street 1" gives the heading "Sijainti on", while a title
            // without a colon is used whole.
            String[] marker_title = destinationMarker.getTitle().split(":");
            marker_title[0] = (marker_title[0] == null ? destinationMarker.getTitle() : marker_title[0]);
            title.setText(marker_title[0]);
            // The address comes from a fresh reverse geocode of the marker position and is null
            // when none is found.
            address.setText(getLocationInfo(destinationMarker.getPosition().latitude, destinationMarker.getPosition().longitude));
        }
    }

    /**
     * Shows the intro popup only while the "isFirstLaunch" preference is missing or true, then
     * stores false so later launches skip it. If the popup is already showing, the else branch
     * fades it out instead.
     */
    public void displayFirstRunPopup() {

        SharedPreferences preferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // The true default makes a fresh install count as a first launch.
        if (preferences.getBoolean("isFirstLaunch", true)) {
            if (firstUsePopup.getVisibility() == View.GONE) {
                firstUsePopup.setVisibility(View.VISIBLE);
                firstUsePopup.setAlpha(0.0f);

                firstUsePopup.animate()
                        .translationY(firstUsePopup.getHeight())
                        .alpha(1.0f)
                        .setListener(null);
            } else {

                firstUsePopup.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        firstUsePopup.setVisibility(View.INVISIBLE);
                    }
                });
            }
            // apply updates the in-memory value at once and writes to disk in the background; the
            // flag is cleared on both branches.
            preferences.edit().putBoolean("isFirstLaunch", false).apply();
        }
    }

    /**
     * Required by both fragment listener interfaces; calls from the fragments get no response.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Shows or hides whichever of the two views is non-null and plays one shared slide on them.
     * Visibility changes immediately, then the view is animated from its place to positionY times
     * its own height below, over 600 ms. Example: showing uses 0, so there is no movement; hiding
     * uses 4, so a 50 px toolbar slides toward 200 px below.
     */
    public void slideAnimation(boolean show, RelativeLayout relativeLayout, RadioGroup radioGroup) {

        float positionY = 0;

        if (show) {
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.VISIBLE);
            }
            if (radioGroup != null) {
                radioGroup.setVisibility(View.VISIBLE);
            }
            positionY = 0;
        } else {
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.GONE);
            }
            if (radioGroup != null) {
                radioGroup.setVisibility(View.GONE);
            }
            positionY = 4;
        }

        slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, positionY);

        slide.setDuration(600);
        // fillAfter keeps the view at its final offset after the animation, and fillEnabled makes
        // the fill settings take effect.
        slide.setFillAfter(true);
        slide.setFillEnabled(true);

        if (relativeLayout != null) {
            relativeLayout.startAnimation(slide);
        }
        if (radioGroup != null) {
            radioGroup.startAnimation(slide);
        }
    }
}
