package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for the Google Maps SDK's Projection: the visible region follows from the camera
 * target and zoom (256 px tiles, Web Mercator scale) and the map view's size in pixels.
 */
public class Projection {
    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int width, int height) {
        double degreesPerPixel = 360 / (256 * Math.pow(2, camera.zoom));
        double halfLng = width / 2.0 * degreesPerPixel;
        // A flat estimate without tilt or bearing; the real projection follows the camera exactly,
        // both included.
        double halfLat = height / 2.0 * degreesPerPixel * Math.cos(Math.toRadians(camera.target.latitude));
        LatLng c = camera.target;
        visibleRegion = new VisibleRegion(
                new LatLng(c.latitude - halfLat, c.longitude - halfLng), new LatLng(c.latitude - halfLat, c.longitude + halfLng),
                new LatLng(c.latitude + halfLat, c.longitude - halfLng), new LatLng(c.latitude + halfLat, c.longitude + halfLng));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
