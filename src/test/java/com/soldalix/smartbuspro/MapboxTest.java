/*
 * Runs GMapsTest's map test against the Mapbox screen, MapActivity, with the same intent, data
 * change, timer checks and drop-off close. Mapbox state is read through getMapAsync, and the
 * camera target and the first polyline take the place of the marker checks.
 */
package com.soldalix.smartbuspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MapboxTest extends GMapsTest {
    @Test
    @Override
    public void mapShowsSchoolBusAndHomeAndFollowsTheBus() throws Exception {
        // Copies the intent obtained through Home and redirects it to MapActivity, keeping its
        // extras.
        Intent start = new Intent(mapIntent()).setClass(app, MapActivity.class);
        JSONObject db = moveBus();

        ActivityController<MapActivity> shown = Robolectric.buildActivity(MapActivity.class, start).setup();
        MapActivity map = shown.get();
        assertEquals("Omar Rahman", map.stname.getText().toString());
        MapboxMap[] mapbox = new MapboxMap[1];
        // getMapAsync fills the one-element array once the map is ready; waitFor polls until the
        // array is set, busLayer exists and lt1 holds the new latitude.
        map.mapView.getMapAsync(m -> mapbox[0] = m);
        waitFor(() -> {
            runFor(Duration.ofSeconds(1));
            return mapbox[0] != null && map.busLayer != null && map.lt1 == 25.1950;
        });
        LatLng camera = mapbox[0].getCameraPosition().target;
        assertEquals(25.1950, camera.getLatitude(), 1e-9);
        assertEquals(55.2620, camera.getLongitude(), 1e-9);
        List<LatLng> trail = mapbox[0].getPolylines().get(0).getPoints();
        assertEquals(4, trail.size());
        assertEquals(55.2620, trail.get(3).getLongitude(), 1e-9);
        assertFalse(map.isFinishing());
        shown.pause().stop().destroy();
        assertStopped(map.timer);
        assertStopped(map.tim);
        closesOnDropOff(MapActivity.class, start, db);
    }
}
