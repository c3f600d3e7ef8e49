/*
 * Request body for one analytics event; create sets the event type, subscriber and app, and
 * callers fill the optional fields directly.
 */
package com.brirenix.mobile.network;

import com.google.gson.annotations.SerializedName;

public class AnalyticsEvent {

    @SerializedName("event_type")
    public String eventType;

    @SerializedName("subscriber_id")
    public int subscriberId;

    @SerializedName("app_id")
    public int appId;

    @SerializedName("profile_id")
    public Integer profileId;

    @SerializedName("content_id")
    public Integer contentId;

    @SerializedName("content_type")
    public String contentType;

    @SerializedName("session_id")
    public String sessionId;

    @SerializedName("device_info")
    public String deviceInfo;

    @SerializedName("duration_seconds")
    public Integer durationSeconds;

    @SerializedName("position_seconds")
    public Integer positionSeconds;

    /**
     * subscriberId and appId are primitives, so they are always sent; the Integer fields stay
     * null, and Gson's default settings leave null fields out of the JSON.
     */
    public static AnalyticsEvent create(String eventType, int subscriberId, int appId) {
        AnalyticsEvent e = new AnalyticsEvent();
        e.eventType = eventType;
        e.subscriberId = subscriberId;
        e.appId = appId;
        return e;
    }
}
