package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for the Google Maps SDK's Marker: kept in its map's list until removed. */
public final class Marker {
    private final List<Marker> map;
    private LatLng position;
    private String title;
    private Object tag;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** The info window is drawn by the map, which this stand-in does not draw. */
    public void showInfoWindow() {
    }

    public void remove() {
        map.remove(this);
    }
}
