package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps SDK's VisibleRegion: the four corners of the shown map. */
public final class VisibleRegion {
    public final LatLng nearLeft, nearRight, farLeft, farRight;

    /**
     * Unlike the SDK's, this class has no latLngBounds.
     */
    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
    }
}
