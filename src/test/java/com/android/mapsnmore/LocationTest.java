/*
 * Drives MapsActivity's location features through Robolectric's shadow location manager:
 * permissions are granted or withheld, providers switched on or off, last known fixes set and
 * updates simulated. Each test then reads the marker, the speed toolbar texts, the GPS button
 * icon, toasts, and the permission request or settings activity the app started.
 */
package com.android.mapsnmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** GPS tracking, the speed panel, and the location permission and settings flows. */
public class LocationTest extends MapsTestBase {
    static final LatLng HAMEENTIE_31 = new LatLng(60.1862, 24.958);
    /**
     * Toast text expected when a permission or settings result arrives but no fix is available.
     */
    static final String NO_FIX = "Ei voitu hakea sijaintitietoja. Yritä ottaa GPS-toiminto pois päältä ja takaisin päälle.";
    ShadowLocationManager locationManager;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The application's location manager, through which the tests set providers, last known
        // fixes and simulated updates.
        locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    private void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void setProviders(boolean on) {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    @Test
    public void gpsButtonMovesMarkerToFixAndShowsOffIcon_pressedAgainStopsUpdates() throws Exception {
        grantLocation();
        setProviders(true);
        startMaps();
        locationManager.simulateLocation(fix(HAMEENTIE_31.latitude, HAMEENTIE_31.longitude, 1000));
        idle();

        // The first press moves the marker to the simulated fix, switches the icon and clears
        // locationIsEnabled.
        click(R.id.gps_on);
        assertAt(HAMEENTIE_31, MapsActivity.marker.getPosition());
        FloatingActionButton gps = activity.findViewById(R.id.gps_on);
        assertEquals(R.drawable.gps_off, shadowOf(gps.getDrawable()).getCreatedFromResId());
        assertEquals(false, activity.locationIsEnabled);

        // A second press restores the green icon. The speed text captured here must survive a
        // later simulated fix, which shows that updates were stopped.
        click(R.id.gps_on);
        assertEquals(R.drawable.gps_on_green, shadowOf(gps.getDrawable()).getCreatedFromResId());
        CharSequence shownSpeed = MapsActivity.currentSpeed.getText();
        Location moving = fix(60.19, 24.95, 5000);
        moving.setSpeed(20);
        locationManager.simulateLocation(moving);
        idle();
        assertEquals(shownSpeed, MapsActivity.currentSpeed.getText());
    }

    @Test
    public void speedPanelShowsSpeedAccuracyAverageAndDistanceFromFixes() throws Exception {
        grantLocation();
        setProviders(true);
        // Set as last known before start, so it seeds the tracker's fix and becomes the first fix
        // the average is timed from.
        Location start = fix(60.19, 24.94, 0);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, start);
        startMaps();
        click(R.id.view_speed);
        assertEquals(View.VISIBLE, visibility(R.id.toolbarSpeed));
        assertEquals(View.VISIBLE, visibility(R.id.toolbarSpeedStatic));

        // The fixes are 0.0009 degrees of latitude apart, roughly 100 m each, at 0 s, 10 s and 20
        // s.
        Location first = fix(60.1909, 24.94, 10_000);
        Location second = fix(60.1918, 24.94, 20_000);
        second.setSpeed(10);
        second.setAccuracy(5);
        locationManager.simulateLocation(first);
        locationManager.simulateLocation(second);
        idle();
        float distance = start.distanceTo(first) + first.distanceTo(second);
        // 10 m/s × 3.6 = 36 km/h. The average divides both steps' distance by the 20 s since the
        // start fix.
        assertEquals("36 km/h", MapsActivity.currentSpeed.getText().toString());
        assertEquals("5 m", MapsActivity.gps_accuracy.getText().toString());
        assertEquals(Math.round(distance / 20 * 3.6) + " km/h", MapsActivity.avg_speed.getText().toString());
        assertEquals(Math.round(distance) + " m", MapsActivity.distance.getText().toString());
    }

    @Test
    public void withoutPermissionAsksForIt_grantedMovesToFix_grantedWithoutFixSaysSo() throws Exception {
        // No permission was granted, so startup asks for fine location with request code 1.
        startMaps();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertEquals(1, request.requestCode);

        grantLocation();
        setProviders(true);
        // The result is passed in by hand. With no last known fix yet, the app shows the no-fix
        // toast and stays at the fallback position.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(NO_FIX, ShadowToast.getTextOfLatestToast());
        assertAt(MapsActivityTest.FALLBACK, MapsActivity.marker.getPosition());
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(HAMEENTIE_31.latitude, HAMEENTIE_31.longitude, 0));
        // The same result, after a last known fix is set, moves the marker there and titles it
        // with its address.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertAt(HAMEENTIE_31, MapsActivity.marker.getPosition());
        assertEquals("Sijainti on: Hämeentie 31, Helsinki", MapsActivity.marker.getTitle());
    }

    @Test
    public void providersOffAsksToTurnLocationOn_resultOkMovesToFix_resultOkWithoutFixSaysSo() throws Exception {
        grantLocation();
        setProviders(false);
        // Providers are off, so startup opens the location source settings for a result.
        startMaps();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(MapsActivity.REQUEST_CHECK_SETTINGS, settings.requestCode);

        setProviders(true);
        // An OK result with providers on but no fix gives the no-fix toast.
        activity.onActivityResult(MapsActivity.REQUEST_CHECK_SETTINGS, Activity.RESULT_OK, new Intent());
        assertEquals(NO_FIX, ShadowToast.getTextOfLatestToast());
        assertAt(MapsActivityTest.FALLBACK, MapsActivity.marker.getPosition());
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(HAMEENTIE_31.latitude, HAMEENTIE_31.longitude, 0));
        // receiveResult delivers the result through the activity's own result path; now a fix
        // exists, and the marker moves to it.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        assertAt(HAMEENTIE_31, MapsActivity.marker.getPosition());
        assertTrue(MapsActivity.marker.getTitle().endsWith("Hämeentie 31, Helsinki"));
    }
}
