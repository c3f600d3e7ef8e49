/*
 * Retrofit endpoint that posts one AnalyticsEvent as the request body to analytics/events.
 */
package com.brirenix.mobile.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AnalyticsApi {

    @POST("analytics/events")
    Call<AnalyticsResponse> sendEvent(@Body AnalyticsEvent event);
}
