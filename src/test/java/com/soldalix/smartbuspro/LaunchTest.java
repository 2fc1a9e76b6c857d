/*
 * Tests how the launcher MainActivity1 routes on start, with the preferences set by prefs for each
 * case. The first case goes to school selection and the second to MainActivity. A refused PIN
 * shows Login Failed and then MainActivity, and an unreachable service also ends at MainActivity.
 * In between, the test checks that homeIntent targets Home with two children and version 1.0.
 */
package com.soldalix.smartbuspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends ServiceTest {
    @Test
    public void launcherRoutesBySchoolAndSignIn() throws Exception {
        prefs(false, false, null);
        MainActivity1 first = Robolectric.setupActivity(MainActivity1.class);
        // Three seconds of main-looper time let the launcher's delayed start happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(schoolselect.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        prefs(true, false, null);
        MainActivity1 second = Robolectric.setupActivity(MainActivity1.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        Intent home = homeIntent();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals(2, new JSONArray(home.getStringExtra("data")).length());
        assertEquals("1.0", home.getStringExtra("ver"));

        prefs(true, true, "9999");
        MainActivity1 refused = Robolectric.setupActivity(MainActivity1.class);
        // The screen must stay open while the Login Failed alert is up, and finish only after the
        // alert is accepted.
        assertEquals("The phone number or PIN is wrong.", waitForAlert("Login Failed"));
        assertFalse(refused.isFinishing());
        confirm();
        assertEquals(MainActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        assertTrue(refused.isFinishing());

        // With the service stopped, even the accepted PIN cannot sign in, and the launcher falls
        // back to MainActivity.
        service.stop();
        prefs(true, true, "1234");
        MainActivity1 unreachable = Robolectric.setupActivity(MainActivity1.class);
        assertEquals(MainActivity.class.getName(), waitForStart(unreachable).getComponent().getClassName());
    }
}
