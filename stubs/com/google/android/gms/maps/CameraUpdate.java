// A small stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate, written from
// its callers in this project: a camera target and zoom, made by CameraUpdateFactory and applied by
// GoogleMap.moveCamera / animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
