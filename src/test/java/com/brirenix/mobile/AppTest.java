/*
 * Base for the Robolectric tests. Before each test it starts the host through StandInHost and
 * keeps its base URL. It also drops the SharedPreferencesManager singleton and clears
 * ContentCache, so no session or cached content carries over. The helpers step the main looper
 * until a condition holds, tap list rows, take started intents and dialogs, and fill and confirm
 * dialogs. They also read, over HTTP, the analytics events the host has recorded. Subclasses call
 * signIn before building any activity that needs a session.
 */
package com.brirenix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.brirenix.mobile.network.ContentCache;
import com.brirenix.mobile.storage.SharedPreferencesManager;
import com.brirenix.stubs.StandInHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared setup: the host's part once per run (StandInHost), and a clean session and cache for each
 * test, since the app's singletons outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * User JSON in the shape LoginActivity stores. The tests expect different host data for
     * user_id 1 and 2, for example favourites only for the first.
     */
    protected static final String ANA = "{\"user_id\":\"1\",\"name\":\"Ana Souza\",\"email\":\"ana@example.com\"}";
    protected static final String BRUNO = "{\"user_id\":\"2\",\"name\":\"Bruno Lima\",\"email\":\"bruno@example.com\"}";

    protected String base;

    @Before
    public void hostAndCleanState() {
        // Subclasses build expected stream URLs from this base URL, and analyticsEvents builds its
        // request URL from it.
        base = StandInHost.start();
        // Nulling the static instance makes the next getInstance create a new manager instead of
        // reusing one from an earlier test.
        SharedPreferencesManager.instance = null;
        ContentCache.getInstance().clear();
    }

    protected static Context app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Stores a session the way LoginActivity does. */
    protected static void signIn(String userJson) {
        // commit writes synchronously, unlike apply, so the session is stored before the activity
        // under test reads it.
        SharedPreferencesManager.getInstance(app()).prefs.edit()
                .putString("user", userJson).putBoolean("is_logged_in", true).commit();
    }

    /** Runs the main looper until done holds: network callbacks arrive there, as on a phone. */
    protected static void waitFor(BooleanSupplier done) {
        // The limit is 15 seconds of wall-clock time. Each pass advances the looper clock 10 ms,
        // checks the condition, then sleeps 10 ms so background network threads can post their
        // callbacks.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the tasks posted to the paused main looper that fall due within ms of simulated time,
     * without waiting in real time.
     */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the row at position once the list has laid it out. */
    protected static void tapRow(RecyclerView list, int position) {
        // The holder stays null until the RecyclerView has bound and laid out that position.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call consumes the intent, so the next call returns the next activity started, in
        // start order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Opens a dialog, fills its fields in order and confirms it. */
    protected static void answerDialog(Runnable open, String... values) {
        // Resetting first means latestDialog can only return a dialog opened by this call.
        ShadowDialog.reset();
        open.run();
        AlertDialog dialog = (AlertDialog) latestDialog();
        List<EditText> inputs = views(dialog.getWindow().getDecorView(), EditText.class);
        // The number of values must match the visible fields, for example two to set a first
        // parental password and three once one exists.
        assertEquals(values.length, inputs.size());
        for (int i = 0; i < values.length; i++) inputs.get(i).setText(values[i]);
        // After confirming with the positive button, 10 ms of looper time lets the click handler's
        // posted work, such as a toast, run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
    }

    protected static Dialog latestDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Every view of a type under root, in layout order. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Hidden views are skipped, but recursion still enters hidden groups; the order is
        // depth-first in child order.
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** Waits for an event of that type and content among those that the stand-in received after the first skip. */
    protected JsonObject awaitEvent(int skip, String eventType, String contentType, int contentId) {
        // A one-element array lets the lambda hand the matched event back out.
        JsonObject[] found = new JsonObject[1];
        waitFor(() -> {
            JsonArray events = analyticsEvents();
            // Starting at skip ignores events recorded before the test acted, for example the
            // count a test takes with analyticsEvents before opening a screen.
            for (int i = skip; i < events.size(); i++) {
                JsonObject event = events.get(i).getAsJsonObject();
                if (eventType.equals(event.get("event_type").getAsString())
                        && contentType.equals(event.get("content_type").getAsString())
                        && event.get("content_id").getAsInt() == contentId) {
                    found[0] = event;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** What the analytics stand-in has received so far. */
    protected JsonArray analyticsEvents() {
        // Any I/O or parse failure becomes an AssertionError, so the test fails at this point.
        try (InputStream in = new URL(base + "/analytics-api/analytics/events").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
