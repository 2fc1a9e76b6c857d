/*
 * Stand-in for the Google Maps Android API (it needs Play services, which cannot run here): the
 * members that GMapsActivity calls. The map keeps markers, lines and camera as plain state and
 * draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Where the camera goes; a zoom of NaN keeps the current zoom. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
