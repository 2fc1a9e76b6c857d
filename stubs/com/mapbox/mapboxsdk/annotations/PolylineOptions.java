/*
 * Stand-in for the Mapbox Maps SDK for Android (a native renderer that cannot run here): the
 * members that MapActivity calls. The map keeps lines, style images, sources, layers and camera
 * as plain state, calls the map-ready and style-loaded callbacks, and draws nothing.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    int color;
    float width;

    public PolylineOptions addAll(List<LatLng> points) {
        this.points.addAll(points);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }
}
