// A small stand-in for Google Play services' com.google.android.gms.maps.model.CameraPosition,
// written from its callers in this project: where the camera of the stand-in map looks, and its zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
