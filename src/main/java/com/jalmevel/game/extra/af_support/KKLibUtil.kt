/*
 * Wraps the Adjust SDK. onInit starts it once with the app's "adjustToken" metadata and then adds
 * a device-id global callback parameter, and customEvent tracks events by name. The isInit flag
 * gates every Adjust call, so events sent before onInit are dropped silently. setDebug has an
 * effect only if it is called before onInit. Event names are turned into tokens through
 * AdjustTokenBeanWrapper, and a name with no token is logged and skipped.
 */
package com.jalmevel.game.extra.af_support

import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.MetaDataUtils
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.utils.DeviceUtil

class KKLibUtil private constructor() {
    private var isDebug = false
    private var isInit = false

    companion object {
        private const val TAG = "KKLibUtil"
        private var instance: KKLibUtil? = null

        fun getInstance(): KKLibUtil {
            if (instance == null) {
                instance = KKLibUtil()
            }
            return instance!!
        }
    }

    fun setDebug(debug: Boolean) {
        this.isDebug = debug
    }

    private fun addDeviceIdParameter() {
        // Depends on initAdjust having already set isInit, which is why onInit calls initAdjust
        // first.
        if (!isInit) return
        Adjust.addGlobalCallbackParameter("app_deviceId", DeviceUtil.getUUID(Agent.getContext()))
    }

    private fun fillInit() {
        addDeviceIdParameter()
    }

    private fun initAdjust() {
        // Stops repeated onInit calls from starting the SDK again. isInit becomes true only after
        // initSdk and enable have run.
        if (isInit) return
        val metaDataInApp = MetaDataUtils.getMetaDataInApp("adjustToken")
        Log.d(TAG, "onInit: $metaDataInApp")
        // isDebug chooses the sandbox environment; otherwise the production environment is used.
        val config = AdjustConfig(
            Agent.getContext(),
            metaDataInApp,
            if (isDebug) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION,
            true
        )
        config.setLogLevel(if (isDebug) LogLevel.WARN else LogLevel.VERBOSE)
        config.enableCostDataInAttribution()
        config.setOnEventTrackingSucceededListener { adjustEventSuccess ->
            Log.d(
                TAG, "Succeeded eventToken : " + adjustEventSuccess.eventToken +
                        " , message: " + adjustEventSuccess.message
            )
        }
        config.setOnEventTrackingFailedListener { adjustEventFailure ->
            Log.d(
                TAG, "Failed eventToken : " + adjustEventFailure.eventToken +
                        ", message: " + adjustEventFailure.message
            )
        }
        Adjust.initSdk(config)
        Adjust.enable()
        Adjust.isEnabled(Agent.getContext()) {
            Log.d(TAG, "onInit: $it")
        }
        isInit = true
    }

    fun onInit() {
        initAdjust()
        fillInit()
    }

    /**
     * @param editEvent 返回一个事件，例如设置收入
     * @param map 事件回调参数
     */
    @JvmOverloads
    fun customEvent(
        eventName: String?,
        editEvent: ((AdjustEvent) -> AdjustEvent?)? = null,
        map: Map<String, String> = mapOf()
    ) {
        // Events are discarded rather than queued until onInit has run.
        if (!isInit) return
        var event = AdjustTokenBeanWrapper.getInstance().createAdjustEvent(eventName ?: "")
        if (event == null) {
            LogUtils.dTag(TAG, "未找到事件：$eventName")
            return
        }
        // editEvent may change this event or return another one; returning null keeps the original.
        if (editEvent != null) {
            val result = editEvent(event)
            if (result != null) {
                event = result
            }
        }
        // Callback parameters are added after editEvent runs, so they go onto whichever event
        // editEvent returned.
        for ((key, value) in map) {
            event.addCallbackParameter(key, value)
        }
        Adjust.trackEvent(event)
    }

    fun logout() {

    }

    fun deviceId(): String {
        return DeviceUtils.getAndroidID()
    }

}
