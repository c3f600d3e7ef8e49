/*
 * Signs a user in. onCreate either sends an existing session straight to HomeActivity or shows the
 * login form. The form's button posts the trimmed e-mail and the raw password through
 * ApiService.login. Retrofit delivers onResponse or onFailure on the main thread, and both hide
 * the spinner and re-enable the button before handling the outcome. A successful body is
 * serialized with the manager's own Gson and written with the logged-in flag, so the next launch
 * takes the early return.
 */
package com.brirenix.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brirenix.mobile.models.User;
import com.brirenix.mobile.network.ApiClient;
import com.brirenix.mobile.network.ApiService;
import com.brirenix.mobile.storage.SharedPreferencesManager;
import com.tnn.ott.brirenix.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher. A stored session goes straight to Home; otherwise e-mail and password are sent to
 * login, and the returned user is stored as the readers of SharedPreferencesManager expect.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferencesManager prefsManager = SharedPreferencesManager.getInstance(this);
        if (prefsManager.isLoggedIn()) {
            openHome();
            // Returning here skips setContentView, because openHome has already finished this
            // activity.
            return;
        }
        setContentView(R.layout.activity_login);

        EditText emailInput = findViewById(R.id.emailInput);
        EditText passwordInput = findViewById(R.id.passwordInput);
        Button loginButton = findViewById(R.id.loginButton);
        ProgressBar progressBar = findViewById(R.id.progressBar);

        loginButton.setOnClickListener(v -> {
            // Only the e-mail is trimmed; spaces in the password are kept and sent as typed.
            String email = emailInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            if (email.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, R.string.login_empty_fields, Toast.LENGTH_SHORT).show();
                return;
            }
            // Disabling the button stops a second request while one is in flight, and both
            // callbacks undo it.
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setEnabled(false);
            ApiClient.getClient().create(ApiService.class).login(email, password).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    if (response.isSuccessful() && response.body() != null) {
                        // The user JSON and the flag go in one edit, so they are written together
                        // rather than one without the other.
                        prefsManager.prefs.edit()
                                .putString("user", prefsManager.gson.toJson(response.body()))
                                .putBoolean("is_logged_in", true)
                                .apply();
                        openHome();
                    } else {
                        // A non-2xx status and a successful response with an empty body both land
                        // here and show the same toast.
                        Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    loginButton.setEnabled(true);
                    Toast.makeText(LoginActivity.this, R.string.error_loading_content, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /**
     * finish() removes the login screen, so Back from Home does not return to it.
     */
    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
