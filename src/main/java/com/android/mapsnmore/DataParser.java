/*
 * Turns the JSON text of two web-service answers into plain Java lists. Nearby-search results
 * become one string map per place, and autocomplete predictions become their description strings.
 * Both methods catch JSONException and return whatever was collected before it, so a malformed
 * answer gives a partial or empty list, not an exception.
 */
package com.android.mapsnmore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the JSON answers of the Places web services. An answer that is empty or not JSON (readUrl
 * gives "" when the request fails) yields an empty list.
 */
public class DataParser {

    /**
     * One map a nearby-search result, with the keys showNearbyPlaces reads. "types" holds the
     * result's types as one string, which its contains() rules test.
     */
    public List<HashMap<String, String>> parse(String jsonData) {
        List<HashMap<String, String>> placesList = new ArrayList<>();
        try {
            JSONArray results = new JSONObject(jsonData).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                // A result without geometry.location throws and ends the whole loop; places added
                // before it stay in the list, and later ones are lost.
                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                HashMap<String, String> googlePlace = new HashMap<>();
                googlePlace.put("place_name", result.optString("name"));
                googlePlace.put("vicinity", result.optString("vicinity"));
                // optString on the types array stores the array's JSON text, so each type appears
                // quoted inside one string.
                googlePlace.put("types", result.optString("types"));
                // getString turns the numeric coordinates into their decimal text.
                googlePlace.put("lat", location.getString("lat"));
                googlePlace.put("lng", location.getString("lng"));
                placesList.add(googlePlace);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return placesList;
    }

    /** The descriptions of the autocomplete predictions. */
    public ArrayList<String> parseSearchedGooglePlaces(String jsonData) {
        ArrayList<String> places = new ArrayList<>();
        try {
            JSONArray predictions = new JSONObject(jsonData).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                // A prediction without a description stops the loop, keeping the descriptions read
                // so far.
                places.add(predictions.getJSONObject(i).getString("description"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return places;
    }
}
