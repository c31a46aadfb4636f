package com.jalmevel.game.third_login

import com.jalmevel.game.supers.utils.other_enter.ThirdLoginInfo

/**
 * Login outcome callback. onSuccess carries the login data as a ThirdLoginInfo.
 */
interface FacebookLoginCallBack {
    fun onSuccess(info: ThirdLoginInfo)
    fun onCancel()
    fun onError(message: String?)
}
