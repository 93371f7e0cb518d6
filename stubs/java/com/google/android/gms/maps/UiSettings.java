package com.google.android.gms.maps;

/** Stand-in for the Google Maps SDK's UiSettings: the map's own controls, which this stand-in does not draw. */
public final class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
