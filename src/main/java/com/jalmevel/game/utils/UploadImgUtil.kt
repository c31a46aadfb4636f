/*
 * Runs each upload as a coroutine on the given lifecycle scope, or on a new MainScope when it is
 * null. post makes the blocking multipart call on Dispatchers.IO, and upload turns its reply text
 * into a URL list before calling result back on the scope's dispatcher.
 */
package com.jalmevel.game.utils

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.gson.reflect.TypeToken
import com.jalmevel.game.supers.agent_assiter.AgentApi
import com.jalmevel.game.supers.agent_assiter.AgentConfigurator
import com.jalmevel.game.supers.agent_assiter.getGson
import com.jalmevel.game.supers.agent_assiter.onRequestSuccessString
import com.jalmevel.game.supers.utils.FileUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Uploads pictures and videos to /kkimagesUpload (multipart, signed like every request) and hands
 * back their URLs in order; an empty list when the upload fails.
 */
class UploadImgUtil private constructor() {

    /**
     * context is not used; images and videos take the same path through upload.
     */
    fun onUploadImg(context: Context, paths: List<String>, scope: LifecycleCoroutineScope?, result: (List<String>) -> Unit) =
        upload(paths, scope, result)

    fun onUpLoadVideo(paths: List<String>, scope: LifecycleCoroutineScope?, result: (List<String>) -> Unit) =
        upload(paths, scope, result)

    private fun upload(paths: List<String>, scope: LifecycleCoroutineScope?, result: (List<String>) -> Unit) {
        (scope ?: MainScope()).launch {
            // A thrown exception and a non-2xx reply both end as an empty reply, which leaves urls
            // empty.
            val reply = try {
                withContext(Dispatchers.IO) { post(paths) }
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
            // urls changes only when the reply handler reports success with a non-empty json
            // payload, which is then parsed as a list of strings.
            var urls = emptyList<String>()
            reply.onRequestSuccessString {
                if (it.isSuccess && it.json.isNotEmpty()) {
                    urls = getGson().fromJson(it.json, object : TypeToken<List<String>>() {}.type)
                }
            }
            result(urls)
        }
    }

    private fun post(paths: List<String>): String {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The signed fields for the upload path go first as plain form parts. Each file follows
        // under the part name files, with its own file name and MIME type.
        AgentApi.IMAGES_UPLOAD.onGameEncrypt().forEach { (name, value) -> body.addFormDataPart(name, value.toString()) }
        paths.map { File(it) }.forEach {
            body.addFormDataPart("files", it.name, it.asRequestBody(FileUtil.getMIMEType(it).toMediaTypeOrNull()))
        }
        val request = Request.Builder().url(AgentConfigurator.getInstance().urlWrapper(AgentApi.IMAGES_UPLOAD)).post(body.build()).build()
        // execute blocks, which is why post runs under Dispatchers.IO. use closes the response
        // once the body has been read.
        AgentConfigurator.getInstance().okHttpClient.newCall(request).execute().use {
            return if (it.isSuccessful) it.body?.string().orEmpty() else ""
        }
    }

    companion object {
        @JvmField
        val instance = UploadImgUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
