// A small stand-in for Google Play services'
// com.google.android.gms.maps.model.BitmapDescriptorFactory, written from its callers in this
// project. Any id is accepted, 0 included.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
