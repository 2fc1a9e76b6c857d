/*
 * Stand-in for the Mapbox Maps SDK for Android (a native renderer that cannot run here): the
 * members that MapActivity calls. The map keeps lines, style images, sources, layers and camera
 * as plain state, calls the map-ready and style-loaded callbacks, and draws nothing.
 */
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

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
    private Style style;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Loads the style and hands it to the callback on the main thread. */
    public void setStyle(String uri, final Style.OnStyleLoaded callback) {
        final Style loaded = new Style(uri);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                style = loaded;
                callback.onStyleLoaded(loaded);
            }
        });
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
