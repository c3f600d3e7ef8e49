/*
 * Reads a parental-control password from its own private preferences file and checks typed input
 * against it. The stored value is compared with a hash of the input, not with the raw text.
 */
package com.brirenix.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper class for parental control password management.
 */
public final class ParentalControlHelper {
    public final SharedPreferences prefs;

    public ParentalControlHelper(Context context) {
        this.prefs = context.getApplicationContext()
                .getSharedPreferences("parental_control", Context.MODE_PRIVATE);
    }

    public boolean hasParentalPassword() {
        String password = prefs.getString("parental_control_password", null);
        return password != null && !password.isEmpty();
    }

    public boolean verifyParentalPassword(String password) {
        String storedPassword = prefs.getString("parental_control_password", null);
        // With no stored password, or an empty one, every input is accepted.
        if (storedPassword == null || storedPassword.isEmpty()) return true;

        // Simple hash comparison
        String input = password != null ? password : "";
        int hash = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Same as hash * 31 + c with int overflow wrapping; for "ab": 97, then 97*31+98 =
            // 3105.
            hash = ((hash << 5) - hash) + c;
        }
        // Base-36 text, with a leading '-' when the wrapped hash is negative; 3105 becomes "2e9".
        String inputHash = Integer.toString(hash, 36);
        return storedPassword.equals(inputHash);
    }
}
