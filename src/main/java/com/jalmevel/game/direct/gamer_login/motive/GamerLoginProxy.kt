/*
 * Process-wide login coordinator: it opens the login screen or reports an already logged-in user,
 * relays the login result to the one stored listener, and performs logout. When the single
 * instance is created, it registers mAuthFinishReceiver with LocalBroadcastManager, so a
 * token-expiry broadcast can reopen the login screen. Login state and the user record come from
 * AgentSp. A typical sequence is onLogin, then onLogInCallBack with the result, then endLogin to
 * drop the listener. userClear signs out of the third-party SDK matching the stored login type
 * before clearing local state.
 */
package com.jalmevel.game.direct.gamer_login.motive

import android.app.Activity
import android.content.Context
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.gamer_info.GamerInfoDelegate
import com.jalmevel.game.direct.gamer_login.EnterActivity
import com.jalmevel.game.direct.gamer_login.receiver.AuthFinishListenerReceiver
import com.jalmevel.game.direct.gamer_login.receiver.AuthFinishReceiver
import com.jalmevel.game.direct.handout.HandoutActivity
import com.jalmevel.game.extra.af_support.KKLibUtil
import com.jalmevel.game.flyer.hand.WindowFlyerManager
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.models.AuthUser
import com.jalmevel.game.third_login.FaceBookSdkManager
import com.jalmevel.game.third_login.GoogleSdkManager
import com.jalmevel.game.third_login.GoogleSdkV2Manager
import com.jalmevel.game.third_login.LineSdkManager
import com.jalmevel.game.third_login.SevenPlayTwitterManager
import com.jalmevel.game.third_login.tiktok.TiktokManager
import kotlin.math.abs

class GamerLoginProxy private constructor() {
    private var lastTime: Long = 0
    var mLoginType: String = ""
    var userLoginExit: GamerLoginExitMotive? = null
    private var mGamerLoginMotiveListener: GamerLoginMotiveListener? = null

    /**
     * A refused token (TokenValidate) has logged the player out: the login screen reopens, unless
     * the user centre, which handles the same broadcast, or the login screen is already open.
     */
    private val mAuthFinishReceiver = AuthFinishReceiver().apply {
        setListenerReceiver(object : AuthFinishListenerReceiver {
            override fun onLogInFinish() {
                val top = ActivityUtils.getTopActivity() ?: return
                if (!ActivityUtils.isActivityExistsInStack(HandoutActivity::class.java) &&
                    !ActivityUtils.isActivityExistsInStack(EnterActivity::class.java)) {
                    EnterActivity.outTokenEntry(top)
                }
            }
        })
    }

    /**
     * Runs once, on the first getInstance() call, so Agent.getContext() must already be available
     * by then.
     */
    init {
        LocalBroadcastManager.getInstance(Agent.getContext())
            .registerReceiver(mAuthFinishReceiver, AuthFinishReceiver.intentFilter)
    }

    companion object {
        private var mInstance: GamerLoginProxy? = null

        /**
         * Creates the instance lazily on the first call and returns that same instance afterwards.
         */
        fun getInstance(): GamerLoginProxy {
            return mInstance ?: GamerLoginProxy().also { mInstance = it }
        }

    }
    fun enterServiceCenter(mActivity: Activity){
        com.jalmevel.game.direct.handout.HandoutActivity.entryService(mActivity)
    }

    fun enterUserCenter(mActivity: Activity){
        if ( isLogOut()) {//没登录
            // Passing null here replaces any listener stored by an earlier onLogin call.
            onLogin(mActivity,null)
        }else{
            HandoutActivity.entryUserCenter(mActivity)
        }
    }

    fun getUuid():String{
        return AgentSp.getUuid()
    }

    fun isLogOut(): Boolean {
        return AgentSp.isLoginOut()
    }

    /**
     * JvmName keeps this getter from clashing on the JVM with the isLogOut() function, which has
     * the same signature.
     */
    val isLogOut: Boolean
        @JvmName("isLogOutValue") get() = isLogOut()
    fun loginUserInfo(): AuthUser? {
        return AgentSp.getLogInUser()
    }
    fun loginUserInfoStr(): String {
        // Returns an empty string when logged out; otherwise returns the stored AuthUser
        // serialized as JSON.
        if (isLogOut()) return ""
        return GsonUtils.toJson(loginUserInfo())
    }

    fun onExitLogin(mActivity: Activity){
        // Passes false, so userLoginExit is not notified on this path.
        userClear(mActivity,false)
    }

    fun onLogInCallBack(userInfoStr:String) {
        // Only a non-empty result marks the token refresh as done; the listener below is still
        // called even with an empty string.
        if (userInfoStr.isNotEmpty()) {
            Agent.getConfigurator().withRefreshTokenOver(true)
        }
        // Does nothing once endLogin has cleared the listener.
        if (userLoginCallback != null) {
            WindowFlyerManager.getInstance().mHintUserInfo = true
            userLoginCallback?.onLoginSuccess(userInfoStr)
        }
    }

    private val userLoginCallback: GamerLoginMotiveListener?
        get() = mGamerLoginMotiveListener

    fun onLogin(mActivity: Activity, mGamerLoginMotiveListener: GamerLoginMotiveListener?) {
        if (isLogOut()) {
            // The listener is stored before the debounce check, so a repeat call that gets
            // suppressed still replaces it.
            this.mGamerLoginMotiveListener = mGamerLoginMotiveListener
            val currentTime = System.currentTimeMillis()
            // Debounces repeated calls: calls at 0 ms and 2500 ms open the screen once, while a
            // call at 3500 ms opens it again; abs also covers a clock that moved backwards.
            if (abs(lastTime - currentTime) < 3000) {
                return
            }
            lastTime = currentTime
            EnterActivity.entry(mActivity)
        }else{
            if (mGamerLoginMotiveListener != null) {
                // Already logged in: the listener is answered at once with the stored user's JSON
                // and no screen opens.
                mGamerLoginMotiveListener.onLoginSuccess(loginUserInfoStr())
            }
        }
    }

    /**
     * 结束了不清数据
     */
    fun endLogin() {
        mLoginType = ""
        mGamerLoginMotiveListener = null
    }

    fun userClear(mActivity: Activity?, witCall:Boolean =true) {
        Agent.onGameRole().restRoleInfo()
        WindowFlyerManager.getInstance().onDestroy(mActivity)

        // The provider is picked by an exact, case-sensitive match on the stored user's login
        // type, which is read before AgentSp.exitLogin(); any other value, or a missing user,
        // skips the SDK logout.
        when (Agent.userEvent().loginUserInfo()?.mLogInType) {
            "facebook" -> deleteFacebook()
            "line" -> deleteLINE()
            "google" -> {
                // Falls back to the application context when no activity is passed.
                deleteGoogle(if (mActivity == null) Agent.getContext() else mActivity)
            }

            "google_v2" -> {
                GoogleSdkV2Manager.getInstance()
                    .logOut(if (mActivity == null) Agent.getContext() else mActivity)
            }

            "twitter" -> {
                deleteTwitter()
            }
            "TikTok" -> {
               deleteTiktok()
            }
        }

        AgentSp.exitLogin()
        KKLibUtil.getInstance().logout()
        GamerInfoDelegate.getInstance().restRoleInfo()
        // Notifies userLoginExit only when witCall is true, after local state has been cleared.
        if(witCall)userLoginExit?.onLoginExit()
    }

    private fun deleteFacebook() {
        FaceBookSdkManager.getInstance().logout()
    }

    private fun deleteTwitter() {
        SevenPlayTwitterManager.getInstance().logOut()
    }

    private fun deleteLINE() {
        LineSdkManager.getInstance().logOut()
    }

    private fun deleteTiktok() {
        TiktokManager.getInstance().logOut()
    }

    private fun deleteGoogle(context: Context) {
        GoogleSdkManager.getInstance().logOut(context)
    }

}
