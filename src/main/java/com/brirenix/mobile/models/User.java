package com.brirenix.mobile.models;

import com.google.gson.annotations.SerializedName;

/**
 * Signed-in user, as returned by login and stored as JSON under "user".
 */
public class User {
    @SerializedName("user_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    public String getId() { return id; }

    public String getName() { return name; }

    public String getEmail() { return email; }
}
