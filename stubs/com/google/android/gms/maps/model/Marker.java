/*
 * Stand-in for the Google Maps Android API (it needs Play services, which cannot run here): the
 * members that GMapsActivity calls. The map keeps markers, lines and camera as plain state and
 * draws nothing.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private float rotation;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
