/*
 * Lazily creates one shared Retrofit instance for the REST API with a body-logging client. It also
 * turns relative media paths into absolute URLs on the image host. Each request passes through
 * three interceptors in order: logging, then the API key, then a JSON content type that is added
 * only where it is missing. Video paths resolve against the same host as images.
 */
package com.brirenix.mobile.network

import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private val BASE_URL = System.getProperty("api.base.url", "https://cms.sample-host.example/rest-api/v100/")
    private const val API_HOST = "cms.sample-host.example"
    /**
     * This value has no trailing slash, so the URL helpers below supply the separator themselves.
     */
    private val IMAGE_BASE_URL = System.getProperty("api.image.url", "https://cms.sample-host.example")

    private var retrofit: Retrofit? = null

    @JvmStatic
    fun getClient(): Retrofit {
        if (retrofit == null) {
            val logging = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
                // BODY level prints full request and response bodies, and redactHeader masks any
                // API-KEY value in that output.
                redactHeader("API-KEY")
            }

            // Interceptor 1: API-KEY (sempre)
            val apiKeyInterceptor = Interceptor { chain ->
                val original = chain.request()
                val req = original.newBuilder()
                    .header("API-KEY", "YOUR_API_KEY")
                    .build()
                chain.proceed(req)
            }

            // Interceptor 2: Content-Type JSON quando houver body e não houver header
            val jsonContentTypeInterceptor = Interceptor { chain ->
                val original = chain.request()
                val reqBuilder = original.newBuilder()
                // The header is added only for requests that have a body and no explicit
                // Content-Type. A GET with no body passes through unchanged, and a caller-set type
                // is kept.
                if (original.header("Content-Type") == null && original.body != null) {
                    reqBuilder.header("Content-Type", "application/json")
                }
                chain.proceed(reqBuilder.build())
            }

            // Application interceptors run in the order they are added, so the logger sees each
            // request before the API key and content type headers are attached.
            val client = OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(apiKeyInterceptor)
                .addInterceptor(jsonContentTypeInterceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()

            retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .build()
        }
        return retrofit!!
    }

    @JvmStatic
    fun fullImageUrl(url: String?): String? {
        if (url == null) return null
        // The predicate strips leading and trailing characters up to and including space, e.g. "
        // img/a.jpg\n" becomes "img/a.jpg".
        val u = url.trim { it <= ' ' }
        if (u.isEmpty()) return null
        if (u.startsWith("http://") || u.startsWith("https://")) return u
        // "/img/a.jpg" and "img/a.jpg" both become IMAGE_BASE_URL + "/img/a.jpg", because a slash
        // is inserted only when the path lacks one.
        return if (u.startsWith("/")) "$IMAGE_BASE_URL$u" else "$IMAGE_BASE_URL/$u"
    }

    @JvmStatic
    fun fullVideoUrl(url: String?): String? {
        if (url == null) return null
        val u = url.trim { it <= ' ' }
        if (u.isEmpty()) return null
        if (u.startsWith("http://") || u.startsWith("https://")) return u
        // Follows exactly the same null, blank, absolute and slash rules as fullImageUrl.
        return if (u.startsWith("/")) "$IMAGE_BASE_URL$u" else "$IMAGE_BASE_URL/$u"
    }
}
