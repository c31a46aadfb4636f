/*
 * Sends the app's background POST requests through doPost and forRequest and stores what comes
 * back: the game API config, analytics event tokens, the crash upload, menu read status, the token
 * refresh and the deploy config. Most callbacks act only on success, saving results into Agent's
 * configurator or AgentSp and firing callbacks registered in CallbackManager. onRefreshToken
 * writes the TokenRefreshFlags that steer KKThreadProxy.refreshToken, which reaches wuYiConfig,
 * historyCrash and msgReadCount through onConfig.
 */
package com.jalmevel.game.tracker.app_goble

import android.content.Context

import com.blankj.utilcode.util.ActivityUtils
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.remit.RemitHelper
import com.jalmevel.game.extra.af_support.AdjustTokenBean
import com.jalmevel.game.extra.af_support.AdjustTokenBeanWrapper
import com.jalmevel.game.extra.af_support.AnalyticsEventUtil
import com.jalmevel.game.supers.agent_assiter.FuelResult
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequest
import com.jalmevel.game.supers.agent_assiter.forRequestString
import com.jalmevel.game.supers.models.AgentPlayApi
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.models.AuthUser
import com.jalmevel.game.supers.models.MenuButtonReadStatusWrapper
import com.jalmevel.game.supers.models.PlayConsBean
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.callback.CallbackManager
import com.jalmevel.game.supers.utils.onCacheImg
import com.jalmevel.game.utils.KKUtil
import com.jalmevel.game.utils.doPost

import ikidou.reflect.TypeBuilder

import java.lang.reflect.Type
import java.net.HttpURLConnection

/**
 * Process-wide, so openFirst fires once per process, on the first successful adjustEvents reply; a
 * failed reply leaves it for the next call.
 */
private var isFirstOpen = true

fun adjustEvents() {
    // The element type is built explicitly so ModelParse can turn the JSON array into
    // AdjustTokenBean items despite generic erasure.
    val type: Type = TypeBuilder.newInstance(List::class.java)
        .beginSubType(AdjustTokenBean::class.java)
        .endSubType()
        .build()
    doPost(
        "/adjustEvents"
    ).forRequest(
        ModelParse<List<AdjustTokenBean>>(
            type
        )
    ) {
        if (it.isSuccess) {
            AdjustTokenBeanWrapper.getInstance().addAll(it.model ?: listOf())
            if (isFirstOpen) {
                AnalyticsEventUtil.getInstance().openFirst()
                isFirstOpen = false
            }
        }
    }
}

internal fun gameApi(context: Context) {
    doPost(
        "/kkconfiguration"
    ).forRequest(
        ModelParse(
            AgentPlayApi::class.java
        )
    ) { res ->
        if (res.isSuccess) {
            // The URL is stored before the GAME_API callback runs, so a callback that reads it
            // sees the new value.
            Agent.getConfigurator().withGameApiUrl(res.model)
            val callback = CallbackManager.getInstance().getCallback(KKThreadProxy.GAME_API)
            callback?.executeCallback(true)
        }
    }
}

fun historyCrash() {
    val crashInfo = KKUtil.getCrashInfo()
    if (crashInfo.isNullOrEmpty()) {
        return
    }
    doPost(
        "/kkerrors", listOf(
            "error" to crashInfo
        )
    ).forRequestString {
        if (it.isSuccess) {
            // Clearing the saved crash after a successful upload keeps the next call from sending
            // it again; after a failure it stays for a retry.
            KKUtil.saveCrash("")
        }
    }
}

fun msgReadCount() {
    // Read status belongs to a user, so nothing is requested while logged out.
    if (Agent.userEvent().isLogOut()) {
        return
    }
    doPost(
        "/kkmenuRe"
    ).forRequest(
        ModelParse(
            MenuButtonReadStatusWrapper::class.java
        )
    ) { res ->
        if (res.isSuccess) {
            onSaveReadStatus(res.model)
        }
    }
}

private fun onLogInUser(response: AuthUser?) {
    AgentSp.saveLogInUser(response)
    response?.mLogInType = "Account"
    // A registered user sends its id and the sign-in event; a null or unregistered response
    // records a plain login event.
    if (response != null && response.isRegister) {
        AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
        AnalyticsEventUtil.getInstance().gameSigIn()
    } else {
        AnalyticsEventUtil.getInstance().inLogin()
    }
}

/**
 * On success it stores the user, loads config and shows any tips. A 400 failure stops further
 * refreshes and clears the user. Other failures set toRefreshToken again, so the next refreshToken
 * retries.
 */
internal fun onRefreshToken() {
    doPost(
        "/kkidentifier"
    ).forRequest(
        ModelParse(
            AuthUser::class.java
        )
    ) { resultCall: FuelResult<AuthUser> ->
        if (resultCall.isSuccess) {
            onLogInUser(resultCall.model)
            //逼着到获取到
            KKThreadProxy.onConfig()
            val user = Agent.userEvent().loginUserInfo()
            if (null != user && !user.tips.isNullOrEmpty()) {
                val topActivity = ActivityUtils.getTopActivity()
                if (topActivity != null) {
                    ToastView.toastUserInfo(topActivity, user.tips)
                }
            }
        } else {
            //400 的时候才这么干，不是就一直刷新token
            TokenRefreshFlags.ins.toRefreshToken = true
            val exception = resultCall.e
            // Example: a timeout leaves toRefreshToken true, so the next refreshToken calls
            // onRefreshToken again; a 400 sets it false and clears the user without showing UI.
            if (exception != null && exception.code == HttpURLConnection.HTTP_BAD_REQUEST) {
                TokenRefreshFlags.ins.toRefreshToken = false
                Agent.userEvent().userClear(null, false)
            }
        }
    }

}

/**
 * 保存skip图片
 */
private fun onSaveImg(gameBag: PlayConsBean) {
    RemitHelper.getInstance().onPayIngVersion(gameBag.googlePayNews)
    Agent.getConfigurator().withGameBackground(gameBag)
    // The pay version and background bean are saved before this check, so they apply even when no
    // background image is set.
    if (gameBag.gameBackground.isNullOrEmpty()) {
        return
    }
    onCacheImg(
        gameBag.gameBackground ?: ""
    )
    val sdkBackGround = gameBag.sdkBackGround
    onCacheImg(sdkBackGround ?: "")
    // BgView is told only after both images have been handed to the cache.
    val callback = CallbackManager.getInstance().getCallback("BgView")
    callback?.executeCallback(true)
}

private fun onSaveReadStatus(response: MenuButtonReadStatusWrapper?) {
    Agent.getConfigurator().withGameMsgRead(response)
}

fun wuYiConfig() {
    doPost(
        "/kkdeploy"
    ).forRequest(
        ModelParse(
            PlayConsBean::class.java
        )
    ) { res ->
        if (res.isSuccess) {
            // A successful reply with no model changes nothing.
            res.model?.let { onSaveImg(it) }
        }
    }
}
