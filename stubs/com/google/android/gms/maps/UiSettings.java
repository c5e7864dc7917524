// A small stand-in for Google Play services' com.google.android.gms.maps.UiSettings, written from
// its callers in this project. The stand-in map shows no zoom controls; the flag is only kept.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mZoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }
}
