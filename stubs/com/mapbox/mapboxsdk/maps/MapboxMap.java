/*
 * Stand-in for the Mapbox Maps SDK for Android (a native renderer that cannot run here): the
 * members that MapActivity calls. The map keeps lines, style images, sources, layers and camera
 * as plain state, calls the map-ready and style-loaded callbacks, and draws nothing.
 */
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition.Builder().zoom(0).tilt(0).build();

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Nothing is fetched for the style, so it is loaded and handed to the callback at once. */
    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        callback.onStyleLoaded(new Style(uri));
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        polylines.add(line);
        return line;
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setCameraPosition(CameraPosition position) {
        camera = new CameraPosition.Builder()
                .target(position.target != null ? position.target : camera.target)
                .zoom(Double.isNaN(position.zoom) ? camera.zoom : position.zoom)
                .tilt(Double.isNaN(position.tilt) ? camera.tilt : position.tilt)
                .build();
    }

    /** Nothing is drawn, so the camera is where it goes at once. */
    public void animateCamera(CameraUpdate update, int durationMs) {
        setCameraPosition(update.position);
    }
}
