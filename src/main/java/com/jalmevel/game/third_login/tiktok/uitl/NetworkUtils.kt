package com.jalmevel.game.third_login.tiktok.uitl

import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.MetaDataUtils
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkUtils {
    /**
     * Only the scheme and host belong here, because the service paths are absolute. The manifest
     * meta-data tiktok_api_host replaces the TikTok host (a run points it at the stand-in).
     */
    private val baseUrl: String
        get() = MetaDataUtils.getMetaDataInApp("tiktok_api_host").ifEmpty { "https://open.tiktokapis.com" }

    /**
     * Each call builds a new OkHttpClient and Retrofit, so callers should keep the returned
     * service instead of calling this per request.
     */
    fun <T> createApi(apiClass: Class<T>): T {
        // Request and response bodies carry client secrets and tokens, so only the request line is logged
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            // Callbacks touch the login screens: they run on the main thread.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .client(OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build()
            )
            .build()
        return retrofit.create(apiClass)
    }
}
