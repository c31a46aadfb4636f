/*
 * Wraps Fuel HTTP requests so a screen gets one FuelResult callback per call, either through
 * Fuel's async responseString (forRequest) or a suspending await on the IO dispatcher
 * (forRequestFlow). Both paths can show a cancellable loader when given an Activity and hide it
 * when the response arrives. A body goes through onSuccess, which checks the server envelope and
 * extracts its data field, and a failure goes through handleError, which turns status codes and
 * exception types into localized messages. The getScope helpers launch suspending calls on the
 * main dispatcher in a lifecycle scope, and webUrl renders a request's URL with its query
 * parameters.
 */
package com.jalmevel.game.supers.agent_assiter

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.deserializers.StringDeserializer
import com.github.kittinunf.fuel.core.requests.isCancelled
import com.github.kittinunf.fuel.core.requests.tryCancel
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jalmevel.game.R
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.context.AppContext
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serializes a JSON element back to text, treating null, JSON null and empty containers alike as
 * "" so onSuccess reports them as success without parsing; e.g. a data field of {} or [] yields
 * "", while {"a":null} keeps its null because getGson serializes nulls.
 */
private fun asJson(element: JsonElement?): String {
    if (element == null || element.isJsonNull) return ""
    val string = getGson().toJson(element)
    return if (string == "[]" || string == "{}") "" else string
}

/**
 * The loader's cancel action cancels this request. The Fuel callback hides the loader, then either
 * delivers the parsed envelope or, on failure, waits for handleError's message and reports it
 * together with the HTTP status code.
 */
fun <T : Any> Request.forRequest(
    mContext: Context? = null,
    mParse: ModelParse<T>? = null,
    mResult: (result: FuelResult<T>) -> Unit
) {
    // Only an Activity context shows the loader; null or any other Context skips it, and this
    // lambda runs only if the user cancels the loader.
    mContext.withLoading {
        if (!this.isCancelled) {
            this.tryCancel()
        }
    }
    this.responseString { _, _, result ->
        result.success {
            hideLoading()
            // Here the loader is hidden before the result callback runs, the reverse of
            // forRequestFlow.
            onSuccess(it, mResult, mParse)
        }
        result.failure { error ->
            hideLoading()
            // handleError posts its message to the main thread later, so mResult is invoked after
            // this callback has returned.
            handleError(error) { mError ->
                val mErrorCode = error.response.statusCode
                mResult.invoke(FuelResult.failure(FuelException(mErrorCode, mError)))
            }
        }
    }
}

/**
 * The request is awaited on Dispatchers.IO, and only the Result part of Fuel's
 * request/response/result triple is kept. The handlers then run in the caller's context, so under
 * getScope they run on the main thread.
 */
suspend fun <T : Any> Request.forRequestFlow(
    mContext: Context? = null,
    mParse: ModelParse<T>? = null,
    mResult: (result: FuelResult<T>) -> Unit
) {
    mContext.withLoading {
        if (!this.isCancelled) {
            this.tryCancel()
        }
    }
    withContext(Dispatchers.IO) {
        this@forRequestFlow.awaitResponseResult(
            StringDeserializer(charset = Charsets.UTF_8)
        ).third
    }.let { result ->
        result.success {
            // The result is delivered before the loader is hidden.
            onSuccess(it, mResult, mParse)
            hideLoading()
        }
        result.failure { error ->
            hideLoading()
            handleError(error) { mError ->
                val mErrorCode = error.response.statusCode
                mResult.invoke(FuelResult.failure(FuelException(mErrorCode, mError)))
            }
        }
    }
}

/**
 * The forms the screens call without a Context: the parser first, under the names they use.
 */
fun <T : Any> Request.forRequest(parse: ModelParse<T>, mResult: (result: FuelResult<T>) -> Unit) =
    forRequest(null, parse, mResult)

// Named arguments only: the leading vararg takes no values, so positional calls go to the forms above.
@JvmName("forRequestNamed")
fun <T : Any> Request.forRequest(
    vararg named: Unit,
    modelParse: ModelParse<T>? = null,
    modelClz: ModelParse<T>? = null,
    mBean: ModelParse<T>? = null,
    mResult: (result: FuelResult<T>) -> Unit
) = forRequest(null, modelParse ?: modelClz ?: mBean, mResult)

suspend fun <T : Any> Request.forRequestFlow(parse: ModelParse<T>, call: (result: FuelResult<T>) -> Unit) =
    forRequestFlow(null, parse, call)

/**
 * This shares an erased JVM signature with the non-null overload above, hence the JvmName; Kotlin
 * picks the non-null form for a non-null argument and this one for a nullable argument.
 */
@JvmName("forRequestFlowNamed")
suspend fun <T : Any> Request.forRequestFlow(modelParse: ModelParse<T>?, call: (result: FuelResult<T>) -> Unit) =
    forRequestFlow(null, modelParse, call)

/**
 * With no parser, onSuccess hands the callback null data plus the extracted data JSON text.
 */
fun Request.forRequestString(
    mContext: Context? = null,
    mResult: (result: FuelResult<String>) -> Unit
) {
    this.forRequest(mContext, null, mResult)
}

suspend fun Request.forRequestFlowString(
    mContext: Context? = null,
    mResult: (result: FuelResult<String>) -> Unit
) {
    this.forRequestFlow(mContext, null, mResult)
}

/**
 * Builds a new Gson on each call that writes null fields and leaves characters such as < and =
 * unescaped.
 */
internal fun getGson(): Gson {
    val builder = GsonBuilder()
        .serializeNulls()
        .disableHtmlEscaping()
    return builder.create()
}

/**
 * Launches runBlock on the main dispatcher in this activity's lifecycleScope, so the work is
 * cancelled when the activity is destroyed.
 */
fun AppCompatActivity.getScope(
    mException: ((exception: Exception) -> Unit)? = null,
    runBlock: suspend () -> Unit
) {
    // Handles an uncaught failure of runBlock: it prints the failure, toasts its message, and
    // passes mException a new Exception whose cause is the original throwable; cancellation never
    // reaches this handler.
    val exceptionHandler: CoroutineExceptionHandler =
        CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
            ToastView.toastInfo(AppContext.getContext(), throwable.message.toString())

            val exception = Exception(throwable)
            mException?.invoke(exception)
        }
    this.lifecycleScope.launch(Dispatchers.Main + exceptionHandler) {
        runBlock.invoke()
    }
}

/**
 * Same as the activity form, but bound to the fragment's own lifecycleScope rather than its view
 * lifecycle.
 */
fun Fragment.getScope(
    mException: ((exception: Exception) -> Unit)? = null,
    runBlock: suspend () -> Unit
) {
    val exceptionHandler: CoroutineExceptionHandler =
        CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
            ToastView.toastInfo(AppContext.getContext(), throwable.message.toString())

            val exception = Exception(throwable)
            mException?.invoke(exception)
        }
    this.lifecycleScope.launch(Dispatchers.Main + exceptionHandler) {
        runBlock.invoke()
    }
}

// Resolves a localized error message off the main thread and delivers it on the main thread.
private fun handleError(
    error: FuelError,
    mCall: (s: String) -> Unit
) {
    ArchTaskExecutor.getInstance().executeOnDiskIO {
        // With no network, the offline message takes priority over any status code or exception,
        // and the return skips the mapping below.
        if (!NetworkUtils.isAvailable()) {
            ArchTaskExecutor.getInstance().executeOnMainThread {
                mCall.invoke(AppContext.getContext().getString(R.string.g_base_str_not_network))
            }
            return@executeOnDiskIO
        }
        val mCode = error.response.statusCode
        // Only 400, 401, 403, 404, 500, 502, 503 and 504 get a status message; any other code
        // falls through to a check of the exception type.
        val mErrorMessage = when (mCode) {
            400 -> {
                AppContext.getContext().getString(R.string.g_base_request_bad)
            }

            401 -> {
                AppContext.getContext().getString(R.string.g_base_unauthorized)
            }

            403 -> {
                AppContext.getContext().getString(R.string.g_base_forbidden)
            }

            404 -> {
                AppContext.getContext().getString(R.string.g_base_not_found)
            }

            500 -> {
                AppContext.getContext().getString(R.string.g_base_internal_error)
            }

            502 -> {
                AppContext.getContext().getString(R.string.g_base_bad_gateway)
            }

            503 -> {
                AppContext.getContext().getString(R.string.g_base_unavailable)
            }

            504 -> {
                AppContext.getContext().getString(R.string.g_base_gateway_timeout)
            }

            else -> {
                // The three specific exceptions are IOException subclasses, so they must be tested
                // before IOException; a SocketTimeoutException checked below it would get the
                // generic IO message.
                when (error.exception) {
                    is SSLHandshakeException -> {
                        AppContext.getContext().getString(R.string.g_base_ssl_handshake_error)
                    }

                    is UnknownHostException -> {
                        AppContext.getContext().getString(R.string.g_base_unknown_host_error)
                    }

                    is SocketTimeoutException -> {
                        AppContext.getContext().getString(R.string.g_base_socket_timeout_error)
                    }

                    is IOException -> {
                        AppContext.getContext().getString(R.string.g_base_io_error)
                    }

                    else -> {
                        AppContext.getContext().getString(R.string.g_base_unk_error)
                    }
                }
            }
        }
        ArchTaskExecutor.getInstance().executeOnMainThread {
            mCall.invoke(mErrorMessage)
        }
    }
}

/**
 * Stops the shared loader on every response, whether or not this request showed one.
 */
private fun hideLoading() {
    LoaderHelper.stopLoading()
}

/**
 * Runs an already fetched body through the same envelope check and data extraction, with no
 * parser.
 */
fun String.onRequestSuccessString(mResult: (result: FuelResult<String>) -> Unit) {
    onSuccess(this, mResult, null)
}

/**
 * Reads the body twice: first as FuelResultWrapper to check the envelope's success flag, then as a
 * raw JsonObject to take the field named by dataKey. On an envelope failure, the configured token
 * validator is notified if one is set, and the call fails with the envelope's code and message.
 */
private fun <T : Any> onSuccess(
    res: String,
    mResult: (result: FuelResult<T>) -> Unit,
    mParse: ModelParse<T>?
) {
    try {
        val wrapper = GsonUtils.fromJson(res, FuelResultWrapper::class.java)
        if (!wrapper.isSuccess()) {
            AgentConfigurator.getInstance().userTokenValidate?.onTokenValidate(wrapper)
            mResult.invoke(
                FuelResult.failure(
                    FuelException(
                        wrapper.code, wrapper.msg()
                    )
                )
            )
            return
        }
        // The body is parsed again as a tree because the wrapper does not model the data field; a
        // body whose top level is not an object throws here and ends in the catch.
        val obj = JsonParser().parse(res).asJsonObject
        Log.d("TAG", "forRequest: obj ${obj.keySet()}")
        val json = asJson(obj[wrapper.dataKey()])
        Log.d("TAG", "forRequest: json ${wrapper.dataKey()}")
        // Empty data or a missing parser still counts as success, with null data and the json
        // text; e.g. a data field of [] gives json "".
        if (json.isEmpty() || mParse == null) {
            mResult.invoke(
                FuelResult.success(null, json)
            )
            return
        }
        mResult.invoke(
            FuelResult.success(
                mParse.deserialize(json), json
            )
        )
    } catch (e: Exception) {
        // Any exception from parsing or from mParse.deserialize becomes a failure that carries
        // only the generic data message and no status code.
        e.printStackTrace()
        mResult.invoke(
            FuelResult.failure(
                FuelException(
                    errorMsg = AppContext.getContext().getString(R.string.g_base_data_exception)
                )
            )
        )
    }

}

fun Request.webUrl(isEnCode: Boolean = true): String {
    val mStrUrl = StringBuilder("${this.url}?")
    for ((mIndex, mPair) in this.parameters.withIndex()) {
        mStrUrl.append(mPair.first).append("=")
        // An empty value encodes to "", which gives "a=".
        mStrUrl.append(if (isEnCode) toURLEncoded(mPair.second.toString()) else mPair.second)
        if (mIndex < this.parameters.size - 1) mStrUrl.append("&")
    }
    return mStrUrl.toString()
}

/**
 * Form-encodes the value as UTF-8, so spaces become + and & becomes %26; null or empty input, or
 * an encoding failure, returns "".
 */
private fun toURLEncoded(params: String?): String {
    if (params.isNullOrEmpty()) {
        Log.d("LUO", "toURLEncoded error:$params")
        return ""
    }
    try {
        val bytes = params.toByteArray(Charsets.UTF_8)
        return URLEncoder.encode(String(bytes, Charsets.UTF_8), "UTF-8")
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

/**
 * The cancel lambda is noinline because the listener object captures it and calls it later, when
 * the loader is cancelled.
 */
private inline fun Context?.withLoading(noinline mOnCancelListener: () -> Unit) {
    if (this == null) return
    if (this is Activity) {
        LoaderHelper.showLoading(this, object : LoaderHelper.OnCancelListener {
            override fun onCanceled() {
                mOnCancelListener.invoke()
            }
        })
    }
}
