package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

/**
 * Stand-in for the Google Maps SDK's StreetViewPanorama: it keeps its camera and location, and
 * each new position is reported to the change listener, as a move through the panorama is.
 */
public class StreetViewPanorama {
    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0, 0, 0);
    private StreetViewPanoramaLocation location;
    private OnStreetViewPanoramaChangeListener changeListener;

    StreetViewPanorama() {
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        // Set at once with the duration ignored; the real panorama animates over that time.
        this.camera = camera;
    }

    public void setPosition(LatLng position, int radius) {
        // The radius is ignored and the point always taken, while the real panorama seeks imagery
        // within it.
        location = new StreetViewPanoramaLocation(position);
        if (changeListener != null) changeListener.onStreetViewPanoramaChange(location);
    }

    public StreetViewPanoramaLocation getLocation() {
        return location;
    }

    public void setStreetNamesEnabled(boolean enabled) {
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        changeListener = listener;
    }
}
