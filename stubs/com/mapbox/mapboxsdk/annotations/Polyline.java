/*
 * Stand-in for the Mapbox Maps SDK for Android (a native renderer that cannot run here): the
 * members that MapActivity calls. The map keeps lines, style images, sources, layers and camera
 * as plain state, calls the map-ready and style-loaded callbacks, and draws nothing.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private List<LatLng> points;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }
}
