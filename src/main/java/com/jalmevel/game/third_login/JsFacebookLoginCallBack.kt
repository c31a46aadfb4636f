package com.jalmevel.game.third_login

import com.jalmevel.game.supers.utils.other_enter.ArizonaGearman

/**
 * Login outcome callback. onSuccess carries the login data as an ArizonaGearman.
 */
interface JsFacebookLoginCallBack {
    fun onSuccess(accessToken: ArizonaGearman)
    fun onCancel()
    fun onError(message: String?)
}
