/*
 * Shows a screen of eight fixed addresses and a logo; tapping an address row pops this fragment
 * off the back stack and geocodes the row's text to move the shared map marker there. Map, marker,
 * context and direction-pane views are all reached through static fields of MapsActivity, and the
 * chosen destination marker is stored in showNearbyPlaces. After a successful move, this fragment
 * becomes the map's info window click listener, so a later tap on the marker's info window opens
 * the direction pane. That pane gets the marker title up to its first colon and a reverse-geocoded
 * address. Tapping the logo opens a web page, and the host Context must implement
 * OnFragmentInteractionListener or attaching fails.
 */
package com.android.mapsnmore;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.util.List;

public class RDVelhoLocationFragment extends Fragment
 implements View.OnClickListener, GoogleMap.OnInfoWindowClickListener

{
    /**
     * Assigned from the host in onAttach and cleared in onDetach; no method in this class calls
     * it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Both parameters are ignored and the arguments bundle stays empty, so the fragment carries no
     * per-instance configuration.
     */
    public static RDVelhoLocationFragment newInstance(String param1, String param2)
    {
        RDVelhoLocationFragment fragment = new RDVelhoLocationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_rdvelho_locations, container, false);

        return v;
    }

    /**
     * getView() already returns the layout inflated in onCreateView here, so all ten clickable
     * views can be looked up and routed to the single onClick handler.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        ImageButton back_button = (ImageButton) getView().findViewById(R.id.toolbar_back);
        ImageView logo_image = (ImageView)getView().findViewById(R.id.rdvelho_logo);
        RelativeLayout address1 = (RelativeLayout) getView().findViewById(R.id.address1);
        RelativeLayout address2 = (RelativeLayout) getView().findViewById(R.id.address2);
        RelativeLayout address3 = (RelativeLayout) getView().findViewById(R.id.address3);
        RelativeLayout address4= (RelativeLayout) getView().findViewById(R.id.address4);
        RelativeLayout address5 = (RelativeLayout) getView().findViewById(R.id.address5);
        RelativeLayout address6 = (RelativeLayout) getView().findViewById(R.id.address6);
        RelativeLayout address7 = (RelativeLayout) getView().findViewById(R.id.address7);
        RelativeLayout address8 = (RelativeLayout) getView().findViewById(R.id.address8);


        back_button.setOnClickListener(this);
        logo_image.setOnClickListener(this);
        address1.setOnClickListener(this);
        address2.setOnClickListener(this);
        address3.setOnClickListener(this);
        address4.setOnClickListener(this);
        address5.setOnClickListener(this);
        address6.setOnClickListener(this);
        address7.setOnClickListener(this);
        address8.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attach throw, so the fragment cannot
        // run without one.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment does not keep the activity reachable.
        mListener = null;
    }


    @Override
    public void onClick(View v)
    {
        // Dispatches on the tapped view's id; the eight address cases differ only in which row and
        // child TextView they use.
        switch (v.getId())
        {
            case R.id.toolbar_back:
                getFragmentManager().popBackStackImmediate();
                break;

            case R.id.address1:
                // The fragment is popped first so the map is shown again, then the street text is
                // read from a TextView inside the tapped row itself, because v.findViewById
                // searches only the tapped layout.
                getFragmentManager().popBackStackImmediate();
                String address1 = ((TextView) v.findViewById(R.id.street_address1)).getText().toString();
                updateMarkerPosition(address1, MapsActivity.marker);
                break;

            case R.id.address2:
                getFragmentManager().popBackStackImmediate();
                String address2 = ((TextView) v.findViewById(R.id.street_address2)).getText().toString();

                updateMarkerPosition(address2, MapsActivity.marker);
                break;

            case R.id.address3:
                getFragmentManager().popBackStackImmediate();
                String address3 = ((TextView) v.findViewById(R.id.street_address3)).getText().toString();

                updateMarkerPosition(address3, MapsActivity.marker);
                break;

            case R.id.address4:
                getFragmentManager().popBackStackImmediate();
                String address4 = ((TextView) v.findViewById(R.id.street_address4)).getText().toString();

                updateMarkerPosition(address4, MapsActivity.marker);
                break;

            case R.id.address5:
                getFragmentManager().popBackStackImmediate();
                String address5 = ((TextView) v.findViewById(R.id.street_address5)).getText().toString();
                updateMarkerPosition(address5, MapsActivity.marker);
                break;

            case R.id.address6:
                getFragmentManager().popBackStackImmediate();
                String address6 = ((TextView) v.findViewById(R.id.street_address6)).getText().toString();
                updateMarkerPosition(address6, MapsActivity.marker);
                break;

            case R.id.address7:
                getFragmentManager().popBackStackImmediate();
                String address7= ((TextView) v.findViewById(R.id.street_address7)).getText().toString();
                updateMarkerPosition(address7, MapsActivity.marker);
                break;

            case R.id.address8:
                getFragmentManager().popBackStackImmediate();
                String address8 = ((TextView) v.findViewById(R.id.street_address8)).getText().toString();
                updateMarkerPosition(address8, MapsActivity.marker);
                break;

            case R.id.rdvelho_logo:
                // Opens a fixed web address with ACTION_VIEW in the browsable category;
                // startActivity throws ActivityNotFoundException if no app can handle it.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("https://company.example"));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        // Records the tapped marker as the destination even when the pane is already open, but the
        // pane is only filled when it is currently GONE, so repeated taps while it is visible
        // change nothing on screen.
        showNearbyPlaces.destinationMarker = marker;

        final View directionPane = MapsActivity.directionPane;
        final TextView destinationAddress = MapsActivity.destinationAddress;
        TextView locationTitle = MapsActivity.directionPane_title;

        if (directionPane.getVisibility() == View.GONE)
        {
            directionPane.setVisibility(View.VISIBLE);
            directionPane.setAlpha(0.0f);
            // Fades the pane in from fully transparent while moving it 250 pixels down;
            // setListener(null) clears any listener left on this view's animator by an earlier
            // animation.
            directionPane.animate().translationY(250).alpha(1.0f).setListener(null);

            String title = marker.getTitle();
            // Keeps only the text before the first colon: a title "Shop: 12 High St" becomes
            // "Shop", while a title with no colon is kept whole.
            title = title.split(":")[0];
            locationTitle.setText(title == null ? marker.getTitle() : title); //update the direction pane title

            // Reverse-geocodes the marker's own coordinates rather than reusing its title, so the
            // pane shows the geocoder's address line for that exact point.
            String address = getLocationInfo(marker.getPosition().latitude, marker.getPosition().longitude);
            destinationAddress.setText(address);
        }
    }

    /**
     * Contract the host Context must implement for onAttach to succeed; onFragmentInteraction is
     * declared here but not invoked by this fragment.
     */
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Forward-geocodes the text, asking for at most one match; a hit updates MapsActivity's
     * latitude and longitude, moves and retitles the marker, clears route lines and recentres the
     * map, no match shows a toast, and any exception is only printed, leaving the marker where it
     * was.
     */
    private void updateMarkerPosition(String address, Marker marker)
    {
        try
        {
            Geocoder geoCoder = new Geocoder(MapsActivity.mContext);
            // Blocks until the geocoder answers, and may return an empty list when nothing matches
            // the text.
            List<Address> addresses = geoCoder.getFromLocationName(address, 1);

            if (addresses != null && addresses.size() > 0)
            {
                Address addr = addresses.get(0);
                LatLng coordinate = new LatLng(addr.getLatitude(), addr.getLongitude());
                MapsActivity.latitude=addr.getLatitude();
                MapsActivity.longitude=addr.getLongitude();
                marker.setPosition(coordinate);
                // The title gets a fixed prefix, then a colon and the first address line;
                // onInfoWindowClick later cuts the title at that colon.
                marker.setTitle("Sijainti on: " + addr.getAddressLine(0));
                marker.showInfoWindow();

                // Lines from an earlier route no longer match the marker's new position, so they
                // are removed before the camera moves.
                GetDirectionsData removeLines = new GetDirectionsData();
                removeLines.removePolyLines(); //remove lines on map

                //move camera to marker:
                MapsActivity.mMap.animateCamera(CameraUpdateFactory.newLatLng(coordinate));
                // The zoom is read from the current camera so only the centre changes and the
                // user's zoom level is kept.
                MapsActivity.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        coordinate, MapsActivity.mMap.getCameraPosition().zoom));
                // Replaces whatever info window listener the map had, so later info window taps
                // reach onInfoWindowClick here.
                MapsActivity.mMap.setOnInfoWindowClickListener(this);
            }
            else
            {
                Toast.makeText(MapsActivity.mContext, "Couldn't get address list ...", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first address line for the coordinates, or "Unknown location" when that line is
     * null. Returns null when no address is found or the lookup throws IOException.
     */
    private String getLocationInfo(double lat, double lng)
    {
        String locationInfo = null;
        try
        {
            Geocoder geoCoder = new Geocoder(MapsActivity.mContext);
            List<Address> list = geoCoder.getFromLocation(lat, lng, 1);
            // Only the first of at most one result is used; an empty list leaves locationInfo
            // null.
            if (!list.isEmpty())
            {
                locationInfo = list.get(0).getAddressLine(0);
                locationInfo = locationInfo == null ? "Unknown location" : locationInfo;
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return locationInfo;
    }
}
