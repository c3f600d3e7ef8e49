/*
 * Drives LoginActivity through its form under Robolectric and checks what a submit does for a
 * right password, a wrong one and an empty field, and what a stored session does on open. Each
 * test builds a fresh activity, types into both inputs and clicks the button. It then reads the
 * result from the started intent, the latest toast, the state of the views and
 * SharedPreferencesManager, where a successful login must leave the session and the user.
 */
package com.brirenix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.brirenix.mobile.activities.HomeActivity;
import com.brirenix.mobile.activities.LoginActivity;
import com.brirenix.mobile.models.User;
import com.brirenix.mobile.storage.SharedPreferencesManager;
import com.tnn.ott.brirenix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    private LoginActivity open() {
        // setup() takes the activity through create, start and resume, so the form is on screen
        // with its listeners bound before submit touches it.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.emailInput)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordInput)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void rightPasswordStoresTheSessionAndOpensHome() {
        LoginActivity activity = open();
        submit(activity, "ana@example.com", "senha123");
        waitFor(activity::isFinishing);

        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(activity);
        assertTrue(prefs.isLoggedIn());
        User user = prefs.getUser();
        assertEquals("1", user.getId());
        assertEquals("Ana Souza", user.getName());
        assertEquals("ana@example.com", user.getEmail());
    }

    @Test
    public void wrongPasswordStaysOnTheFormWithAMessage() {
        LoginActivity activity = open();
        submit(activity, "ana@example.com", "errada");
        waitFor(() -> activity.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(SharedPreferencesManager.getInstance(activity).isLoggedIn());
        assertTrue(activity.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void emptyFieldIsRefusedWithoutARequest() {
        LoginActivity activity = open();
        // No wait follows this submit: the toast and the hidden progress bar are asserted at once,
        // so the empty field must be refused before any request goes out.
        submit(activity, "ana@example.com", "");

        assertEquals(activity.getString(R.string.login_empty_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(activity.findViewById(R.id.loginButton).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signedInUserGoesStraightToHome() {
        signIn(ANA);
        // With ANA signed in before the activity is built, the check happens during setup(): the
        // activity is already finishing when open() returns, with HomeActivity as its next start.
        LoginActivity activity = open();

        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
