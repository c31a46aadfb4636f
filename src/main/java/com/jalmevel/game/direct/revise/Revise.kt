/*
 * Shows an update prompt over the current top activity when the logged-in user's record carries a
 * version higher than the build number held in the string resource agent_july_sdk_update_num. The
 * single instance comes from getInstance and keeps the last popup, so a prompt that is already
 * visible is not stacked again. A record with force equal to 1 gives a prompt that cannot be
 * dismissed by back, by an outside touch or by a cancel button. Confirming hands the record's
 * download address to an app that can view it.
 */
package com.jalmevel.game.direct.revise

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.jalmevel.game.R
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.utils.AppInfo

/**
 * 版本迭代提示弹框
 */
class Revise private constructor() {
    /**
     * Last popup built by showDialog, checked on the next call so a visible prompt is not shown
     * twice.
     */
    private var mPopup: BasePopupView? = null

    /**
     * 显示弹框
     */
    fun showDialog() {
        // One prompt at a time: this runs on every resume.
        if (mPopup?.isShow == true) return
        // With no top activity or no logged-in user, nothing is shown.
        ActivityUtils.getTopActivity()?.let { mActivity ->
            AgentSp.getLogInUser()?.also { model ->
                val updateNum = mActivity.getString(R.string.agent_july_sdk_update_num)
                // A resource value that is not all digits skips the prompt instead of reaching
                // toInt.
                if (TextUtils.isDigitsOnly(updateNum)) {
                    val update = updateNum.toInt()
                    // Only a strictly higher version prompts: a record version of 13 against a
                    // resource value of 12 shows the dialog, and 12 against 12 does not.
                    if (model.version > update) {
                        // force 1 marks the update as mandatory, and any other value lets the user
                        // cancel.
                        val isCanCancel = model.force != 1
                        val downLoadUrl = model.download
                        // 版本号
                        val versionName = AppInfo.getAppVersionName(mActivity)
                        // 版本名字
                        val versionValue = model.edition
                        // Back press and outside touch dismiss the popup only for non-forced
                        // updates, matching the hidden cancel button below.
                        mPopup = XPopup.Builder(mActivity)
                            .dismissOnBackPressed(model.force != 1)
                            .dismissOnTouchOutside(model.force != 1)
                            .asConfirm(
                                mActivity.getString(R.string.agent_str_app_update),
                                mActivity.getString(
                                    R.string.agent_str_app_update_message,
                                    versionName,
                                    versionValue
                                )
                            ) {
                                // Confirm opens the download address with a plain view intent, so
                                // the system picks the handling app.
                                with(
                                    Intent().apply {
                                        action = Intent.ACTION_VIEW
                                        data = Uri.parse(downLoadUrl)
                                    }
                                ) {
                                    mActivity.startActivity(this)
                                }
                            }
                            .setConfirmText(mActivity.getString(R.string.agent_str_immediately_update))
                            .setCancelText(mActivity.getString(R.string.agent_str_not_update))
                            .apply {
                                isHideCancel = !isCanCancel
                            }.show()
                    }
                }
            }
        }
    }

    companion object {
        private var mInstance: Revise? = null

        /**
         * 单例模式
         *
         * @return Revise
         */
        @JvmStatic
        fun getInstance(): Revise {
            // Created on the first call and reused afterwards, so mPopup survives between
            // showDialog calls.
            mInstance?.also {
                return it
            }
            return Revise().apply {
                mInstance = this
            }
        }
    }

}
