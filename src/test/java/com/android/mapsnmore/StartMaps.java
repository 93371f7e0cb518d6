/*
 * Runs the whole start-up once: services, activity and pending main-thread tasks, then prints the
 * marker's place.
 */
package com.android.mapsnmore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import webservices.MapsWebServices;

/**
 * The start: runs MapsActivity under Robolectric, its host here, against the stand-in web
 * services, and prints where the map's marker stands. Not named like a test, so only the README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMaps {
    @Test
    public void start() throws Exception {
        // Set before the activity is built, so the address is there for its first request.
        MapsActivity.mapsApiUrl = MapsWebServices.start();
        Robolectric.buildActivity(MapsActivity.class).setup();
        // Runs posted tasks, among them the map-ready callback the SupportMapFragment stub posts,
        // so the marker exists when read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(MapsActivity.marker.getTitle() + " at "
                + MapsActivity.marker.getPosition().latitude + ", " + MapsActivity.marker.getPosition().longitude);
    }
}
