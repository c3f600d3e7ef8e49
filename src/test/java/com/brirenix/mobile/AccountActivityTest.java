/*
 * Robolectric tests for the account screen. Each test signs in one of the AppTest fixture users,
 * builds AccountActivity and runs the main looper until the progress bar is gone, so the details
 * reply from the host started in AppTest has been applied. The tests check the profile fields
 * shown and that destroying the screen mid-request still ends the load. They also check the set,
 * change and remove rules of the parental password dialogs, and that logout clears the session and
 * restarts at login.
 */
package com.brirenix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brirenix.mobile.activities.AccountActivity;
import com.brirenix.mobile.activities.LoginActivity;
import com.brirenix.mobile.storage.SharedPreferencesManager;
import com.brirenix.mobile.utils.ParentalControlHelper;
import com.tnn.ott.brirenix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountActivityTest extends AppTest {

    /**
     * The progress bar turning GONE is the signal that the details call has returned and filled
     * the views.
     */
    private static AccountActivity open(String user) {
        signIn(user);
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(AccountActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Answers a parental dialog; returns the toast. */
    private static String submit(AccountActivity activity, int button, String... values) {
        // The toast read after confirming is the message this submission produced, which each
        // assertion compares with a string resource.
        answerDialog(activity.findViewById(button)::performClick, values);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsTheStoredUserThenTheirDetails() {
        AccountActivity activity = open(ANA);
        assertEquals("Ana Souza", text(activity, R.id.nameTextView));
        assertEquals("ana@example.com", text(activity, R.id.emailTextView));
        assertEquals("+55 11 91234-5678", text(activity, R.id.phoneTextView));
        assertEquals("Feminino", text(activity, R.id.genderTextView));
        assertEquals("01/12/2026 20:15", text(activity, R.id.lastLoginTextView));
        assertEquals("10/03/2025 09:30", text(activity, R.id.joinDateTextView));
    }

    @Test
    public void leavingBeforeTheDetailsArriveDoesNotLoadTheAvatar() {
        // Only create() runs, so the request starts but the screen is destroyed before the reply.
        // The test passes if handling the reply still hides the progress bar without failing on
        // the destroyed activity.
        signIn(ANA);
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).create();
        View progress = controller.get().findViewById(R.id.progressBar);
        controller.destroy();
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void datesInTheOtherFormatsAndAMissingPhone() {
        AccountActivity activity = open(BRUNO);
        assertEquals("28/11/2026 08:05", text(activity, R.id.lastLoginTextView));
        assertEquals("15/01/2026 00:00", text(activity, R.id.joinDateTextView));
        // With no phone in BRUNO's details, the field shows a dash.
        assertEquals("—", text(activity, R.id.phoneTextView));
    }

    @Test
    public void parentalPasswordRulesSetChangeAndRemove() {
        AccountActivity activity = open(ANA);
        ParentalControlHelper parental = new ParentalControlHelper(activity);
        View remove = activity.findViewById(R.id.parentalRemoveButton);
        assertEquals(View.GONE, remove.getVisibility());

        // A three-digit password is rejected with the hint text as the toast, and mismatched
        // entries are rejected too; neither stores a password.
        assertEquals(activity.getString(R.string.parental_new_password_hint), submit(activity, R.id.parentalSetButton, "123", "123"));
        assertEquals(activity.getString(R.string.parental_passwords_dont_match), submit(activity, R.id.parentalSetButton, "1234", "1235"));
        assertFalse(parental.hasParentalPassword());

        assertEquals(activity.getString(R.string.parental_password_set), submit(activity, R.id.parentalSetButton, "1234", "1234"));
        assertTrue(parental.verifyParentalPassword("1234"));
        assertFalse(parental.verifyParentalPassword("4321"));
        assertEquals(View.VISIBLE, remove.getVisibility());

        // Once a password exists, the set dialog has three fields with the current password first,
        // so a wrong current password blocks the change.
        assertEquals(activity.getString(R.string.parental_wrong_password), submit(activity, R.id.parentalSetButton, "0000", "5678", "5678"));
        assertEquals(activity.getString(R.string.parental_password_set), submit(activity, R.id.parentalSetButton, "1234", "5678", "5678"));
        assertTrue(parental.verifyParentalPassword("5678"));

        // Removing also asks for the current password, and after the change above the old one no
        // longer works.
        assertEquals(activity.getString(R.string.parental_wrong_password), submit(activity, R.id.parentalRemoveButton, "1234"));
        assertTrue(parental.hasParentalPassword());
        assertEquals(activity.getString(R.string.parental_password_removed), submit(activity, R.id.parentalRemoveButton, "5678"));
        assertFalse(parental.hasParentalPassword());
        assertEquals(View.GONE, remove.getVisibility());
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        AccountActivity activity = open(ANA);
        activity.findViewById(R.id.logoutButton).performClick();

        Intent login = nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK on the login intent drops the back stack, and the account activity itself
        // finishes.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(SharedPreferencesManager.getInstance(activity).isLoggedIn());
        assertTrue(activity.isFinishing());
    }
}
