/*
 * Shared setup and helpers for the Robolectric tests of MapsActivity. startMaps points the
 * activity's API URL at what MapsWebServices.start returns, clears static place markers and builds
 * a fully set-up activity. The helpers then advance the main looper, poll for background results,
 * click views, find markers by tag and build location fixes.
 */
package com.android.mapsnmore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import webservices.MapsWebServices;

/** Starts MapsActivity as Robolectric does, against the stand-in web services. */
@RunWith(RobolectricTestRunner.class)
public abstract class MapsTestBase {
    /**
     * Tolerance in degrees for assertAt, about one metre of latitude.
     */
    static final double DELTA = 1e-5;
    /** Open water south of Helsinki, where the geocoder finds no address. */
    static final LatLng SEA = new LatLng(60.10, 24.95);
    MapsActivity activity;

    MapsActivity startMaps() throws Exception {
        MapsActivity.mapsApiUrl = MapsWebServices.start();
        // The app's static state outlives an activity; a new process would start without shown places.
        MapsActivity.hideLocationMarkers();
        activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs main-looper tasks due within one second of simulated time, including posted timers
        // and AsyncTask results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets background tasks finish and their results reach the main thread. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of a 10 ms real sleep plus one idle, so background threads can finish;
        // the final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    void click(int id) {
        // Each click is followed by idle so its posted work has run before the next assertion.
        activity.findViewById(id).performClick();
        idle();
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    static List<Marker> markersTagged(String tag) {
        List<Marker> tagged = new ArrayList<>();
        for (Marker marker : MapsActivity.mMap.getMarkers()) {
            if (tag.equals(marker.getTag())) tagged.add(marker);
        }
        return tagged;
    }

    static void assertAt(LatLng expected, LatLng actual) {
        assertTrue(Math.abs(expected.latitude - actual.latitude) < DELTA && Math.abs(expected.longitude - actual.longitude) < DELTA);
    }

    static Location fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        // Elapsed realtime is in nanoseconds, so the time in milliseconds is scaled by 1,000,000;
        // for example, 20,000 ms becomes 2×10^10 ns.
        location.setElapsedRealtimeNanos(time * 1_000_000);
        return location;
    }
}
