/*
 * Holds one process-wide handle to a private preferences file and a Gson instance, and reads the
 * signed-in user from it. The user is stored as JSON under the "user" key, and login status
 * combines a boolean flag with that record. Callers must go through getInstance so that prefs and
 * gson are set before any read.
 */
package com.brirenix.mobile.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirenix.mobile.models.User;

public final class SharedPreferencesManager {
    public static SharedPreferencesManager instance;
    public SharedPreferences prefs;

    public com.google.gson.Gson gson;

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls return it
     * and ignore their context.
     */
    public static synchronized SharedPreferencesManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the stored instance does
            // not hold on to an activity.
            Context appContext = context.getApplicationContext();
            SharedPreferencesManager manager = new SharedPreferencesManager();
            manager.prefs = appContext.getSharedPreferences("brirenix_prefs", Context.MODE_PRIVATE);
            manager.gson = new com.google.gson.Gson();
            instance = manager;
        }
        return instance;
    }

    public User getUser() {
        String json = prefs.getString("user", null);
        if (json == null) return null;
        return gson.fromJson(json, User.class);
    }

    public boolean isLoggedIn() {
        // Short-circuits, so the JSON is only parsed when the flag is true; a set flag without a
        // stored user still counts as logged out.
        return prefs.getBoolean("is_logged_in", false) && getUser() != null;
    }
}
