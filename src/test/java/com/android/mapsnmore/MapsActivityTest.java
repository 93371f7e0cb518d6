/*
 * Exercises MapsActivity end to end under Robolectric. Each test starts a fresh activity without
 * granting location permission, so the marker begins at FALLBACK. The tests then click views,
 * simulate map clicks, marker clicks and drags, and check the marker, camera, tagged place
 * markers, polylines, panes and toasts. Answers to searches, autocomplete, nearby places and
 * directions come from the web services that startMaps points the activity at, and static
 * MapsActivity fields carry state between steps.
 */
package com.android.mapsnmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MapsActivityTest extends MapsTestBase {
    /**
     * Marker position the activity starts at when it has no location fix; also the start point of
     * routes and navigation URLs.
     */
    static final LatLng FALLBACK = new LatLng(60.192059, 24.945831);

    @Before
    public void setUp() throws Exception {
        startMaps();
    }

    @Test
    public void startsAtFallbackWithAddressTitleAndShowsFirstRunPopupOnce() {
        assertAt(FALLBACK, MapsActivity.marker.getPosition());
        assertEquals("Sijainti on: Porvoonkatu 10, Helsinki", MapsActivity.marker.getTitle());
        // An empty style array means the default map style is in use at start.
        assertEquals("[]", MapsActivity.mMap.getMapStyle().getJson().trim());
        assertEquals(View.VISIBLE, visibility(R.id.first_use_popup));

        click(R.id.continue_btn);
        assertEquals(View.GONE, visibility(R.id.first_use_popup));

        // A second activity, built without resetting anything, no longer shows the popup, so
        // dismissing it outlives the first activity.
        MapsActivity second = Robolectric.buildActivity(MapsActivity.class).setup().get();
        assertEquals(View.GONE, second.findViewById(R.id.first_use_popup).getVisibility());
    }

    @Test
    public void searchMovesMarkerToAddressAndSavesIt_unknownAddressShowsToast_emptyQueryHidesList() throws Exception {
        click(R.id.display_search);
        SearchView search = activity.findViewById(R.id.osoiteHakuKentta);
        assertEquals(View.VISIBLE, search.getVisibility());

        // Submitting (second argument true) geocodes the address, moves the marker, saves the
        // query to the history database and hides the field.
        search.setQuery("Sturenkatu 21", true);
        idle();
        assertAt(new LatLng(60.1925, 24.951), MapsActivity.marker.getPosition());
        assertEquals("Sijainti on: Sturenkatu 21, Helsinki", MapsActivity.marker.getTitle());
        assertEquals(1, MapsActivity.database.getSuggestions("Sturenkatu 21").getCount());
        assertEquals(View.GONE, search.getVisibility());

        click(R.id.display_search);
        search.setQuery("Atlantis", false);
        // Waiting for the autocomplete task's result first makes the submit run after it. An
        // unknown address then only shows a toast, and the marker keeps its place.
        waitUntil(() -> MapsActivity.searchPlacesAPI.placesArray != null);
        activity.onQueryTextSubmit("Atlantis");
        assertEquals("Couldn't get address list ...", ShadowToast.getTextOfLatestToast());
        assertAt(new LatLng(60.1925, 24.951), MapsActivity.marker.getPosition());

        // An empty submit hides the suggestion list even when it was shown.
        MapsActivity.list_view.setVisibility(View.VISIBLE);
        activity.onQueryTextSubmit("");
        assertEquals(View.GONE, MapsActivity.list_view.getVisibility());
    }

    @Test
    public void searchFieldClosesLocationsDialogAndHidesItselfAfterEightSeconds() throws Exception {
        click(R.id.display_locations_dialog);
        click(R.id.display_search);
        // Opening the search field hides the locations dialog.
        assertEquals(View.INVISIBLE, visibility(R.id.locations_dialog));
        assertEquals(View.VISIBLE, visibility(R.id.osoiteHakuKentta));
        // Still visible after about seven seconds plus one idle second; waitUntil then polls until
        // the timer has hidden it.
        Thread.sleep(7000);
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.osoiteHakuKentta));
        waitUntil(() -> visibility(R.id.osoiteHakuKentta) == View.GONE);
    }

    @Test
    public void typingListsPlacesSuggestions_tappingOneSavesItAndMovesMarker() throws Exception {
        click(R.id.display_search);
        ((SearchView) activity.findViewById(R.id.osoiteHakuKentta)).setQuery("alppi", false);
        ListView list = MapsActivity.list_view;
        // Typing without submitting starts the autocomplete request; once its result is in, the
        // list shows its four descriptions.
        waitUntil(() -> MapsActivity.searchPlacesAPI.placesArray != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Alppilan K-Market, Porvoonkatu 10, Helsinki", list.getAdapter().getItem(0));

        // Tapping a row hides the list, geocodes the chosen description, moves the marker there
        // and saves it to history.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(View.GONE, list.getVisibility());
        assertAt(new LatLng(60.19215, 24.9441), MapsActivity.marker.getPosition());
        assertEquals(1, MapsActivity.database.getSuggestions("Alppilan K-Market").getCount());
    }

    @Test
    public void searchHistoryIsOfferedFromThreeCharacters_choosingOneMovesMarker() {
        MapsActivity.database.insertSuggestion("Hämeentie 31, Helsinki");
        click(R.id.display_search);
        SearchView search = activity.findViewById(R.id.osoiteHakuKentta);
        // Two characters produce no suggestion adapter; history is only queried from three
        // characters on.
        search.setQuery("Hä", false);
        assertEquals(null, search.getSuggestionsAdapter());
        assertEquals(false, activity.onQueryTextChange("Hakaniemi"));

        // Four characters match the saved entry, and choosing row 0 moves the marker to its
        // coordinates.
        search.setQuery("Häme", false);
        assertEquals(1, search.getSuggestionsAdapter().getCount());
        activity.onSuggestionClick(0);
        assertAt(new LatLng(60.1862, 24.958), MapsActivity.marker.getPosition());
    }

    @Test
    public void eachCategoryToggleAddsItsNearbyPlacesAndRemovesThem_cameraIdleRefetches_newLocationHidesAll() throws Exception {
        // Toggles and the marker tags they add are paired by index. Each toggle must add two
        // markers, and its second press must remove them.
        int[] toggles = {R.id.display_shops, R.id.display_restaurants, R.id.display_hospitals,
                R.id.display_parking, R.id.display_gas_station, R.id.display_airport};
        String[] tags = {"store_tag", "restaurant_tag", "hospital_tag", "park_tag", "gas_station_tag", "airport_tag"};
        for (int i = 0; i < toggles.length; i++) {
            final String tag = tags[i];
            click(toggles[i]);
            waitUntil(() -> markersTagged(tag).size() == 2);
            click(toggles[i]);
            assertEquals(0, markersTagged(tag).size());
        }

        click(R.id.display_shops);
        waitUntil(() -> markersTagged("store_tag").size() == 2);
        // A map click moves the camera. When the camera comes to rest, the shown category is
        // fetched again for the new view, adding two more markers.
        MapsActivity.mMap.performMapClick(new LatLng(60.19, 24.95));
        waitUntil(() -> markersTagged("store_tag").size() == 4);

        // Submitting a new address hides every shown category and clears its flag.
        activity.onQueryTextSubmit("Hämeentie 31");
        assertEquals(0, markersTagged("store_tag").size());
        assertEquals(false, MapsActivity.storeShowed);
    }

    /**
     * Turns on shops and returns the first of the two shop markers once the nearby search has
     * answered.
     */
    private Marker showShop() throws Exception {
        click(R.id.display_shops);
        waitUntil(() -> markersTagged("store_tag").size() == 2);
        return markersTagged("store_tag").get(0);
    }

    @Test
    public void tappingPlaceDrawsRouteFromSelectedLocation_draggingSelectedMarkerRemovesIt() throws Exception {
        Marker shop = showShop();
        // Tapping a place requests directions from the selected location; the drawn line starts at
        // FALLBACK and ends at the shop.
        MapsActivity.mMap.performMarkerClick(shop);
        waitUntil(() -> MapsActivity.mMap.getPolylines().size() == 1);
        List<LatLng> route = MapsActivity.mMap.getPolylines().get(0).getPoints();
        assertAt(FALLBACK, route.get(0));
        assertAt(shop.getPosition(), route.get(route.size() - 1));

        // Moving the selected marker removes every drawn route, since the lines are held
        // statically.
        MapsActivity.mMap.performMarkerDrag(MapsActivity.marker, new LatLng(60.1925, 24.951));
        assertEquals(0, MapsActivity.mMap.getPolylines().size());
    }

    @Test
    public void infoWindowOpensDirectionPane_modesStartMapsDirections_closeHidesPane() throws Exception {
        Marker shop = showShop();
        MapsActivity.mMap.performInfoWindowClick(shop);
        assertEquals(View.VISIBLE, MapsActivity.directionPane.getVisibility());
        // The pane title is the marker title before its colon, and the address field holds the
        // text after it.
        assertEquals(shop.getTitle().split(":")[0], MapsActivity.directionPane_title.getText().toString());
        assertTrue(shop.getTitle().endsWith(MapsActivity.destinationAddress.getText().toString()));

        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // A maps app component with a VIEW filter for http links is registered so the navigation
        // intents resolve to it.
        packageManager.addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        packageManager.addIntentFilterForActivity(maps, filter);
        int[] buttons = {R.id.navigate_walking, R.id.navigate_driving, R.id.navigate_bicycling};
        String[] modes = {"w", "d", "b"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.google.android.apps.maps", intent.getPackage());
            // The start is FALLBACK, and dirflg is w, d or b for walking, driving or bicycling.
            assertEquals("http://maps.google.com/maps?saddr=60.192059,24.945831&daddr=" + shop.getPosition().latitude
                    + "," + shop.getPosition().longitude + "&dirflg=" + modes[i], intent.getDataString());
        }

        click(R.id.close_direction_dialog);
        assertEquals(View.GONE, MapsActivity.directionPane.getVisibility());
    }

    @Test
    public void streetViewShowsSelectedLocation_panoramaMovesMoveMarker_searchOrHistoryMovesPanorama() {
        click(R.id.street_view_btn);
        assertEquals(View.VISIBLE, MapsActivity.paronamaStreetView.getVisibility());
        StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        // The panorama arrives asynchronously; the following idle runs the callback so panorama[0]
        // is set.
        MapsActivity.paronamaStreetView.getStreetViewPanoramaAsync(p -> panorama[0] = p);
        idle();
        assertAt(FALLBACK, panorama[0].getLocation().position);

        // Moving the panorama moves the marker and retitles it by reverse geocoding.
        panorama[0].setPosition(new LatLng(60.1862, 24.958), 50);
        assertAt(new LatLng(60.1862, 24.958), MapsActivity.marker.getPosition());
        assertEquals("Sijainti on: Hämeentie 31, Helsinki", MapsActivity.marker.getTitle());

        // A submitted search and a chosen history entry both move the panorama as well as the
        // marker.
        activity.onQueryTextSubmit("Sturenkatu 21");
        idle();
        assertAt(new LatLng(60.1925, 24.951), panorama[0].getLocation().position);
        assertAt(new LatLng(60.1925, 24.951), MapsActivity.marker.getPosition());

        MapsActivity.database.insertSuggestion("Hämeentie 31, Helsinki");
        click(R.id.display_search);
        ((SearchView) activity.findViewById(R.id.osoiteHakuKentta)).setQuery("Häme", false);
        activity.onSuggestionClick(0);
        idle();
        assertAt(new LatLng(60.1862, 24.958), panorama[0].getLocation().position);

        click(R.id.street_view_btn);
        assertEquals(View.GONE, MapsActivity.paronamaStreetView.getVisibility());
    }

    @Test
    public void themeOptionsApplyTheRawMapStyles() throws Exception {
        click(R.id.change_theme);
        assertEquals(View.VISIBLE, visibility(R.id.themeOptions));
        // theme1 is clicked last, so each click switches from a different style, and the last one
        // applied is the standard one.
        int[] themes = {R.id.theme2, R.id.theme3, R.id.theme4, R.id.theme1};
        int[] styles = {R.raw.map_style_retro, R.raw.map_style_silver, R.raw.map_style_night, R.raw.map_style_standard};
        for (int i = 0; i < themes.length; i++) {
            click(themes[i]);
            // The expected JSON is the raw resource read whole as UTF-8.
            byte[] style = activity.getResources().openRawResource(styles[i]).readAllBytes();
            assertEquals(new String(style, "UTF-8"), MapsActivity.mMap.getMapStyle().getJson());
        }
        click(R.id.change_theme);
        assertEquals(View.GONE, visibility(R.id.themeOptions));
    }

    @Test
    public void locationsDialogToggles_mapTapClosesOpenDialogOrPaneElsePans() {
        click(R.id.display_locations_dialog);
        assertEquals(View.VISIBLE, visibility(R.id.locations_dialog));
        click(R.id.display_locations_dialog);
        assertEquals(View.INVISIBLE, visibility(R.id.locations_dialog));

        click(R.id.display_locations_dialog);
        click(R.id.close_locations_dialog);
        assertEquals(View.INVISIBLE, visibility(R.id.locations_dialog));

        click(R.id.display_locations_dialog);
        LatLng tap = new LatLng(60.2, 24.9);
        // With the dialog open, a map tap only closes it, and the camera stays on FALLBACK.
        MapsActivity.mMap.performMapClick(tap);
        idle();
        assertEquals(View.INVISIBLE, visibility(R.id.locations_dialog));
        assertAt(FALLBACK, MapsActivity.mMap.getCameraPosition().target);

        MapsActivity.mMap.performInfoWindowClick(MapsActivity.marker);
        // The selected marker's own info window opens the pane with its title split at the colon.
        assertEquals("Sijainti on", MapsActivity.directionPane_title.getText().toString());
        assertEquals("Porvoonkatu 10, Helsinki", MapsActivity.destinationAddress.getText().toString());
        MapsActivity.mMap.performMapClick(tap);
        idle();
        assertEquals(View.GONE, MapsActivity.directionPane.getVisibility());

        // With nothing open, a tap pans the camera to the tapped point.
        MapsActivity.mMap.performMapClick(tap);
        assertAt(tap, MapsActivity.mMap.getCameraPosition().target);
    }

    @Test
    public void droppedMarkerIsRetitledAndFollowedByCamera_atSeaWithoutAddressItsPaneStillOpens() {
        LatLng drop = new LatLng(60.18621, 24.95801);
        // Dragging retitles the marker by reverse geocoding, centres the camera on it and stores
        // its latitude in the static field.
        MapsActivity.mMap.performMarkerDrag(MapsActivity.marker, drop);
        assertEquals("Sijainti on: Hämeentie 31, Helsinki", MapsActivity.marker.getTitle());
        assertAt(drop, MapsActivity.mMap.getCameraPosition().target);
        assertEquals(drop.latitude, MapsActivity.latitude, 0);

        // SEA has no address, so the title falls back to the not-found text, and the pane opens
        // with an empty address.
        MapsActivity.mMap.performMarkerDrag(MapsActivity.marker, SEA);
        assertEquals("Paikan sijaintia ei voida hakea..", MapsActivity.marker.getTitle());
        assertAt(SEA, MapsActivity.mMap.getCameraPosition().target);
        MapsActivity.mMap.performInfoWindowClick(MapsActivity.marker);
        assertEquals(View.VISIBLE, MapsActivity.directionPane.getVisibility());
        assertEquals("", MapsActivity.destinationAddress.getText().toString());
    }

    @Test
    public void radiusOfViewTallerThanWideIsItsHeight() {
        VisibleRegion region = MapsActivity.mMap.getProjection().getVisibleRegion();
        float[] height = new float[1];
        float[] width = new float[1];
        // Height is measured along the left edge from far to near latitude, and width along the
        // centre latitude across the near edge, both in metres.
        Location.distanceBetween(region.farLeft.latitude, MapsActivity.longitude, region.nearLeft.latitude, MapsActivity.longitude, height);
        Location.distanceBetween(MapsActivity.latitude, region.nearLeft.longitude, MapsActivity.latitude, region.nearRight.longitude, width);
        assertTrue(height[0] > width[0]);
        // In this portrait view, the radius equals the height within 1 m.
        assertEquals(height[0], activity.getRadiusVisibleOnMap(MapsActivity.mMap), 1);
    }
}
