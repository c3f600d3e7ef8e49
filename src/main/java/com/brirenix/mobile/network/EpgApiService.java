package com.brirenix.mobile.network;

import com.brirenix.mobile.models.EpgNowItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Retrofit interface for the EPG API.
 */
public interface EpgApiService {

    /**
     * Same path as ApiService.getEpgNow, but with no mode and parsed into typed items.
     */
    @GET("epg/now")
    Call<List<EpgNowItem>> getEpgNow();
}
