/*
 * Shows each suggestion string as one row in the platform's single-line list item; the list passed
 * in backs the adapter.
 */
package com.android.mapsnmore;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The rows of MapsActivity's address list: one line of text per Places suggestion.
 */
public class ListViewAdapter extends ArrayAdapter<String> {

    public ListViewAdapter(MapsActivity activity, ArrayList<String> suggestions) {
        super(activity, android.R.layout.simple_list_item_1, suggestions);
    }
}
