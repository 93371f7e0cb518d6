package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps SDK's StreetViewPanoramaLocation. */
public final class StreetViewPanoramaLocation {
    public final LatLng position;

    /**
     * Holds the position only; the SDK's class also has links and panoId.
     */
    public StreetViewPanoramaLocation(LatLng position) {
        this.position = position;
    }
}
