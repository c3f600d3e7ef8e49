/*
 * Reply to an analytics post, made of a success flag and an optional error message.
 */
package com.brirenix.mobile.network;

import com.google.gson.annotations.SerializedName;

public class AnalyticsResponse {

    @SerializedName("response")
    public Boolean response;

    @SerializedName("error")
    public String error;
}
