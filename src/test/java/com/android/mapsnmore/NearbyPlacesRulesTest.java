/*
 * Feeds hand-built nearby-search answers to showNearbyPlaces and checks three things: which tagged
 * markers appear, that removeMarkers matches the tag object itself, and that the parsers give
 * empty lists for empty or non-JSON text.
 */
package com.android.mapsnmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The parsing of the Places answers, the category icon rules and the removal of markers by tag. */
public class NearbyPlacesRulesTest extends MapsTestBase {

    @Before
    public void setUp() throws Exception {
        startMaps();
    }

    /**
     * Builds one result of a nearby-search answer at a fixed place in Helsinki; types must already
     * be quoted JSON strings joined by commas.
     */
    private static String result(String name, String types) {
        return "{\"name\":\"" + name + "\",\"vicinity\":\"Helsinki\",\"types\":[" + types + "],"
                + "\"geometry\":{\"location\":{\"lat\":60.19,\"lng\":24.94}}}";
    }

    /** Shows the answer as showNearbyPlaces does once its (here failing) request is done. */
    private static List<String> showAndTag(String... results) {
        showNearbyPlaces task = new showNearbyPlaces();
        // Hands the task the shared map. The request to port 1 on the loopback address is meant to
        // fail, so the answer is given to onPostExecute by hand.
        task.doInBackground(MapsActivity.mMap, "http://127.0.0.1:1/");
        // Counted first so the subList holds only the markers this answer adds, not those placed
        // at start.
        int before = MapsActivity.mMap.getMarkers().size();
        task.onPostExecute("{\"results\":[" + String.join(",", results) + "]}");
        List<String> tags = new ArrayList<>();
        for (Marker marker : MapsActivity.mMap.getMarkers().subList(before, MapsActivity.mMap.getMarkers().size())) {
            tags.add((String) marker.getTag());
        }
        return tags;
    }

    @Test
    public void categoryRulesGiveTagsInBranchOrder_unmatchedPlaceReusesPreviousTag() {
        // Nine results give nine tags. Pharmacy is read as hospital_tag and parking as park_tag,
        // while g, matching no rule, takes the airport_tag of f before it.
        assertEquals(List.of("store_tag", "hospital_tag", "restaurant_tag", "park_tag", "gas_station_tag",
                        "airport_tag", "airport_tag", "store_tag", "hospital_tag"),
                showAndTag(result("a", "\"store\",\"hospital\""), result("b", "\"pharmacy\""),
                        result("c", "\"restaurant\",\"food\""), result("d", "\"parking\""),
                        result("e", "\"gas_station\""), result("f", "\"airport\""),
                        result("g", "\"gas_station\",\"food\""), result("h", "\"convenience_store\""),
                        result("i", "\"dentist\",\"store\",\"restaurant\"")));
    }

    @Test
    public void firstPlaceMatchingNoCategoryIsSkippedAndTheNextStillShown() {
        assertEquals(List.of("store_tag"), showAndTag(result("a", "\"store\",\"restaurant\""), result("b", "\"store\"")));
    }

    @Test
    public void removeMarkersRemovesOnlyThoseOfTheSameTagObject() {
        showAndTag(result("a", "\"store\""), result("b", "\"airport\""));
        // An equal but new String is a different object, so nothing is removed. The literal below
        // is interned to the same object as any equal literal, so it removes the store marker.
        new showNearbyPlaces().removeMarkers(new String("store_tag"));
        assertEquals(1, markersTagged("store_tag").size());
        new showNearbyPlaces().removeMarkers("store_tag");
        assertEquals(0, markersTagged("store_tag").size());
        assertEquals(1, markersTagged("airport_tag").size());
    }

    @Test
    public void emptyOrNonJsonAnswersParseToEmptyLists() {
        DataParser parser = new DataParser();
        assertTrue(parser.parse("").isEmpty());
        assertTrue(parser.parseSearchedGooglePlaces("").isEmpty());
        assertTrue(parser.parse("<html>").isEmpty());
        assertTrue(parser.parseSearchedGooglePlaces("{\"status\":\"ZERO_RESULTS\",\"predictions\":[]}").isEmpty());
    }
}
