/*
 * Stand-in for the Mapbox Maps SDK for Android (a native renderer that cannot run here): the
 * members that MapActivity calls. The map keeps lines, style images, sources, layers and camera
 * as plain state, calls the map-ready and style-loaded callbacks, and draws nothing.
 */
package com.mapbox.mapboxsdk.geometry;

public class LatLng {
    private double latitude;
    private double longitude;

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
