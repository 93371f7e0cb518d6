/*
 * Runs a Places autocomplete query for a search string and fills MapsActivity's shared list view
 * with the parsed predictions. doInBackground builds the request URL from params[1] and downloads
 * the response body off the UI thread. onPostExecute runs on the UI thread, parses the body with
 * DataParser and shows the list. Choosing a row saves it as a suggestion, hides the list, moves
 * the shared marker to it, refreshes street view when shown, hides the search field and hides
 * location markers. All screen state is reached through static fields of MapsActivity.
 */
package com.android.mapsnmore;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class searchPlacesAPI extends AsyncTask<Object, String, String>
{
    private String googlePlacesData;
    public ArrayList<String> placesArray;

    @Override
    protected String doInBackground(Object... params) {
        // Only the second parameter is read, so callers must pass at least two arguments with a
        // String at index 1.
        String searchQuery = (String) params[1];

        try {
            String url = getUrl(searchQuery);
            googlePlacesData = readUrl(url);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // readUrl catches connection and read failures itself and returns an empty string, so a
        // failed request usually reaches onPostExecute as "" rather than null.
        return googlePlacesData;
    }

    @Override
    protected void onPostExecute(String s) {
        DataParser parser = new DataParser();
        // Kept in a public field as well as displayed, so the parsed list stays reachable after
        // the task finishes.
        placesArray = parser.parseSearchedGooglePlaces(s);

        displayListView(placesArray);
    }

    private synchronized void displayListView(ArrayList<String> array)
    {
        // MapsActivity.mContext is cast to MapsActivity, so it must hold that activity for the
        // adapter to be built.
        final ListViewAdapter listViewAdapter = new ListViewAdapter((MapsActivity) MapsActivity.mContext, array);

        MapsActivity.list_view.setAdapter(listViewAdapter);
        MapsActivity.list_view.setVisibility(View.VISIBLE);
        MapsActivity.list_view.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // Items are laid out from the top of the list rather than stacked from the bottom.
        MapsActivity.list_view.setStackFromBottom(false);

        MapsActivity.list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
                                                          @Override
                                                          public void onItemClick(AdapterView<?> adapter, View v, int index, long arg3) {
                                                              // The row's item text is used both as the stored
                                                              // suggestion and as the address to geocode.
                                                              final String item = listViewAdapter.getItem(index).toString();

                                                              // Saved before anything else so later searches can
                                                              // offer this text as a suggestion.
                                                              MapsActivity.database.insertSuggestion(item);
                                                              MapsActivity.list_view.setVisibility(View.GONE);
                                                              MapsActivity.updateMarkerPosition(item, MapsActivity.marker);

                                                              // Street view is only refreshed when already
                                                              // visible, using the marker position as read after
                                                              // updateMarkerPosition returns.
                                                              if (MapsActivity.paronamaStreetView.getVisibility() == View.VISIBLE)
                                                              {
                                                                  MapsActivity.initStreetView(MapsActivity.marker.getPosition().latitude, MapsActivity.marker.getPosition().longitude);
                                                              }

                                                              if (MapsActivity.osoiteHakuKentta.getVisibility() == View.VISIBLE)
                                                              {
                                                                  MapsActivity.osoiteHakuKentta.setVisibility(View.GONE);
                                                              }

                                                              MapsActivity.hideLocationMarkers();
                                                          }
                                                      }
        );
    }

    /**
     * URL-encodes the query with UTF-8, so "main st" is sent as "input=main+st"; an unsupported
     * encoding prints the error and returns null instead of a URL.
     */
    private String getUrl(String query)
    {
        String url = MapsActivity.mapsApiUrl + "/maps/api/place/autocomplete/json?";
        try {
            url += "input=" + URLEncoder.encode(query, "utf8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return null;
        }

        url += "&key=" + "YOUR_API_KEY";

        return url;
    }

    /**
     * Reads the whole response body into one string; a malformed URL or a failed connection or
     * read is caught and yields "", so only closing the stream can throw out of this method.
     */
    private String readUrl(String strUrl) throws IOException
    {
        String data = "";
        StringBuilder sb;
        InputStream iStream = null;
        HttpURLConnection uCon = null;
        URL url;

        try
        {
            url = new URL(strUrl); //make a URL to a known source
            uCon = (HttpURLConnection)url.openConnection(); //open a URL connection
            uCon.connect();
            iStream = uCon.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            sb = new StringBuilder();

            String line = null;
            while ((line = br.readLine()) != null) {
                // Line breaks are dropped when joining, which keeps the JSON body parseable since
                // they are only whitespace.
                sb.append(line);
            }

            data = sb.toString();

            br.close();
        }
        catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally
        {
            // Runs on success and failure alike, so the stream is closed and the connection
            // released once each request ends.
            if (iStream != null) {
                iStream.close();
            }
            if (uCon != null) {
                uCon.disconnect();
            }
        }

        return data;
    }
}
