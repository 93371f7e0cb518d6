/*
 * Fetches a directions answer as text in doInBackground. Back on the UI thread, onPostExecute
 * decodes the first route's overview polyline and adds it to the map as a blue line. Every added
 * line goes into one static list, which removePolyLines empties by removing each line from its
 * map.
 */
package com.android.mapsnmore;

import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Reads a route from the Directions web service off the UI thread, then draws it on the map it was
 * handed. The drawn routes are static, so any instance can remove the routes of another.
 */
public class GetDirectionsData extends AsyncTask<Object, String, String> {
    /**
     * Filled by onPostExecute and emptied by removePolyLines, whichever instance calls them.
     */
    private static final List<Polyline> polylines = new ArrayList<Polyline>();
    private GoogleMap mMap;

    @Override
    protected String doInBackground(Object... objects) {
        // The caller passes the map first and the URL string second, as for showNearbyPlaces.
        mMap = (GoogleMap) objects[0];
        String url = (String) objects[1];
        try (Scanner scanner = new Scanner(new URL(url).openStream(), StandardCharsets.UTF_8.name())) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body throws NoSuchElementException and yields "".
            return scanner.useDelimiter("\\A").next();
        } catch (IOException | NoSuchElementException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Draws the first route's overview polyline; a failed or empty answer draws nothing. */
    @Override
    protected void onPostExecute(String s) {
        try {
            // An answer whose routes array is empty also throws JSONException at getJSONObject(0).
            String points = new JSONObject(s).getJSONArray("routes").getJSONObject(0)
                    .getJSONObject("overview_polyline").getString("points");
            polylines.add(mMap.addPolyline(new PolylineOptions().addAll(decodePolyline(points)).color(Color.BLUE)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void removePolyLines() {
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        // Clearing keeps a later call from removing the same lines again.
        polylines.clear();
    }

    /**
     * Google's encoded polyline format: each point is its latitude and longitude in 1e-5 degrees,
     * as differences from the previous point, each a zig-zag number in 5-bit chunks offset by 63.
     */
    private static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<LatLng>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, chunk;
                do {
                    // Each character carries 5 value bits plus a 0x20 continuation flag. For
                    // example, "A@" gives chunks 2 and 1, zig-zag decoded to +1 and -1, so the
                    // point is (0.00001, -0.00001).
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            // lat and lng accumulate across points, since each pair is an offset from the previous
            // point.
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
