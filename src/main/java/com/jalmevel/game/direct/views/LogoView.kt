/*
 * Image view that loads the game's logo from the configurator's background record and stays
 * invisible until the image arrives. If there is no background record at attach time, it registers
 * a callback under the key BgView and tries again when that callback delivers true. The
 * registration is dropped on detach. Two flags set from the loader's result block further load
 * attempts once one attempt has succeeded or failed.
 */
package com.jalmevel.game.direct.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.utils.ImgLoaderCallback
import com.jalmevel.game.supers.utils.callback.CallbackManager
import com.jalmevel.game.supers.utils.netUrl

/**
 * Logo
 */
class LogoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    /**
     * 是否进行了加载
     */
    private var mIsLoadImg = false

    /**
     * Set when loading fails. Like mIsLoadImg, it stops logoImage from trying again.
     */
    private var mIsErrorImg = false

    /**
     * 添加回调监听
     */
    private fun addCall() {
        // The view listens only while the background is missing, because otherwise the attach-time
        // load already has data.
        if (Agent.getConfigurator().getGameBackground() == null) {
            CallbackManager.getInstance().addCallback("BgView") { data ->
                if (data is Boolean && data) {
                    logoImage()
                }
            }
        }
    }

    /**
     * 加载图片
     */
    private fun logoImage() {
        if (!mIsLoadImg && !mIsErrorImg) {
            onLogoImage()
        }
    }

    private fun onLogoImage() {
        // Hidden first, and it stays hidden when there is no background record or the load fails.
        visibility = INVISIBLE
        val result = Agent.getConfigurator().getGameBackground()
        if (result == null) return
        // A missing pinlogo is passed as an empty source.
        netUrl(
            mView = this,
            src = result.pinlogo.orEmpty(),
            callback = object : ImgLoaderCallback {
                override fun onSuccess() {
                    mIsLoadImg = true
                    // Visibility changes are posted so they run through the view's message queue.
                    post {
                        visibility = VISIBLE
                    }
                }

                override fun onError(e: Exception?) {
                    mIsErrorImg = true
                    post {
                        visibility = INVISIBLE
                    }
                }
            }
        )
    }

    private fun removeCall() {
        CallbackManager.getInstance().removeCallback("BgView")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // isInEditMode is true in layout previews, where callbacks and loading are skipped.
        if (!isInEditMode) {
            addCall()
            logoImage()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCall()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Both inflation and attach call logoImage, and the flags block a repeat only after a load
        // has finished.
        if (!isInEditMode) {
            logoImage()
        }
    }
}
