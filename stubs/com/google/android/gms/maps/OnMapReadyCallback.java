/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps is not served): MapView calls
 * it on the main thread once its GoogleMap can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
