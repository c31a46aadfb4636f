/*
 * Keeps TikTok login strings in an app-private disk cache reached through one lazily created
 * instance; entries expire after saveTime seconds.
 */
package com.jalmevel.game.third_login.tiktok.uitl

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDiskUtils

class TiktokACache private constructor() {

    private val mCacheDiskUtils: CacheDiskUtils = CacheDiskUtils.getInstance(AppUtils.getAppPackageName()+"_TiktokACache")

    fun getAsString(key: String): String {
        // A missing or expired key yields an empty string, not null.
        return mCacheDiskUtils.getString(key, "")
    }

    fun put(key: String?, value: String, saveTime: Int = 60) {
        mCacheDiskUtils.put(key ?: "", value, saveTime)
    }

    companion object {
        private var mInstance: TiktokACache? = null

        val instance: TiktokACache
            get() {
                // Created on the first read of instance and reused after that.
                mInstance?.let {
                    return it
                }
                val cache = TiktokACache()
                mInstance = cache
                return cache
            }
    }
}
