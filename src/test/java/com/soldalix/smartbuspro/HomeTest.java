/*
 * Robolectric tests for Home, the screen shown after sign-in, run against ServiceTest's stored
 * data. They cover the first child's details and live trip, switching child through the strip, an
 * absent child and a dummy trip, the update prompt, a refresh once permissions are granted, the
 * map button for a bus with no position, and each side-menu entry. Most tests change the data with
 * db and save before building Home, so the screen reads the changed data on creation.
 */
package com.soldalix.smartbuspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends ServiceTest {
    /**
     * Reads the text of one Home view by id, so the assertions compare plain strings.
     */
    static String text(Home home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheChildrenAndSwitchesChild() throws Exception {
        Home home = Robolectric.buildActivity(Home.class, homeIntent()).setup().get();
        assertEquals("Omar Rahman", text(home, R.id.stname));
        assertEquals("Grade: 2 A", text(home, R.id.stgrade));
        assertEquals("Fatima Noor", text(home, R.id.atname));
        assertEquals("07:05 AM", text(home, R.id.e1));
        assertEquals("07:40 AM", text(home, R.id.e2));
        assertEquals("02:05 PM", text(home, R.id.e3));
        // A live trip shows the Live badge and leaves tim set.
        assertEquals("Live", text(home, R.id.livebadge));
        assertNotNull(home.tim);

        home.findViewById(R.id.adtext).performClick();
        // The banner opens a VIEW intent for the link held in the service data.
        Intent banner = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, banner.getAction());
        assertEquals(Uri.parse("http://localhost:8642/news"), banner.getData());

        RecyclerView strip = home.findViewById(R.id.siblingsview);
        assertEquals(2, strip.getAdapter().getItemCount());
        // Tapping the first strip entry switches child; waitFor polls because the name and badge
        // change after the click rather than during it.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> text(home, R.id.stname).equals("Aisha Rahman") && text(home, R.id.livebadge).equals("Offline"));
        assertEquals("Mariam Khan", text(home, R.id.atname));
        assertEquals("07:40 AM", text(home, R.id.e2));
        // A leg with no time is shown as "-".
        assertEquals("-", text(home, R.id.e3));
        assertEquals("5001", home.chid);

        home.onBackPressed();
        assertEquals("Are you sure you want to exit?", waitForAlert("Exit"));
        // Accepting the Exit alert must finish Home.
        confirm();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeKeepsAnAbsentChildOrAStandInTripOffline() throws Exception {
        JSONObject db = db();
        JSONObject omar = db.getJSONArray("students").getJSONObject(1);
        // Today holds only one leg, with isboarded 0, which Home must show as Absent with the
        // Offline badge.
        omar.put("today", new JSONArray().put(new JSONObject().put("routetype", "1")
                .put("isboarded", "0").put("isdropped", "0").put("attender_id", "A2")));
        save(db);
        Home absent = Robolectric.buildActivity(Home.class, homeIntent()).setup().get();
        assertEquals("Absent", text(absent, R.id.e1));
        assertEquals("Offline", text(absent, R.id.livebadge));

        // With no legs today and the trip flagged dummy, Home still shows the trip's attender but
        // shows "-" and Offline.
        omar.put("today", new JSONArray());
        db.getJSONArray("trips").getJSONObject(1).put("dummy", 1);
        save(db);
        Home dummy = Robolectric.buildActivity(Home.class, homeIntent()).setup().get();
        assertEquals("Fatima Noor", text(dummy, R.id.atname));
        assertEquals("-", text(dummy, R.id.e1));
        assertEquals("Offline", text(dummy, R.id.livebadge));
    }

    @Test
    public void homeAsksForTheNewVersionAndSkipsABannerWithoutLink() throws Exception {
        // Version 2.0 in the intent must raise the update alert naming it, and an alert extra of
        // "{}", which has no link, must not stop the normal display.
        Intent start = homeIntent().putExtra("ver", "2.0").putExtra("alert", "{}");
        Home home = Robolectric.buildActivity(Home.class, start).setup().get();
        assertTrue(waitForAlert("New update available!").contains("2.0"));
        assertEquals("Omar Rahman", text(home, R.id.stname));
        assertEquals("Live", text(home, R.id.livebadge));
    }

    @Test
    public void homeRefreshesOnceThePermissionsAreGranted() throws Exception {
        Intent start = homeIntent();
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
        // With both permissions denied, a result carrying empty arrays counts as refused, and Home
        // shows an Error alert that mentions permission.
        shadowOf(app).denyPermissions(asked);
        Home cancelled = Robolectric.buildActivity(Home.class, start).setup().get();
        cancelled.onRequestPermissionsResult(cancelled.PERMISSIONS_REQUEST_CODE, new String[0], new int[0]);
        assertTrue(waitForAlert("Error").contains("permission"));

        Home home = Robolectric.buildActivity(Home.class, start).setup().get();
        // Without the permissions, tim stays null until they are granted.
        assertNull(home.tim);
        JSONObject db = db();
        // The attender name is changed before the grant, so seeing the new name proves Home loaded
        // again after the grant.
        db.getJSONArray("trips").getJSONObject(1).put("attender_name", "Huda Saleh");
        save(db);
        shadowOf(app).grantPermissions(asked);
        home.onRequestPermissionsResult(home.PERMISSIONS_REQUEST_CODE, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> text(home, R.id.atname).equals("Huda Saleh"));
    }

    @Test
    public void mapButtonWaitEndsWhenTheBusHasNoPosition() throws Exception {
        JSONObject db = db();
        // Removing A2 from buses leaves the live trip without a bus position.
        db.getJSONObject("buses").remove("A2");
        save(db);
        Home home = Robolectric.buildActivity(Home.class, homeIntent()).setup().get();
        home.findViewById(R.id.mapview).performClick();
        // The map button is disabled while its wait runs and enabled again once the Sorry alert
        // appears.
        assertFalse(home.mapp.isEnabled());
        assertEquals("No position for this bus.", waitForAlert("Sorry"));
        assertTrue(home.mapp.isEnabled());
    }

    @Test
    public void sideMenuOpensEachScreen() throws Exception {
        Home home = Robolectric.buildActivity(Home.class, homeIntent()).setup().get();
        home.findViewById(R.id.logout).performClick();
        // The view with id logout opens the side menu instead of signing out.
        assertTrue(home.resideMenu.isOpened());
        String[] titles = {"Notifications", "Attendance History", "Feedback"};
        Class<?>[] screens = {Notification_History.class, CalenderActivity.class, Feedback.class};
        for (int i = 0; i < titles.length; i++) {
            findByText(home.resideMenu, titles[i]).performClick();
            Intent it = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), it.getComponent().getClassName());
            assertFalse(home.resideMenu.isOpened());
            // Only the first two screens are checked for the current child's id, 5002.
            if (i < 2) {
                assertEquals("5002", it.getStringExtra("chid"));
            }
        }
        findByText(home.resideMenu, "About SchoolRide").performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());

        // Logout asks for confirmation, then clears status in the sbm preferences, starts
        // MainActivity and finishes Home.
        findByText(home.resideMenu, "Logout").performClick();
        confirm();
        assertFalse(app.getSharedPreferences("sbm", Context.MODE_PRIVATE).getBoolean("status", false));
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
