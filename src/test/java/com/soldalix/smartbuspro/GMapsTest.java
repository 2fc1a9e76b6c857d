/*
 * Robolectric tests for the Google Maps screen, with helpers that MapboxTest reuses. mapIntent
 * obtains the map intent by pressing Home's map button. moveBus changes bus A2 in the stored data,
 * assertStopped checks for a cancelled timer, and closesOnDropOff checks that the screen closes
 * once the child has been dropped off. The test builds GMapsActivity with a device position and
 * follows the moved bus on the map.
 */
package com.soldalix.smartbuspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class GMapsTest extends ServiceTest {
    /** The map's intent, as Home's map button opens it while the trip is live. */
    Intent mapIntent() throws Exception {
        // The first child shown has a live trip, so the map button starts the map with bus id "A2"
        // and the coordinates in slt and slg.
        Home home = Robolectric.buildActivity(Home.class, homeIntent()).setup().get();
        home.findViewById(R.id.mapview).performClick();
        Intent map = waitForStart(home);
        assertEquals(GMapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("A2", map.getStringExtra("id"));
        assertEquals(25.2048, map.getDoubleExtra("slt", 0), 1e-9);
        assertEquals(55.2708, map.getDoubleExtra("slg", 0), 1e-9);

        RecyclerView strip = home.findViewById(R.id.siblingsview);
        // Switching to the first child in the strip leaves no live trip; waitFor holds until Home
        // shows that child, after which the map button must answer with a Sorry alert.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> !home.trackflag && home.stname.getText().toString().equals("Aisha Rahman"));
        home.findViewById(R.id.mapview).performClick();
        assertEquals("Bus location cannot be accessed when trip is inactive", waitForAlert("Sorry"));
        return map;
    }

    /** Moves bus A2 to a new position with one more trail point, in the service's data. */
    JSONObject moveBus() throws Exception {
        JSONObject db = db();
        JSONObject bus = db.getJSONObject("buses").getJSONObject("A2");
        // Moves the bus and appends one trail point, so a screen that reads the data afterwards
        // sees one point more than before.
        bus.put("latitude", 25.1950).put("longitude", 55.2620).put("rotation", 200);
        bus.getJSONArray("hist").put(new JSONObject().put("lat", 25.1950).put("lon", 55.2620));
        save(db);
        return db;
    }

    /** Once the child is dropped off, the map says so and closes, taking its dialog down. */
    void closesOnDropOff(Class<? extends Activity> screen, Intent start, JSONObject db) throws Exception {
        // Marks the second student's second leg of the day as dropped, with a drop time, and saves
        // it so the newly built screen reads it.
        db.getJSONArray("students").getJSONObject(1).getJSONArray("today").getJSONObject(1).put("isdropped", "1").put("d_time", "14:40:00");
        save(db);
        Activity closing = Robolectric.buildActivity(screen, start).setup().get();
        assertEquals("Closing map...", waitForAlert("Dropped off!"));
        // Advances the main looper three seconds, so a close posted after the alert can run before
        // the finishing check.
        runFor(Duration.ofSeconds(3));
        waitFor(closing::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static void runFor(Duration time) {
        // Runs the main looper's tasks that fall due within the given span.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** A cancelled timer takes no more tasks. */
    static void assertStopped(Timer timer) {
        // Timer.schedule throws IllegalStateException once the timer has been cancelled, so this
        // fails for a timer that is still running.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void mapShowsSchoolBusAndHomeAndFollowsTheBus() throws Exception {
        Intent start = mapIntent();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.1900);
        here.setLongitude(55.2500);
        // The GPS fix set here is where the test expects the home marker.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        JSONObject db = moveBus();

        ActivityController<GMapsActivity> shown = Robolectric.buildActivity(GMapsActivity.class, start).setup();
        GMapsActivity map = shown.get();
        assertEquals("Omar Rahman", map.stname.getText().toString());
        // Each poll advances one second so the screen's refresh can pick up the moved bus; polling
        // stops once the marker sits at the new latitude.
        waitFor(() -> {
            runFor(Duration.ofSeconds(1));
            return map.mark != null && map.mark.getPosition().latitude == 25.1950;
        });
        assertEquals(55.2620, map.mark.getPosition().longitude, 1e-9);
        assertNotNull(map.home);
        assertEquals(25.1900, map.home.getPosition().latitude, 1e-9);
        List<LatLng> trail = map.line.getPoints();
        // Four points: the stored trail plus the point that moveBus appended, the last being the
        // new position.
        assertEquals(4, trail.size());
        assertEquals(55.2620, trail.get(3).longitude, 1e-9);
        assertFalse(map.isFinishing());
        // Destroying the screen must cancel both of its timers.
        shown.pause().stop().destroy();
        assertStopped(map.timer);
        assertStopped(map.tim);
        closesOnDropOff(GMapsActivity.class, start, db);
    }
}
