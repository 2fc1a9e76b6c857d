/*
 * Stand-in for the Google Maps Android API (it needs Play services, which cannot run here): the
 * members that GMapsActivity calls. The map keeps markers, lines and camera as plain state and
 * draws nothing.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
