package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for the Google Maps SDK's Polyline: kept in its map's list until removed. */
public final class Polyline {
    private final List<Polyline> map;
    private final List<LatLng> points;

    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        points = options.points;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        map.remove(this);
    }
}
