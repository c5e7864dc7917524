// A small stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor,
// written from its callers in this project. It only remembers the drawable resource id it was made
// from; the stand-in map draws no icons.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
