/*
 * Shows the guide layout and closes itself by popping the fragment back stack when its toolbar
 * back button is tapped. While attached it holds its host activity as the listener, and it refuses
 * to attach to a host that lacks that interface.
 */
package com.android.mapsnmore;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Guide screen that explains the app's buttons. Its back button closes it.
 */
public class HowToUseFragment extends Fragment implements View.OnClickListener {
    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_how_to_use, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, on the inflated view that holds the back button.
        view.findViewById(R.id.toolbar_back).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener.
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
        // The fragment keeps no reference to the activity after detaching.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back) {
            // Pops synchronously, so the guide is gone before onClick returns, provided it was
            // added through the back stack.
            getFragmentManager().popBackStackImmediate();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
