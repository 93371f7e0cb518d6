package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps SDK's BitmapDescriptor: a marker's icon, which this stand-in does not draw. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
