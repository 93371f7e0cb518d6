package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Google Maps SDK's SupportMapFragment: a plain view that the map's visible
 * region is measured on. The map is handed to the callback by a post to the main thread once that
 * view is laid out, never at once, as the SDK does.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // Needs the view already created, while the real fragment also takes this call earlier and
        // answers once the map is ready.
        final View view = getView();
        if (map == null) {
            map = new GoogleMap(view);
        }
        final Runnable ready = () -> callback.onMapReady(map);
        if (view.isLaidOut()) {
            new Handler(Looper.getMainLooper()).post(ready);
        } else {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    new Handler(Looper.getMainLooper()).post(ready);
                }
            });
        }
    }
}
