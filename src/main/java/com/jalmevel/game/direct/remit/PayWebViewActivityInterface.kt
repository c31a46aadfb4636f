/*
 * Callback that a payment WebView screen implements to handle the back key itself.
 */
package com.jalmevel.game.direct.remit

interface PayWebViewActivityInterface {
    /**
     * WebView 拦截返回键的处理
     */
    fun pageBack()
}
