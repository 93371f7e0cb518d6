/*
 * Fetches nearby places from a URL on a background thread, parses the response with DataParser and
 * places icon markers on the map, each tagged with a category so that removeMarkers can later take
 * one category off. doInBackground stores the map passed to it, and the later click handlers use
 * that same map. Clicking a marker starts a GetDirectionsData task that runs from
 * MapsActivity.getMarkerPosition to the marker. Clicking an info window fills MapsActivity's
 * direction pane and records the destination, which navigateToDestination then sends to the Google
 * Maps app. The marker list and the destination are static, so every instance of the task shares
 * them.
 */
package com.android.mapsnmore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class showNearbyPlaces extends AsyncTask<Object, String, String> implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener{
    private GoogleMap mMap;
    /**
     * Set by onInfoWindowClick and read by navigateToDestination, so an info window must be
     * clicked before navigation can start.
     */
    static Marker destinationMarker;
    /**
     * Holds every marker that any instance has added, so removeMarkers can search it by tag.
     */
    private static List<Marker> markers = new ArrayList<Marker>();
    /**
     * Stays null only if readUrl throws; on connection errors readUrl returns an empty string
     * instead.
     */
    private String googlePlacesData;

    @Override
    protected String doInBackground(Object ... objects) {
        // objects must hold the GoogleMap at index 0 and the request URL at index 1, or the casts
        // throw on this background thread.
        mMap = (GoogleMap) objects[0];
        String url = (String)objects[1];

        try {
            googlePlacesData = readUrl(url);
        }  catch (IOException e) {
            // Only an IOException thrown while readUrl closes its stream reaches this point,
            // because readUrl catches the other errors itself.
            e.printStackTrace();
        }

        return googlePlacesData;
    }

    @Override
    protected void onPostExecute(String s) {
        List<HashMap<String, String>> nearbyPlaceList;
        // Runs on the UI thread, so markers can be added here; each parsed entry is read below by
        // the keys place_name, vicinity, types, lat and lng.
        DataParser parser = new DataParser();
        nearbyPlaceList = parser.parse(s);

        showNearbyPlaces(nearbyPlaceList);
    }

    private void showNearbyPlaces(List<HashMap<String, String>> nearbyPlaceList) {
        Drawable drawable=null;
        Bitmap bitmap=null;
        String place_tag=null;
        for(int i = 0; i < nearbyPlaceList.size(); i++) {
            MarkerOptions markerOptions = new MarkerOptions();
            HashMap<String, String> googlePlace = nearbyPlaceList.get(i);

            String placeName = googlePlace.get("place_name");
            String vicinity = googlePlace.get("vicinity");
            String types = googlePlace.get("types");

            // The checks run in order and the first match wins. For example, types holding both
            // pharmacy and store pass the store test first and get store_tag. Types holding both
            // store and restaurant are excluded by the store, restaurant, park and gas tests and
            // match nothing at all.
            if(types.contains("store") && !types.contains("restaurant") && !types.contains("park") && !types.contains("gas_station")) {
                drawable = ContextCompat.getDrawable(MapsActivity.mContext, R.drawable.store);
                place_tag = "store_tag";
            }else if (types.contains("hospital") || types.contains("pharmacy") || types.contains("dentist")) {
                drawable = ContextCompat.getDrawable(MapsActivity.mContext, R.drawable.hospital);
                place_tag = "hospital_tag";}
            else if (types.contains("restaurant") && !types.contains("store") && !types.contains("gas_station")){
                drawable = ContextCompat.getDrawable(MapsActivity.mContext, R.drawable.resturant);
                place_tag = "restaurant_tag";}
            else if(types.contains("park") && !types.contains("restaurant") && !types.contains("store")){
                drawable = ContextCompat.getDrawable(MapsActivity.mContext, R.drawable.parking);
                place_tag = "park_tag";
            }
            else if (types.contains("gas_station") && !types.contains("store") && !types.contains("restaurant") && !types.contains("food")){
                drawable = ContextCompat.getDrawable(MapsActivity.mContext, R.drawable.gas_station);
                place_tag = "gas_station_tag";}
            else if (types.contains("airport")){
                drawable = ContextCompat.getDrawable(MapsActivity.mContext, R.drawable.airplane);
                place_tag = "airport_tag";}

            // A missing or non-numeric lat or lng makes parseDouble throw, which ends
            // onPostExecute before the listeners below are set.
            double lat = Double.parseDouble(googlePlace.get("lat"));
            double lng = Double.parseDouble(googlePlace.get("lng"));

            LatLng latLng = new LatLng(lat, lng);
            //the marker title is "place name : vicinity"
            markerOptions.position(latLng);
            markerOptions.title(placeName + " : " + vicinity);

            // drawable and place_tag carry over between iterations, so a place matching no
            // category reuses the previous place's icon and tag. Places before the first match
            // get no marker.
            if(drawable == null) continue;
            // The cast assumes each category drawable is a bitmap, which is then scaled to
            // MapsActivity's icon size without filtering.
            bitmap = ((BitmapDrawable)drawable).getBitmap();

            Bitmap smallMarker = Bitmap.createScaledBitmap(bitmap, MapsActivity.icon_width, MapsActivity.icon_height, false);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));

            Marker marker = mMap.addMarker(markerOptions);
            //set the place_type of the marker so that it can be used to easily remove the markers
            marker.setTag(place_tag);
            // Stored in the static list so that removeMarkers can find it later.
            markers.add(marker);
        }

        // These calls run even when no place was found, and they replace any listeners set by an
        // earlier instance.
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
    }


    /**
     * Reads the whole response body into one string without its line breaks, because readLine
     * strips them. Malformed-URL and connection errors are caught here and leave the result empty.
     */
    private String readUrl(String myUrl) throws IOException {
        String data="";
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(myUrl);

            //open a httpURLConnection
            urlConnection=(HttpURLConnection) url.openConnection();
            //make a connection
            urlConnection.connect();
            //Reading data from url
            inputStream = urlConnection.getInputStream();
            //read the entire inputstream using a bufferedReader and stringBuilder which is stored into the string data
            //converting the inputstream to a string
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line = "";
            while( ( line = bufferedReader.readLine()) != null){
                sb.append(line);
            }
            //get the string format of the url response
            data = sb.toString();

            //close the bufferedReader
            bufferedReader.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            //close inputStream
            if (inputStream != null) {
                // If close throws, the exception escapes the finally block and goes to the caller.
                inputStream.close();
            }
            //disconnect httpUrlConnection
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return data;
    }

    // Removes the markers whose tag is the given one
    /*
        tag = store_tag
        tag = hospital_tag
        tag = restaurant_tag
        tag = park_tag
        tag = gas_station_tag
        tag = airport_tag
     */
    void removeMarkers(Object type){
        // A marker is removed from the map only when its tag is the identical object (==) passed
        // as type; the marker itself stays in the list.
        for (Marker m : markers) {
            if(m.getTag()== type) {
                m.remove();
            }
        }
    }

    //Set an OnMarkerClickListener and implement the required callback method, onMarkerClick(). This method requires a return value.
    //The return value indicates to the map whether your app has consumed the event.
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Follows the layout that the GetDirectionsData task is given: the map at index 0 and the
        // directions URL at index 1.
        Object dataTransfer[] = new Object[2];

        double end_latitude = marker.getPosition().latitude;
        double end_longitude = marker.getPosition().longitude;

        String directionUrl = getDirectionUrl(end_latitude, end_longitude);
        GetDirectionsData getDirectionsData = new GetDirectionsData();
        dataTransfer[0] = mMap;
        dataTransfer[1] = directionUrl;

        getDirectionsData.removePolyLines();
        getDirectionsData.execute(dataTransfer);
        // Returning false leaves the event unconsumed, so the map also runs its default marker
        // behaviour.
        return false;
    }

    /**
     * Asks the Geocoder for at most one address at the point. Returns its first address line, or
     * "Unknown location" if that line is null, or null when no address comes back or the lookup
     * fails.
     */
    private String getLocationInfo(double lat, double lng) {
        Geocoder geocoder = new Geocoder(MapsActivity.mContext);
        String area_address = null;
        try {
            List<Address> listAddresses = geocoder.getFromLocation(lat, lng, 1);
            if (null != listAddresses && listAddresses.size() > 0) {
                area_address = listAddresses.get(0).getAddressLine(0) != null ? listAddresses.get(0).getAddressLine(0) : "Unknown location";
            }
        }  catch (IOException e) {
            area_address = null;
            e.printStackTrace();
        }

        return area_address;
    }

    private String getDirectionUrl(double end_latitude, double end_longitude)
    {
        StringBuilder googleDirectionsUrl = new StringBuilder();
        // For example, an origin of 10.0,20.0 and a destination of 11.5,21.5 give
        // directions/json?origin=10.0,20.0&destination=11.5,21.5 followed by the key parameter.
        googleDirectionsUrl.append(MapsActivity.mapsApiUrl + "/maps/api/directions/json?");
        googleDirectionsUrl.append("origin="+ MapsActivity.getMarkerPosition().latitude +","+ MapsActivity.getMarkerPosition().longitude);
        googleDirectionsUrl.append("&destination="+end_latitude+","+end_longitude);
        googleDirectionsUrl.append("&key="+"YOUR_API_KEY");

        return googleDirectionsUrl.toString();
    }

    /**
     * Called when marker's infoWindow is clicked
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        destinationMarker = marker;
        View directionPane_view = MapsActivity.directionPane;
        TextView location_address = MapsActivity.destinationAddress;
        TextView location_name = MapsActivity.directionPane_title;
        // The pane is filled only while it is hidden. Clicking another info window while it is
        // shown still changes the destination but leaves the text as it was.
        if (directionPane_view.getVisibility() == View.GONE) {
            directionPane_view.setVisibility(View.VISIBLE);
            directionPane_view.setAlpha(0.0f);
            directionPane_view.animate()
                    .translationY(250)
                    .alpha(1.0f)
                    .setListener(null);
            String temp = marker.getTitle();
            // Titles are built as "name : vicinity", so the part before the first colon is the
            // name with its trailing space; for example, "Cafe : Main St" gives "Cafe ".
            String markerTitle = temp.split(":")[0];
            String markerAddress = getLocationInfo(marker.getPosition().latitude, marker.getPosition().longitude);

            location_name.setText(markerTitle != null ?markerTitle : marker.getTitle());
            // If the lookup failed, the address text is set to null.
            location_address.setText(markerAddress);
        }
    }

    void navigateToDestination(String mode){
        // With no destination recorded, only an error is logged and nothing opens.
        if(destinationMarker==null){
            Log.e("Error", "destionationMarker is null");
            return;
        }
        double d_lat, d_lng;
        d_lat = destinationMarker.getPosition().latitude;
        d_lng = destinationMarker.getPosition().longitude;

        double o_lat, o_lng;
        //if the destination is the selected location itself, start from the device's GPS location
        if(d_lat == MapsActivity.marker.getPosition().latitude && d_lng == MapsActivity.marker.getPosition().longitude){
            GPSTracker gpsTracker = new GPSTracker(MapsActivity.mContext);
            Location currentLocation = gpsTracker.getLocation();
            if(currentLocation==null) {
                // With no location fix, the user is sent to the location settings and this call
                // stops, so navigation must be requested again afterwards.
                MapsActivity.enableGPS_Settings();
                return;
            }
            o_lat = currentLocation.getLatitude();
            o_lng = currentLocation.getLongitude();
        }else {
            // Otherwise the trip starts at MapsActivity's stored latitude and longitude.
            o_lat = MapsActivity.latitude;
            o_lng = MapsActivity.longitude;
        }

        StringBuilder mapsBuilder = new StringBuilder();
        mapsBuilder.append("http://maps.google.com/maps?");
        mapsBuilder.append("saddr=").append(o_lat).append(",").append(o_lng);
        mapsBuilder.append("&daddr=").append(d_lat).append(",").append(d_lng);
        mapsBuilder.append("&dirflg=").append(mode);
        Uri uri = Uri.parse(mapsBuilder.toString());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
        mapIntent.setPackage("com.google.android.apps.maps");
        // The intent is pinned to the Google Maps app; if that app cannot handle it,
        // resolveActivity returns null and nothing starts.
        if (mapIntent.resolveActivity(MapsActivity.mContext.getPackageManager()) != null) {
            MapsActivity.mContext.startActivity(mapIntent);
        }
    }
}
