package com.google.android.gms.maps;

/** Stand-in for the Google Maps SDK's OnStreetViewPanoramaReadyCallback. */
public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
