package com.android.mapsnmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MapsActivityTest extends MapsTestBase {
    static final LatLng FALLBACK = new LatLng(60.192059, 24.945831);

    @Before
    public void setUp() throws Exception {
        startMaps();
    }

    @Test
    public void startsAtFallbackWithAddressTitleAndShowsFirstRunPopupOnce() {
        assertAt(FALLBACK, MapsActivity.marker.getPosition());
        assertEquals("Sijainti on: Porvoonkatu 10, Helsinki", MapsActivity.marker.getTitle());
        assertEquals("[]", MapsActivity.mMap.getMapStyle().getJson().trim());
        assertEquals(View.VISIBLE, visibility(R.id.first_use_popup));

        click(R.id.continue_btn);
        assertEquals(View.GONE, visibility(R.id.first_use_popup));

        MapsActivity second = Robolectric.buildActivity(MapsActivity.class).setup().get();
        assertEquals(View.GONE, second.findViewById(R.id.first_use_popup).getVisibility());
    }

    @Test
    public void searchMovesMarkerToAddressAndSavesIt_unknownAddressShowsToast_emptyQueryHidesList() throws Exception {
        click(R.id.display_search);
        SearchView search = activity.findViewById(R.id.osoiteHakuKentta);
        assertEquals(View.VISIBLE, search.getVisibility());

        search.setQuery("Sturenkatu 21", true);
        idle();
        assertAt(new LatLng(60.1925, 24.951), MapsActivity.marker.getPosition());
        assertEquals("Sijainti on: Sturenkatu 21, Helsinki", MapsActivity.marker.getTitle());
        assertEquals(1, MapsActivity.database.getSuggestions("Sturenkatu 21").getCount());
        assertEquals(View.GONE, search.getVisibility());

        click(R.id.display_search);
        search.setQuery("Atlantis", false);
        waitUntil(() -> MapsActivity.searchPlacesAPI.placesArray != null);
        activity.onQueryTextSubmit("Atlantis");
        assertEquals("Couldn't get address list ...", ShadowToast.getTextOfLatestToast());
        assertAt(new LatLng(60.1925, 24.951), MapsActivity.marker.getPosition());

        MapsActivity.list_view.setVisibility(View.VISIBLE);
        activity.onQueryTextSubmit("");
        assertEquals(View.GONE, MapsActivity.list_view.getVisibility());
    }

    @Test
    public void typingListsPlacesSuggestions_tappingOneSavesItAndMovesMarker() throws Exception {
        click(R.id.display_search);
        ((SearchView) activity.findViewById(R.id.osoiteHakuKentta)).setQuery("alppi", false);
        ListView list = MapsActivity.list_view;
        waitUntil(() -> MapsActivity.searchPlacesAPI.placesArray != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Alppilan K-Market, Porvoonkatu 10, Helsinki", list.getAdapter().getItem(0));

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
        search.setQuery("Hä", false);
        assertEquals(null, search.getSuggestionsAdapter());
        assertEquals(false, activity.onQueryTextChange("Hakaniemi"));

        search.setQuery("Häme", false);
        assertEquals(1, search.getSuggestionsAdapter().getCount());
        activity.onSuggestionClick(0);
        assertAt(new LatLng(60.1862, 24.958), MapsActivity.marker.getPosition());
    }
}
