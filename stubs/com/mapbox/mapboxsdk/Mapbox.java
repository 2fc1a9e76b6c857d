/*
 * Stand-in for the Mapbox Maps SDK for Android (a native renderer that cannot run here): the
 * members that MapActivity calls. The map keeps lines, style images, sources, layers and camera
 * as plain state, calls the map-ready and style-loaded callbacks, and draws nothing.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;
    private final String accessToken;

    private Mapbox(String accessToken) {
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox(accessToken);
        }
        return instance;
    }
}
