/*
 * Shows the signed-in user's profile, lets the user set, change or remove a parental-control
 * password, and signs the user out. onCreate finds the views and wires the three button handlers.
 * It then fills name and email from the locally stored user and, when an email exists, calls
 * loadUserDetails to fetch full details from the API and overwrite the fields when the answer
 * arrives. The parental dialogs read and write the password through the helper's prefs, and each
 * successful change calls updateParentalButtonVisibility so the remove button follows whether a
 * password is stored. Logout clears session keys and restarts at the login screen in a fresh task.
 */
package com.brirenix.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brirenix.mobile.models.User;
import com.brirenix.mobile.network.ApiClient;
import com.brirenix.mobile.network.ApiService;
import com.brirenix.mobile.network.UserDetailsResponse;
import com.brirenix.mobile.storage.SharedPreferencesManager;
import com.brirenix.mobile.utils.ParentalControlHelper;
import com.tnn.ott.brirenix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountActivity extends AppCompatActivity {
    private ImageView avatarImageView;
    private TextView nameTextView;
    private TextView emailTextView;
    private TextView phoneTextView;
    private TextView genderTextView;
    private TextView lastLoginTextView;
    private TextView joinDateTextView;
    private Button logoutButton;
    private Button parentalSetButton;
    private Button parentalRemoveButton;
    private ProgressBar progressBar;
    private ParentalControlHelper parentalHelper;
    private ApiService apiService;

    /** Formata data vinda da API (-> dd/MM/yyyy HH:mm). "—" se vazio; texto original se não parsear. */
    private static String formatDate(String raw) {
        if (raw == null || raw.trim().isEmpty()) return "—";
        raw = raw.trim();
        // Patterns are tried in order (ISO with 'T', then space-separated, then date only), and
        // the first that parses wins. DateFormat.parse(String) reads from the start and ignores
        // trailing text, so fractional seconds or a zone suffix after the seconds still match the
        // first pattern with the suffix dropped. A date-only value renders with time 00:00.
        SimpleDateFormat[] patterns = new SimpleDateFormat[3];
        patterns[0] = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        patterns[1] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        patterns[2] = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (SimpleDateFormat fmt : patterns) {
            try {
                Date d = fmt.parse(raw);
                if (d != null) {
                    return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(d);
                }
            } catch (ParseException ignored) { }
        }
        // The returned text is the trimmed input, not the exact original.
        return raw;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        // The toolbar becomes the action bar; its up arrow is handled in onSupportNavigateUp.
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // apiService must exist before loadUserDetails runs further down in onCreate.
        apiService = ApiClient.getClient().create(ApiService.class);
        avatarImageView = findViewById(R.id.avatarImageView);
        nameTextView = findViewById(R.id.nameTextView);
        emailTextView = findViewById(R.id.emailTextView);
        phoneTextView = findViewById(R.id.phoneTextView);
        genderTextView = findViewById(R.id.genderTextView);
        lastLoginTextView = findViewById(R.id.lastLoginTextView);
        joinDateTextView = findViewById(R.id.joinDateTextView);
        logoutButton = findViewById(R.id.logoutButton);
        parentalSetButton = findViewById(R.id.parentalSetButton);
        parentalRemoveButton = findViewById(R.id.parentalRemoveButton);
        progressBar = findViewById(R.id.progressBar);

        // The helper must be built before the first visibility update and before either dialog
        // reads or writes the password.
        parentalHelper = new ParentalControlHelper(this);
        updateParentalButtonVisibility();

        parentalSetButton.setOnClickListener(v -> {
            // The flag is read when the dialog opens and decides both whether the current-password
            // field is added and whether it is checked on OK.
            boolean hasPassword = parentalHelper.hasParentalPassword();
            LinearLayout container = new LinearLayout(this);
            container.setOrientation(LinearLayout.VERTICAL);
            // Converts 20 dp to pixels; at density 2.0 this is 40 px, used for the container edges
            // and the gap below each field.
            int pad = (int) (20 * getResources().getDisplayMetrics().density);
            container.setPadding(pad, pad, pad, 0);
            int textColor = ContextCompat.getColor(this, R.color.text_primary);
            int hintColor = ContextCompat.getColor(this, R.color.text_secondary);

            EditText oldPwdInput = null;
            if (hasPassword) {
                oldPwdInput = new EditText(this);
                oldPwdInput.setHint(R.string.parental_current_password_hint);
                oldPwdInput.setTextColor(textColor);
                oldPwdInput.setHintTextColor(hintColor);
                oldPwdInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                oldPwdInput.setPadding(0, 0, 0, pad);
                container.addView(oldPwdInput);
            }
            EditText newPwdInput = new EditText(this);
            newPwdInput.setHint(R.string.parental_new_password_hint);
            newPwdInput.setTextColor(textColor);
            newPwdInput.setHintTextColor(hintColor);
            newPwdInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
            newPwdInput.setPadding(0, 0, 0, pad);
            container.addView(newPwdInput);
            EditText confirmInput = new EditText(this);
            confirmInput.setHint(R.string.parental_confirm_password_hint);
            confirmInput.setTextColor(textColor);
            confirmInput.setHintTextColor(hintColor);
            confirmInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
            container.addView(confirmInput);

            // A separate variable is needed because oldPwdInput is reassigned above, so the lambda
            // cannot capture it directly.
            EditText oldPwdView = oldPwdInput;
            new AlertDialog.Builder(this, R.style.AlertDialogDark)
                    .setTitle(R.string.parental_set_password)
                    .setView(container)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        // With no stored password this stays empty and is never checked.
                        String oldPwd = hasPassword && oldPwdView != null && oldPwdView.getText() != null
                                ? oldPwdView.getText().toString() : "";
                        String newPwd = newPwdInput.getText() != null ? newPwdInput.getText().toString() : "";
                        String confirmPwd = confirmInput.getText() != null ? confirmInput.getText().toString() : "";
                        // Checks run in this order: current password, minimum length of 4, then
                        // confirmation match. The first failure shows a toast and returns, leaving
                        // the stored password unchanged.
                        if (hasPassword && !parentalHelper.verifyParentalPassword(oldPwd)) {
                            Toast.makeText(this, R.string.parental_wrong_password, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (newPwd.length() < 4) {
                            Toast.makeText(this, R.string.parental_new_password_hint, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!newPwd.equals(confirmPwd)) {
                            Toast.makeText(this, R.string.parental_passwords_dont_match, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            if (newPwd.length() < 4) {
                                throw new IllegalArgumentException("Senha deve ter pelo menos 4 caracteres");
                            }
                            // Guarda o hash (base 36) da nova senha e limpa o desbloqueio atual
                            int hash = 0;
                            // Because (hash << 5) - hash equals hash * 31, each step computes hash
                            // * 31 + char, wrapping on int overflow. For "ab", 'a' gives 97, then
                            // 97 * 31 + 98 = 3105, stored as "2e9". A negative result keeps a
                            // leading minus sign in the base-36 text.
                            for (int i = 0; i < newPwd.length(); i++) {
                                hash = newPwd.charAt(i) + ((hash << 5) - hash);
                            }
                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so a read through the same preferences right
                            // after sees the new value.
                            parentalHelper.prefs.edit()
                                    .putString("parental_control_password", Integer.toString(hash, 36))
                                    .remove("parental_control_unlocked")
                                    .apply();
                            Toast.makeText(this, R.string.parental_password_set, Toast.LENGTH_SHORT).show();
                            // After a password is set, the remove button becomes visible.
                            updateParentalButtonVisibility();
                        } catch (IllegalArgumentException e) {
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show();
        });

        // Removing requires the current password typed into a single field; there is no
        // confirmation step.
        parentalRemoveButton.setOnClickListener(v -> {
            EditText currentPwdInput = new EditText(this);
            currentPwdInput.setHint(R.string.parental_current_password_hint);
            currentPwdInput.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
            currentPwdInput.setHintTextColor(ContextCompat.getColor(this, R.color.text_secondary));
            currentPwdInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
            int pad = (int) (20 * getResources().getDisplayMetrics().density);
            currentPwdInput.setPadding(pad, pad, pad, pad);
            new AlertDialog.Builder(this, R.style.AlertDialogDark)
                    .setTitle(R.string.parental_remove_password)
                    .setView(currentPwdInput)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        String current = currentPwdInput.getText() != null ? currentPwdInput.getText().toString() : "";
                        if (!parentalHelper.verifyParentalPassword(current)) {
                            Toast.makeText(this, R.string.parental_wrong_password, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Both keys go together, so no password and no unlock state remain. The
                        // visibility update below then hides the remove button.
                        parentalHelper.prefs.edit()
                                .remove("parental_control_password")
                                .remove("parental_control_unlocked")
                                .apply();
                        Toast.makeText(this, R.string.parental_password_removed, Toast.LENGTH_SHORT).show();
                        updateParentalButtonVisibility();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show();
        });

        // The stored user fills the screen immediately, before any network answer.
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(this);
        User user = prefs.getUser();
        if (user != null) {
            String email = user.getEmail();
            String name = user.getName();
            emailTextView.setText((email != null && !email.trim().isEmpty()) ? email.trim() : "—");
            // The name falls back to the trimmed email when blank, and to "Usuário" when both are
            // blank.
            nameTextView.setText((name != null && !name.trim().isEmpty()) ? name.trim() :
                    (email != null && !email.trim().isEmpty()) ? email.trim() : "Usuário");
            // Without an email no request is made, so the progress bar is hidden here.
            if (email == null || email.trim().isEmpty()) {
                progressBar.setVisibility(View.GONE);
            } else {
                loadUserDetails(email);
            }
        } else {
            // With no stored user, placeholders are shown and no request is made.
            nameTextView.setText("Usuário");
            emailTextView.setText("—");
            lastLoginTextView.setText("—");
            joinDateTextView.setText("—");
        }

        logoutButton.setOnClickListener(v -> {
            // Only these three keys change; any other stored values stay in place.
            SharedPreferencesManager.getInstance(this).prefs.edit()
                    .remove("user")
                    .putBoolean("is_logged_in", false)
                    .remove("subscription")
                    .apply();
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back on the login
            // screen cannot return here; finish also ends this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }

    private void updateParentalButtonVisibility() {
        // The set button always stays visible, because it doubles as change-password. Remove
        // appears only while a password is stored.
        parentalRemoveButton.setVisibility(parentalHelper.hasParentalPassword()
                ? View.VISIBLE : View.GONE);
    }

    private void loadUserDetails(String email) {
        // Null or blank input is handled here as well, by hiding the progress bar and skipping the
        // request.
        String safeEmail = (email != null) ? email.trim() : null;
        if (safeEmail == null || safeEmail.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        apiService.getUserDetailsByEmail(safeEmail).enqueue(new Callback<UserDetailsResponse>() {
            @Override
            public void onResponse(Call<UserDetailsResponse> call, Response<UserDetailsResponse> response) {
                // The progress bar hides on any answer. A non-successful status or an empty body
                // leaves the locally filled fields as they were and shows no toast.
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    UserDetailsResponse u = response.body();
                    // Name and email are replaced only by non-empty values, so the stored ones
                    // survive blanks. Phone and gender are always set, with "—" when blank, and
                    // made visible.
                    if (u.getName() != null && !u.getName().isEmpty()) {
                        nameTextView.setText(u.getName());
                    }
                    if (u.getEmail() != null && !u.getEmail().isEmpty()) {
                        emailTextView.setText(u.getEmail());
                    }
                    String phone = u.getPhone();
                    phoneTextView.setText((phone != null && !phone.trim().isEmpty()) ? phone.trim() : "—");
                    phoneTextView.setVisibility(View.VISIBLE);
                    String gender = u.getGender();
                    genderTextView.setText((gender != null && !gender.trim().isEmpty()) ? gender.trim() : "—");
                    genderTextView.setVisibility(View.VISIBLE);
                    // Both dates go through formatDate, so unparseable values appear as sent and
                    // missing ones as "—".
                    lastLoginTextView.setText(formatDate(u.getLastLogin()));
                    joinDateTextView.setText(formatDate(u.getJoinDate()));
                    String imageUrl = u.getImageUrl();
                    // A null result skips the avatar load and keeps whatever the image view
                    // already shows.
                    String fullUrl = ApiClient.fullImageUrl(imageUrl);
                    // Glide refuses a destroyed activity, so a screen left before the answer loads
                    // no avatar.
                    if (fullUrl != null && !isDestroyed()) {
                        // ic_person shows while loading and on error. The image is cropped to a
                        // circle, and DiskCacheStrategy.ALL caches on disk for reuse.
                        Glide.with(AccountActivity.this)
                                .load(fullUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.ic_person)
                                .error(R.drawable.ic_person)
                                .circleCrop()
                                .into(avatarImageView);
                    }
                }
            }
            @Override
            public void onFailure(Call<UserDetailsResponse> call, Throwable t) {
                // A transport failure, such as no network, shows a toast and keeps the local name
                // and email.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(AccountActivity.this, R.string.error_loading_content, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }
}
