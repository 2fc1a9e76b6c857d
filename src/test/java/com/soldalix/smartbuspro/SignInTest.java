/*
 * Tests the sign-in flow against the local BusService: picking a school, checking the phone number
 * at login, the error shown when the server is down, and entering or recovering the PIN. Each test
 * starts from the fresh data copy and server that ServiceTest sets up. It then checks the alerts,
 * toasts, started intents, stored preferences and the state the server has recorded.
 */
package com.soldalix.smartbuspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends ServiceTest {
    @Test
    public void schoolPickStoresTheSchoolAndOpensLogin() throws Exception {
        schoolselect screen = Robolectric.setupActivity(schoolselect.class);
        ListView list = screen.findViewById(R.id.schlist);
        // The list fills only after the server replies; the test expects exactly one school in the
        // data file.
        waitFor(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        SharedPreferences t = app.getSharedPreferences("tmaster", Context.MODE_PRIVATE);
        assertTrue(t.getBoolean("status", false));
        assertEquals("101", t.getString("school_id", null));
        assertEquals("Green Valley School", t.getString("school_name", null));
        // The server builds droot from the request's Host header plus "img/", so this value holds
        // only while the app calls it as localhost:8642.
        assertEquals("http://localhost:8642/img/", t.getString("droot", null));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginChecksThePhoneNumber() throws Exception {
        // A school is chosen, but the user is not signed in and has no PIN.
        prefs(true, false, null);
        MainActivity login = Robolectric.setupActivity(MainActivity.class);
        EditText phone = login.findViewById(R.id.loginphone);
        // Eight digits, short of the twelve that the alert asks for.
        phone.setText("97150000");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Phone number must be of 12 numbers (eg:971123456789)", waitForAlert("Invalid phone number"));

        // Passes the length rule, but the server finds no parent with this number and answers with
        // the message below.
        phone.setText("971599999999");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("This phone number is not registered with the school.", waitForAlert("Error"));

        phone.setText(PHONE);
        login.findViewById(R.id.btn_login).performClick();
        Intent pin = waitForStart(login);
        assertEquals(PIN.class.getName(), pin.getComponent().getClassName());
        assertEquals(PHONE, pin.getStringExtra("phn"));

        // A fresh login screen checks the change-school button, which must open school selection
        // and finish the login screen.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        again.findViewById(R.id.btn_cschool).performClick();
        assertEquals(schoolselect.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void loginShowsAConnectionErrorWhenTheServiceIsDown() throws Exception {
        prefs(true, false, null);
        // With the server stopped before the screen opens, the login request cannot connect.
        service.stop();
        MainActivity login = Robolectric.setupActivity(MainActivity.class);
        ((EditText) login.findViewById(R.id.loginphone)).setText(PHONE);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connection Error"));
        // A null result means no screen was started after the failed login.
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }

    @Test
    public void pinSignsInOrTellsWhatIsWrong() throws Exception {
        prefs(true, false, null);
        // This push token is expected to be sent at sign-in, where the server stores it under the
        // phone number in devices.
        app.getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", "push-1").commit();
        Intent start = new Intent(app, PIN.class).putExtra("phn", PHONE);
        PIN pin = Robolectric.buildActivity(PIN.class, start).setup().get();
        EditText field = pin.findViewById(R.id.firstPinView);
        // The digits go in one at a time as if typed, and no button is pressed, so the screen must
        // check the PIN on its own once four digits are in.
        for (char c : "1239".toCharArray()) {
            field.append(String.valueOf(c));
        }
        // 1239 is not the parent's PIN, so the server answers with the wrong-PIN message.
        assertEquals("The phone number or PIN is wrong.", waitForAlert("TrackZen"));

        // The field is cleared first so that it holds exactly the four new digits.
        field.setText("");
        for (char c : "1234".toCharArray()) {
            field.append(String.valueOf(c));
        }
        Intent home = waitForStart(pin);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        SharedPreferences sbm = app.getSharedPreferences("sbm", Context.MODE_PRIVATE);
        assertTrue(sbm.getBoolean("status", false));
        assertEquals(PHONE, sbm.getString("phn", null));
        assertEquals("1234", sbm.getString("pin", null));
        // The server's request thread filled devices, and this check runs after Home has been
        // started.
        assertEquals("push-1", service.devices.get(PHONE).getString("token"));

        // A fresh PIN screen tests the forgotten-PIN link: confirm presses the positive button of
        // the dialog the link opens, and the server then answers with the SMS message.
        PIN lost = Robolectric.buildActivity(PIN.class, start).setup().get();
        lost.findViewById(R.id.forgotpin).performClick();
        confirm();
        assertEquals("Your PIN has been sent by SMS to " + PHONE + ".", waitForAlert("TrackZen"));
    }
}
