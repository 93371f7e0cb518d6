/*
 * Drives the locations and guide screens through clicks on the started activity. It checks that
 * each screen takes the activity_maps container in place of the map, and that leaving one empties
 * that container.
 */
package com.android.mapsnmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;

/** The locations screen and the guide screen, shown in place of the map. */
public class ScreensTest extends MapsTestBase {

    @Before
    public void setUp() throws Exception {
        startMaps();
    }

    /**
     * Null means no screen fragment is shown, so the map is in view.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_maps);
    }

    @Test
    public void locationsScreenRowMovesMarker_itsInfoWindowOpensPaneEvenWithoutAddress_logoOpensSite_backCloses() {
        click(R.id.display_rdvelho_locations);
        assertTrue(screen() instanceof RDVelhoLocationFragment);
        click(R.id.rdvelho_logo);
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://company.example", site.getDataString());

        // Picking a row closes the screen and puts the activity's one marker at that place, titled
        // with its address.
        click(R.id.address2);
        assertNull(screen());
        assertAt(new LatLng(60.1862, 24.958), MapsActivity.marker.getPosition());
        assertEquals("Sijainti on: Hämeentie 31, Helsinki", MapsActivity.marker.getTitle());
        // Dragging away first shows that the info window opens the direction pane while the
        // destination field stays empty.
        MapsActivity.mMap.performMarkerDrag(MapsActivity.marker, SEA);
        MapsActivity.mMap.performInfoWindowClick(MapsActivity.marker);
        assertEquals(View.VISIBLE, MapsActivity.directionPane.getVisibility());
        assertEquals("", MapsActivity.destinationAddress.getText().toString());

        click(R.id.display_rdvelho_locations);
        click(R.id.toolbar_back);
        assertNull(screen());
    }

    @Test
    public void guideOpensAndBackReturnsToMap() {
        click(R.id.display_guide);
        assertTrue(screen() instanceof HowToUseFragment);
        click(R.id.toolbar_back);
        assertNull(screen());
        // The map fragment must be visible again, not only the screen gone.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.map).isVisible());
    }
}
