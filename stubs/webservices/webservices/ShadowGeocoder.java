package webservices;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Android geocoder's backend, which Robolectric does not have: a Robolectric
 * shadow of android.location.Geocoder, registered in src/test/resources/robolectric.properties,
 * that answers from the place data of the web-service stand-in (stubs/places.tsv).
 */
@Implements(Geocoder.class)
public class ShadowGeocoder {

    /** The places whose name or address is contained in the query or contains it, ignoring case. */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        if (locationName == null) {
            throw new IllegalArgumentException("locationName == null");
        }
        String query = locationName.toLowerCase(Locale.ROOT);
        List<Address> found = new ArrayList<>();
        for (MapsWebServices.Place place : MapsWebServices.places()) {
            if (found.size() < maxResults && (matches(query, place.name) || matches(query, place.address))) {
                found.add(address(place));
            }
        }
        return found;
    }

    /** The address of the nearest place, or none where no place is within 1 km, as out at sea. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // Latitude and longitude are not range-checked here, whereas the platform Geocoder throws
        // IllegalArgumentException outside -90 to 90 and -180 to 180.
        MapsWebServices.Place nearest = Collections.min(MapsWebServices.places(),
                Comparator.comparingDouble(place -> place.distanceTo(latitude, longitude)));
        // Gives at most one address, whatever maxResults is.
        return nearest.distanceTo(latitude, longitude) > 1000 ? Collections.emptyList()
                : Collections.singletonList(address(nearest));
    }

    private static boolean matches(String query, String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        return query.contains(lower) || lower.contains(query);
    }

    private static Address address(MapsWebServices.Place place) {
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(place.name);
        address.setAddressLine(0, place.address);
        address.setLatitude(place.latitude);
        address.setLongitude(place.longitude);
        return address;
    }
}
