/*
 * Keeps the newest location fix and running travel figures for the speed toolbar. The constructor
 * registers this object for updates from each enabled provider and seeds the fix from a last known
 * location. Each update then adds the step distance, recomputes the average speed and writes four
 * static TextViews of MapsActivity. stopUsingGPS unregisters the listener, after which those views
 * no longer change.
 */
package com.android.mapsnmore;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * Follows the device's location through the LocationManager's providers that are on (GPS and
 * network), and fills MapsActivity's speed toolbar from each update.
 */
public class GPSTracker implements LocationListener {
    private static final long MIN_TIME_BETWEEN_UPDATES = 1000; // ms
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 1; // m

    private final LocationManager locationManager;
    private Location location;
    /**
     * The fix the average speed is timed from: the seeded last known fix, or else the first
     * update.
     */
    private Location firstLocation;
    private float distanceTravelled;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without location access there are no updates and no fix.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                // GPS is tried first, so its last known fix wins when both providers have one;
                // network only fills in when GPS gave none.
                if (location == null) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        }
    }

    /** The latest fix, or null when there is none. */
    public Location getLocation() {
        return location;
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    /**
     * Shows the current speed and the average speed in km/h, the accuracy in metres and the
     * distance travelled in metres, summed between successive fixes since the first one.
     */
    @Override
    public void onLocationChanged(Location newLocation) {
        if (firstLocation == null) {
            firstLocation = location != null ? location : newLocation;
        }
        if (location != null) {
            // Counts the step from the previous fix, which on the first update is the seeded last
            // known fix if there was one.
            distanceTravelled += location.distanceTo(newLocation);
        }
        location = newLocation;
        // Whole seconds since the first fix; the division truncates, and under one second the
        // average shows 0.
        long seconds = (newLocation.getTime() - firstLocation.getTime()) / 1000;
        float averageSpeed = seconds > 0 ? distanceTravelled / seconds : 0;

        // Speeds are in m/s, so ×3.6 gives km/h: a speed of 10 shows 36 km/h, and about 200 m over
        // 20 s also averages 10 m/s, shown as 36 km/h.
        MapsActivity.currentSpeed.setText(Math.round(newLocation.getSpeed() * 3.6) + " km/h");
        MapsActivity.gps_accuracy.setText(Math.round(newLocation.getAccuracy()) + " m");
        MapsActivity.avg_speed.setText(Math.round(averageSpeed * 3.6) + " km/h");
        MapsActivity.distance.setText(Math.round(distanceTravelled) + " m");
    }
}
