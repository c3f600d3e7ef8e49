/*
 * Lazily creates and caches a Retrofit instance for the EPG service. It uses Gson conversion and a
 * plain OkHttp client with 8-second connect and read timeouts.
 */
package com.brirenix.mobile.network

import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object EpgApiClient {
    private val EPG_BASE_URL = System.getProperty("epg.base.url", "https://api-epg.media-cloud.example/")
    private var retrofit: Retrofit? = null

    @JvmStatic
    fun getClient(): Retrofit {
        if (retrofit == null) {
            // No interceptors are added, so these requests carry no API-KEY header and are not
            // logged.
            val client = OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(8, TimeUnit.SECONDS)
                .build()

            retrofit = Retrofit.Builder()
                .baseUrl(EPG_BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .build()
        }
        return retrofit!!
    }
}
