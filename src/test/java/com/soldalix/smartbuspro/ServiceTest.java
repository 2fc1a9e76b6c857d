/*
 * Base class for Robolectric tests that run the app's screens against a local BusService. Before
 * each test it copies the data file named by the stub.data system property into a temp file and
 * starts the server on that copy. It also grants the phone-state and fine-location permissions.
 * After each test it stops the server. Subclasses edit the copy with db and save and seed shared
 * preferences with prefs. They then use the waitFor helpers, which keep running the main looper
 * until the app's requests to the server have been answered and handled.
 */
package com.soldalix.smartbuspro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import busservice.BusService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Runs the stand-in service on the app's address with a copy of its data for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {
    /**
     * SignInTest expects the data file to list this number as a registered parent whose PIN is
     * 1234.
     */
    static final String PHONE = "971500000001";
    BusService service;
    File data;
    Application app;

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own temp copy, so edits made through save never reach the source
        // file; deleteOnExit removes the copy only when the JVM exits.
        data = File.createTempFile("busdata", ".json");
        data.deleteOnExit();
        // REPLACE_EXISTING is needed because createTempFile has already created the target, and
        // Files.copy would otherwise throw FileAlreadyExistsException; the stub.data property must
        // be set, since new File(null) throws NullPointerException.
        Files.copy(new File(System.getProperty("stub.data")).toPath(), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        service = new BusService(BusService.DEFAULT_PORT, data);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopService() {
        // Frees the port so the next test's startService can bind it again.
        service.stop();
    }

    /**
     * Reads the file from disk on each call, so the result shows what save wrote.
     */
    JSONObject db() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * BusService reads the data file anew on every request, so a saved change shows on the app's
     * next call.
     */
    void save(JSONObject db) throws Exception {
        Files.write(data.toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, as replies arrive from the service. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds with a 20 ms sleep each, about ten seconds plus the time spent
        // idling; the final assert checks once more and then fails with "timed out".
        for (int i = 0; i < 500; i++) {
            // Runs the tasks queued on the main looper, such as callbacks posted once a reply has
            // come in.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static Intent waitForStart(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda store its result. getNextStartedActivity removes the
        // intent from the shadow's queue, so the intent must be kept on the same call that finds
        // it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The message of the newest alert once one shows (dialogs stay in the shadow's list). */
    static String waitForAlert(String title) throws InterruptedException {
        // Matching the title means an older alert that is still the latest does not end the wait
        // until a new alert with this title shows.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && title.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** Presses the positive button of the newest alert; its listener runs through the looper. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only queued tasks run here; a reply from the service that the click leads to still needs
        // waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clears both preference files before writing, so nothing from an earlier test is left. A null
     * pin removes the "pin" key, as putString with null does in SharedPreferences. commit writes
     * at once, so an activity created next sees the values.
     */
    void prefs(boolean school, boolean signedIn, String pin) {
        app.getSharedPreferences("tmaster", Context.MODE_PRIVATE).edit().clear()
                .putBoolean("status", school).putString("school_id", "101")
                .putString("school_name", "Green Valley School").putString("droot", "http://localhost:8642/img/").commit();
        app.getSharedPreferences("sbm", Context.MODE_PRIVATE).edit().clear().putBoolean("status", signedIn)
                .putString("phn", PHONE).putString("pin", pin).putString("token", "tok").putString("imei", "dev").commit();
    }

    /** Signs in the way the launcher does and returns the intent that opens Home. */
    Intent homeIntent() throws InterruptedException {
        // A chosen school, a signed-in state and PIN 1234, then the first intent that
        // MainActivity1 starts.
        prefs(true, true, "1234");
        return waitForStart(Robolectric.setupActivity(MainActivity1.class));
    }

    /** The clickable view that shows the given text, or its nearest clickable parent. */
    static View findByText(View root, String text) {
        // Matches the whole text exactly and searches depth first in child order. It climbs until
        // it finds a clickable view or the parent is no longer a View, and in that case it returns
        // the top View even if that view is not clickable.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // No view in this subtree shows the text.
        return null;
    }
}
