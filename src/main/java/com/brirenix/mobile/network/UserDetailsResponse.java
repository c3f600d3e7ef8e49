/*
 * Gson model for a user-details reply. Each private field is filled from the JSON key named in its
 * @SerializedName and read through a plain getter. A key that is absent from the reply leaves its
 * field null.
 */
package com.brirenix.mobile.network;

import com.google.gson.annotations.SerializedName;

public class UserDetailsResponse {
    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("phone")
    private String phone;

    @SerializedName("gender")
    private String gender;

    @SerializedName("last_login")
    private String lastLogin;

    @SerializedName("join_date")
    private String joinDate;

    @SerializedName("image_url")
    private String imageUrl;

    public String getName() { return name; }

    public String getEmail() { return email; }

    public String getPhone() { return phone; }

    public String getGender() { return gender; }

    public String getLastLogin() { return lastLogin; }

    public String getJoinDate() { return joinDate; }

    public String getImageUrl() { return imageUrl; }
}
