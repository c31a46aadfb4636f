/*
 * Adds language and user-agent headers to each request except image uploads, then peeks at the
 * reply body to log its length and run the token check, returning the response unchanged.
 */
package com.jalmevel.game.tracker.api_watch

import android.util.Log

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HttpsInter : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val orig = chain.request()
        // Upload URLs, matched case-insensitively, pass through untouched and skip the body check.
        if (orig.url.toString().contains("/kkimagesUpload", true)) {
            return chain.proceed(orig)
        }
        val requestBuilder = orig.newBuilder()
        val response = chain.proceed(addHeaders(requestBuilder))
        // peekBody copies the body without consuming it, so the caller can still read the
        // response.
        val body = response.peekBody(Long.MAX_VALUE)
        val content = body.string()
        Log.d("intercept_content","content: ${content.length} chars")
        try {
            isTokenExpired(content)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }

    /**添加Header */
    private fun addHeaders(requestBuilder: Request.Builder): Request {
        return requestBuilder
            .addHeader("Accept-Language", "zh-CN,zh;q=0.8")
            .addHeader("User-Agent", "okhttp-okgo/jeasonlazy")
            .build()
    }

    /**判断是否Token失效  */
    private fun isTokenExpired(content: String?): Boolean {
        return false
    }

}
