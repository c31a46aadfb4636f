/*
 * Keeps one lazily created list of name-to-token beans and turns an event name into an Adjust
 * event for that token. Until addAll has been called, every lookup finds nothing and yields null.
 */
package com.jalmevel.game.extra.af_support

import com.adjust.sdk.AdjustEvent

class AdjustTokenBeanWrapper private constructor() {
    private val mLs = mutableListOf<AdjustTokenBean>()

    companion object {
        private var instance: AdjustTokenBeanWrapper? = null

        fun getInstance(): AdjustTokenBeanWrapper {
            if (instance == null) {
                instance = AdjustTokenBeanWrapper()
            }
            return instance!!
        }
    }

    private fun search(eventName: String): AdjustTokenBean? {
        // If several beans share a name, the first one in the list wins.
        return mLs.firstOrNull { it.name == eventName }
    }

    fun addAll(beans: List<AdjustTokenBean>) {
        // Clears first, so each call replaces the earlier list instead of adding to it.
        mLs.clear()
        mLs.addAll(beans)
    }

    /**
     * for [KKLibUtil.customEvent]
     */
    fun createAdjustEvent(eventName: String): AdjustEvent? {
        val search = search(eventName) ?: return null
        return AdjustEvent(search.token)
    }
}
