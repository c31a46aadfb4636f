package com.jalmevel.game.supers.utils

/**
 * Encrypts a request's parameters for the platform; GameParamEncrypt is the implementation.
 */
abstract class ParamEncrypt {
    protected val source = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    abstract fun generateKey(tag: String): String

    abstract fun onEncrypt(url: String, param: Map<String, Any>): Map<String, Any>
}
