/*
 * Robolectric tests for the smaller screens: notification history, attendance history, feedback
 * and the push message service. Each test builds its screen against ServiceTest's data, waits for
 * the reply, and then checks the rows, the alerts or what the service received.
 */
package com.soldalix.smartbuspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends ServiceTest {
    /**
     * Reads a text view inside the row bound at a position; that row must already be laid out, so
     * callers wait for its view holder first.
     */
    static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationsListTheChildsTexts() throws Exception {
        Intent start = new Intent(app, Notification_History.class).putExtra("chid", "5002");
        Notification_History screen = Robolectric.buildActivity(Notification_History.class, start).setup().get();
        RecyclerView list = screen.findViewById(R.id.notiview);
        // Waits for three items and a holder at position 0, since findViewHolderForAdapterPosition
        // returns null before layout.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Omar boarded the bus at 02:05 PM.", row(list, 0, R.id.noticontent));

        // An unknown child id must produce an alert carrying the service's message.
        start.putExtra("chid", "9999");
        Robolectric.buildActivity(Notification_History.class, start).setup();
        assertEquals("No such student.", waitForAlert("TrackZen"));
    }

    /** Every listed day lies in the given month, and there is at least one. */
    static boolean inMonth(CalenderActivity screen, LocalDate month) {
        for (histitem day : screen.chary) {
            // The first eight characters of an ISO date are the "yyyy-MM-" part, so a day matches
            // its month by prefix.
            if (!day.ndate.startsWith(month.toString().substring(0, 8))) {
                return false;
            }
        }
        // An empty list returns false, so waitFor keeps polling until the days have loaded.
        return !screen.chary.isEmpty();
    }

    @Test
    public void attendanceHistoryShowsTheMonthAndReloadsOnAPick() throws Exception {
        Intent start = new Intent(app, CalenderActivity.class).putExtra("chid", "5001").putExtra("chnm", "Aisha Rahman");
        CalenderActivity screen = Robolectric.buildActivity(CalenderActivity.class, start).setup().get();
        RecyclerView list = screen.findViewById(R.id.notiview);
        LocalDate today = LocalDate.now();
        waitFor(() -> inMonth(screen, today));
        // The last entry must be today's date.
        assertEquals(today.toString(), screen.chary.get(screen.chary.size() - 1).ndate);
        assertEquals(screen.chary.get(0).adata, row(list, 0, R.id.adata));

        LocalDate before = today.minusMonths(1);
        screen.findViewById(R.id.dtpicker).performClick();
        // The picker dialog's view holds the month wheel first and the year wheel second; the
        // month wheel counts from 0, hence getMonthValue() - 1.
        LinearLayout wheels = (LinearLayout) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        ((NumberPicker) wheels.getChildAt(0)).setValue(before.getMonthValue() - 1);
        ((NumberPicker) wheels.getChildAt(1)).setValue(before.getYear());
        confirm();
        waitFor(() -> inMonth(screen, before));
        // After the pick, the date field must show the full month name and year in the default
        // locale.
        assertEquals(before.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault())),
                ((EditText) screen.findViewById(R.id.reptdate)).getText().toString());
    }

    @Test
    public void feedbackNeedsARatingAndThanksByIt() throws Exception {
        prefs(true, true, "1234");
        String[][] cases = {
                {"5", "Thank you for your feedback! We are happy to know that you loved the app."},
                {"4", "Thank you for your valuable feedback! We are working towards giving you a five star worthy experience."},
                {"2", "Thank you for your valuable feedback! We understand that you are not happy with the experience. We will strive to make the app better."}};
        // READ_PHONE_STATE is denied so the first screen asks for it, then granted before the
        // result is delivered.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<Feedback> asked = Robolectric.buildActivity(Feedback.class).setup();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        asked.get().onRequestPermissionsResult(asked.get().PERMISSIONS_REQUEST_CODE,
                new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Runs the work queued by the permission result before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        asked.get().findViewById(R.id.btn_login).performClick();
        assertEquals("Please mark a rating", waitForAlert("Sorry"));

        // Ratings 5, 4 and 2 each expect their own thank-you text; the service's last feedback
        // must hold PHONE in A, the rating as a float string in H (5 becomes "5.0") and the typed
        // text in I.
        for (String[] c : cases) {
            Feedback screen = Robolectric.setupActivity(Feedback.class);
            ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(Float.parseFloat(c[0]));
            ((EditText) screen.findViewById(R.id.loginphone)).setText("Rated " + c[0]);
            screen.findViewById(R.id.btn_login).performClick();
            assertEquals(c[1], waitForAlert("Thank You"));
            JSONObject sent = service.feedback.get(service.feedback.size() - 1);
            assertEquals(PHONE, sent.getString("A"));
            assertEquals(c[0] + ".0", sent.getString("H"));
            assertEquals("Rated " + c[0], sent.getString("I"));
            confirm();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void pushStoresTheTokenAndShowsMessages() throws Exception {
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The new token must be stored under "token" in the token preferences.
        push.onNewToken("push-2");
        assertEquals("push-2", app.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", null));

        // Builds a RemoteMessage from a bundle holding a sender, the gcm.n.e flag and a body text.
        Bundle message = new Bundle();
        message.putString("from", "school");
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Omar boarded the bus at 02:05 PM.");
        push.onMessageReceived(new RemoteMessage(message));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification must be posted, showing the body, and tapping it must open
        // MainActivity.
        assertEquals(1, shown.size());
        assertEquals("Omar boarded the bus at 02:05 PM.", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
