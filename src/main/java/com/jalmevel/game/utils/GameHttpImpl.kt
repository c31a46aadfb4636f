/*
 * Builds and sends a POST request: newInstance gives a fresh builder, url and addParam or
 * addParams fill it, and either post sends the collected parameters to url with doPost. The
 * outcome reaches the callback's onCall, parsed by the given ModelParse or left as a raw String.
 */
package com.jalmevel.game.utils

import com.jalmevel.game.supers.agent_assiter.FuelResult
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequest
import com.jalmevel.game.supers.agent_assiter.forRequestString

class GameHttpImpl private constructor() {
    /**
     * Keys are unique, so adding a key again replaces its earlier value.
     */
    private val mParams: MutableMap<String, Any> = mutableMapOf()
    private var url = ""

    fun addParam(key: String, value: String) = apply {
        mParams[key] = value
    }

    fun addParams(param: Map<String, Any>) = apply {
        mParams.putAll(param)
    }

    fun <T : Any> post(mParse: ModelParse<T>, mGameHttpImplCall: GameHttpImplCall<T>) {
        url.doPost(mParams.toList()).forRequest(mParse = mParse, mResult = {
            mGameHttpImplCall.onCall(it)
        })
    }

    fun post(mGameHttpImplCall: GameHttpImplCall<String>) {
        url.doPost(mParams.toList()).forRequestString(mResult = {
            mGameHttpImplCall.onCall(it)
        })
    }

    fun url(url: String) = apply {
        this.url = url
    }

    interface GameHttpImplCall<T> {
        fun onCall(t: FuelResult<T>)
    }

    companion object {
        @JvmStatic
        fun newInstance(): GameHttpImpl {
            return GameHttpImpl()
        }
    }
}
