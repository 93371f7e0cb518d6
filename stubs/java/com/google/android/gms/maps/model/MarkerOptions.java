package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps SDK's MarkerOptions. */
public final class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** The icon is drawn by the map, which this stand-in does not draw. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        // Ignored, so performMarkerDrag moves any marker, while the real map drags only draggable
        // ones.
        return this;
    }
}
