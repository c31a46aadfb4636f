package com.jalmevel.game.supers.utils

/**
 * Encrypts a request's parameters for the platform; GameVirginiaDecrypt is the implementation.
 */
abstract class VirginiaDecrypt {
    protected val source = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    abstract fun generateKey(tag: String): String

    abstract fun onEncrypt(url: String, param: Map<String, Any>): Map<String, Any>
}
