/*
 * Opens a chat app from inside the game. Each method checks with AppUtils whether the app's
 * package is installed, then starts it through Agent.context with a new-task flag. If it is not
 * installed, the method shows a translated toast instead. The WeChat package name comes from a
 * string resource, and onJumpToWechat also stores the passed id in mWechatId.
 */
package com.jalmevel.game.utils

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.blankj.utilcode.util.AppUtils
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.tr

object JumpToThirdApp {

    /**
     * Read once, when the object is first used, so Agent.context must be ready before any call.
     */
    private val weiChatPackage = Agent.context.getString(R.string.agent_service_wechat_package)

    /**
     * Written only by onJumpToWechat, and only after its launch call, so it stays empty while
     * WeChat is missing.
     */
    var mWechatId = ""

    /**
     * 调起 Line
     */
    fun onJumpToLineAdd(mLineId: String) {
        if (AppUtils.isAppInstalled("jp.naver.line.android")) {
            val packageManager: PackageManager = Agent.context.packageManager
            val intent: Intent? =
                packageManager.getLaunchIntentForPackage("jp.naver.line.android")
            // Starting an activity from a context that is not an Activity requires the new-task
            // flag.
            intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            Agent.context.startActivity(intent)
        } else {
            ToastView.toastInfo(
                Agent.context, Agent.context.getString(R.string.agent_no_line_app).tr()
            )
        }
    }

    /**
     * 调起微信主界面，并记录微信号
     */
    fun onJumpToWechat(mWechatId: String) {

        if (AppUtils.isAppInstalled(weiChatPackage)) {
            val intent = Intent(Intent.ACTION_VIEW)
            // Names the launcher activity explicitly, building its class name from the package,
            // rather than asking the package manager for a launch intent.
            val cmp = ComponentName(weiChatPackage, "$weiChatPackage.ui.LauncherUI")
            intent.component = cmp
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            Agent.context.startActivity(intent)

            this@JumpToThirdApp.mWechatId = mWechatId
        } else {
            ToastView.toastInfo(
                Agent.context,
                Agent.context.getString(R.string.agent_no_wei_chat_app).tr()
            )
        }
    }

    /**
     * 调起微信
     */
    fun onJumpToWechatAdd(mWechatId: String) {
        if (AppUtils.isAppInstalled(weiChatPackage)) {
            val packageManager = Agent.context.packageManager
            val intent: Intent? = packageManager.getLaunchIntentForPackage(weiChatPackage)
            // Assigning flags replaces every flag the launch intent already carried.
            intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            Agent.context.startActivity(intent)
        } else {
            ToastView.toastInfo(
                Agent.context, Agent.context.getString(R.string.agent_no_wei_chat_app).tr()
            )
        }
    }


}
