/*
 * Lazily builds one Retrofit-backed AnalyticsApi on the first getApi call and returns the same
 * instance afterwards. Its OkHttp client logs each call at BASIC level and adds a JSON content
 * type and an API-KEY header to every request. Connects and reads time out after 15 seconds.
 */
package com.brirenix.mobile.network

import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AnalyticsClient {
    /**
     * The system property is read once, when the object initializes, so setting it later has no
     * effect; Retrofit rejects a base URL whose path lacks a trailing slash.
     */
    private val BASE_URL = System.getProperty("analytics.base.url", "https://analytics.media-cloud.example/api/")
    private var retrofit: Retrofit? = null
    private var api: AnalyticsApi? = null

    /**
     * Synchronized, so concurrent first calls build the client only once, and api is non-null by
     * the time the return line runs.
     */
    @JvmStatic
    @Synchronized
    fun getApi(): AnalyticsApi {
        if (api == null) {
            val logging = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
            }

            val headersInterceptor = Interceptor { chain ->
                val req = chain.request().newBuilder()
                    .header("Content-Type", "application/json")
                    .header("API-KEY", "YOUR_API_KEY")
                    .build()
                chain.proceed(req)
            }

            val client = OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(headersInterceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()

            retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .build()

            api = retrofit!!.create(AnalyticsApi::class.java)
        }
        return api!!
    }
}
