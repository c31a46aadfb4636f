/*
 * Adapts each Fuel request to an OkHttp call and builds a Fuel Response from the OkHttp reply.
 */
package com.jalmevel.game.supers.agent_assiter

import com.github.kittinunf.fuel.core.Client
import com.github.kittinunf.fuel.core.Headers
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.requests.DefaultBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends Fuel's requests through OkHttp, so the interceptors given to AgentConfigurator see each of them.
 */
internal class OkHttpFuelClient(private val client: OkHttpClient) : Client {
    override fun executeRequest(request: Request): Response {
        // The last Content-Type value is used; a missing or unparseable one leaves the body
        // untyped.
        val type = request[Headers.CONTENT_TYPE].lastOrNull()?.toMediaTypeOrNull()
        // GET goes without a body, since OkHttp rejects a body on GET.
        val body = if (request.method == Method.GET) null else request.body.toByteArray().toRequestBody(type)
        val builder = okhttp3.Request.Builder().url(request.url).method(request.method.value, body)
        request.headers.forEach { (name, values) -> values.forEach { builder.addHeader(name, it) } }
        // The body is read into memory inside use, so the OkHttp response is closed before
        // returning; a missing body becomes zero bytes that the Fuel body replays.
        client.newCall(builder.build()).execute().use { response ->
            val bytes = response.body?.bytes() ?: ByteArray(0)
            return Response(
                request.url, response.code, response.message, Headers.from(response.headers.toMultimap()),
                bytes.size.toLong(), DefaultBody.from({ bytes.inputStream() }, { bytes.size.toLong() })
            )
        }
    }
}
