// A small stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment, written
// from its callers in this project. A support-v4 Fragment named in a layout's <fragment> tag; its
// GoogleMap exists from construction, so getMap() works right after setContentView. Its view is the
// map's plain touch view (see GoogleMap).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    public SupportMapFragment() {
    }

    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mMap.createView(getActivity());
    }
}
